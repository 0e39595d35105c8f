package Wolf.transitions;

import Paint.PixelGraphics;

import Wolf.actions.TransitionAction;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** A BlendTransition implements a blend. */

public class BlendTransition extends BaseTransition implements TransitionInterface
{
  private boolean done;
  Image image;
  protected TransitionAction owner;
  private Container pane;
  private JPanel panel;
  private int[] pixels2;
  private int rate = 33;
  protected SiteBase site;
  private Image startImage;
  private long startTime;
  private int width, height;

/** Constructs a BlendTransition.  This default constructor should only be called by 
  * getTransition().
  * 
  **/

public BlendTransition()
{
}

// see superclass for documentation

protected BlendTransition(SiteBase site, TransitionAction owner)
{
  this.site = site;
  this.owner = owner;
}

// see superclass for documentation

public Object clone() {
  BlendTransition that = (BlendTransition)(super.clone());
  that.pane = null;
  that.panel = null;
  that.pixels2 = null;
  that.transitionTimer = null;
  return that;
}

// see TransitionInterface for documentation

public int getHTMLNumber()
{
  return 24;
}

// see TransitionInterface for documentation

public TransitionInterface getTransition(SiteBase site, TransitionAction owner)
{
  return new BlendTransition(site, owner);
}

// see TransitionInterface for documentation

public String key()
{
  return "blnd";
}

// see TransitionInterface for documentation

public int randomWeight()
{
  return 1;
}

// see TransitionInterface for documentation

public void readObject(InputFrame in) throws IOException
{
  // Only "time" is stored. A missing key throws IOException.
  Integer i = in.getInt("time");
  if (i == null)
    throw new IOException();
  else
    transitionTime = i.intValue();
}

// see TransitionInterface for documentation

public void run(Container pane, Image fromImage, Image toImage) throws MyException
{
  // Ends any earlier run before its fields are replaced.
  this.stop();
  this.width = toImage.getWidth(this);
  this.height = toImage.getHeight(this);

  PixelGraphics pg = new PixelGraphics(toImage, 0, 0, width, height);

  pixels2 = pg.getPixels();

  image = fromImage;
  done = false;
  ActionListener listener = new ActionListener() {
    public void actionPerformed(ActionEvent e)
    {
        long time = System.currentTimeMillis();
      if (done)
        stop();
      else
      {
        Runnable update = new Runnable() {
          public void run()
          {
            try {
              updatePage();
            } catch (Throwable ignore) {
                Session.logIgnoredException(ignore);
            }
          }
        };
        SwingUtilities.invokeLater(update);
      }
        // This check comes after scheduling, so one update past transitionTime draws at full
        // opacity 255 before the next tick stops.
        if (time - startTime > transitionTime)
          done = true;
      }
  };
  transitionTimer = new Timer(rate, listener);
  this.pane = pane;
  panel = new JPanel()
  {
    private static final long serialVersionUID = 42L;

	public void paint(Graphics g)
    {
      g.drawImage(image, 0, 0, this);
    }
  };
  panel.setSize(width, height);
  pane.add(panel);
  pane.repaint(rate / 10);
  // This copy is taken before any tick draws on fromImage.
  startImage = Platform.createImage(pane, width, height);
  startImage.getGraphics().drawImage(fromImage, 0, 0, this);
  startTime = System.currentTimeMillis();
  transitionTimer.start();
}

/** Does nothing because the blend transition doesn't have a sub-transition. */

public void setSubTransition (int transition)
{
}
 
/** Stops the transition by killing the timer. */
 
public void stop()
{
  if (transitionTimer != null)
  {
    transitionTimer.stop();
    transitionTimer = null;
    if (image != null)
    {
      image.flush();
      image = null;
    }
    pixels2 = null;
    pane.remove(panel);
    panel = null;
    // run() sets startImage along with the timer, so it is non-null here.
    startImage.flush();
    startImage = null;
    notifyDoneListeners();
  }
}

// Update the transition display.

private void updatePage() throws MyException
{
  // The elapsed share of transitionTime is scaled to 0..256, clamped to 255 and moved into the
  // alpha byte. Example: with transitionTime 4000 and 1000 ms elapsed, this gives 64, which is
  // alpha 0x40. A transitionTime of 0 shows the target at once.
  int opacity = transitionTime == 0 ? 255 : (int)(256 * (System.currentTimeMillis() - startTime) / transitionTime);
  opacity = Math.min(255, opacity);
  opacity = opacity << 24;
  // A fresh array each tick leaves pixels2 holding the target's unchanged colours.
  int[] blendPixels = new int[pixels2.length];
  for (int i = 0; i < blendPixels.length; i++)
    blendPixels[i] = (pixels2[i] & 0xffffff) | opacity;
  PixelGraphics pg = new PixelGraphics(blendPixels, width, 0, 0, width, height);
  Image wipeImage = pg.getImage();
  Graphics g = image.getGraphics();
  // image is fromImage itself and keeps every earlier frame, so the untouched copy is drawn first.
  // Otherwise each translucent layer would stack on the last, and the blend would run ahead of the
  // clock.
  g.drawImage(startImage, 0, 0, this);
  g.drawImage(wipeImage, 0, 0, this);
  g.dispose();
  wipeImage.flush();
  panel.repaint(rate / 10);
}

// see TransitionInterface for documentation

public void writeObject(RandomAccessOutputStream out) throws IOException, MyException
{
  Session.log(10, true, true, "  Enter BlendTransition.writeObject");
  OutputFrame wipeFrame = new OutputFrame(out, key());
  OutputFrame workFrame = new OutputFrame(out, "time");
  out.writeInt(transitionTime);
  workFrame.close();
  wipeFrame.close();
  Session.log(10, true, true, "  Exit BlendTransition.writeObject");
}

}
