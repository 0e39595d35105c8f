package Paint;

import java.awt.Image;
import java.awt.image.ImageObserver;

/**
 * An image observer for code that has no component to pass: it asks for more updates until the
 * image is complete, has failed or was aborted.
 */
public class SimpleObserver implements ImageObserver {
  public boolean imageUpdate(Image img, int infoflags, int x, int y,
                             int width, int height)
  {
    return (infoflags & (ALLBITS | ERROR | ABORT)) == 0;
  }
}
