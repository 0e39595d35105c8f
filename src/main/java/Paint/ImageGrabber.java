/*
 * Copies a rectangle of an image into a new image and can mask it with a polygon. The constructors
 * do the copy at once and getImage returns the result. cloneImage copies a whole image the same
 * way.
 */
package Paint;

import Wolf.utils.MyException;
import Wolf.utils.Platform;

import java.awt.Image;
import java.awt.Polygon;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.awt.image.PixelGrabber;

public class ImageGrabber {
  private Image outputImage;

  public ImageGrabber(Image image, int x, int y, int width, int height)
         throws MyException
  {
    outputImage = grab(image, x, y, width, height, null);
  }
  public ImageGrabber(Image image, int x, int y, int width, int height,
                      Polygon poly) throws MyException
  {
    outputImage = grab(image, x, y, width, height, poly);
  }
  public static Image cloneImage(Image image) throws MyException {
    ImageObserver observer = new SimpleObserver();
    return grab(image, 0, 0, image.getWidth(observer),
                image.getHeight(observer), null);
  }
  public Image getImage() {
    return outputImage;
  }
  private static Image grab(Image image, int x, int y, int width, int height,
                            Polygon poly)
          throws MyException
  {
    try {
      // Pixels are stored row by row with stride width, so pixel (i,j) of the region sits at
      // j*width+i.
      int pixels[] = new int[width * height];
      // Single-element rasters are read directly. Other images go through PixelGrabber, and a grab
      // that fails raises errCantGrabPixels.
      if (image instanceof BufferedImage &&
          ((BufferedImage)image).getRaster().getNumDataElements() == 1) {
        ((BufferedImage)image).getRaster().getDataElements(x, y,
                                              width, height, pixels);
      } else {
        PixelGrabber grabber = new PixelGrabber(image, x, y, width, height,
                                                pixels, 0, width);
        if (!grabber.grabPixels())
          throw new MyException(null, MyException.errCantGrabPixels);
      }
      // The mask is applied to the copied pixels using the region's origin x, y.
      if (poly != null)
        PixelGraphics.polygonMask(pixels, x, y, width, height, poly);
      Image outputImage = Platform.createImage(width, height, pixels);
      return outputImage;
    } catch (Exception ex) {
      // Every exception, including the MyException thrown above, is rewrapped as
      // errCantGrabPixels.
      throw new MyException(ex, MyException.errCantGrabPixels);
    }
  }
}
