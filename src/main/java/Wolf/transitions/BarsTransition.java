/*
 * Plays a random bar wipe from one image to another on a Swing container and saves its settings.
 * run takes the target pixels with their alpha cleared, adds a panel that paints the source image,
 * and starts a Swing timer. Each tick queues updatePage on the event thread, which makes a random
 * set of whole rows or columns opaque and draws the target pixels over the source. Once the
 * elapsed time passes transitionTime, the next tick calls stop, which removes the panel and
 * notifies the done listeners. readObject and writeObject store the time and direction in named
 * frames.
 */
package Wolf.transitions;

import Paint.PixelGraphics;

import Wolf.actions.TransitionAction;
import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Random;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/** A BarsTransition implements a bar wipe. */

public class BarsTransition extends BaseTransition implements TransitionInterface
{
  /**
   * Direction codes held in direction; updatePage treats any value other than HORIZONTAL as
   * vertical.
   */
  public static final int VERTICAL = 0, HORIZONTAL = 1;

  /**
   * Set by the timer listener once the transition time has passed; the tick after that calls stop.
   */
  private boolean done;
  protected int direction = HORIZONTAL;
  Image image;
  protected TransitionAction owner;
  /**
   * Progress fraction from the last updatePage, reset to 0 by run; updatePage uses it to scale the
   * chance of revealing a bar.
   */
  private double previousProgress;
  private Container pane;
  private JPanel panel;
  /**
   * Target image pixels, one int per pixel in row order with width pixels per row; a pixel is
   * drawn only once its alpha byte is set.
   */
  private int[] newPixels;
  private Random random = new Random();
    /* Used to generate noise for the transition. */
  private int rate = 33;
  protected SiteBase site;
  private long startTime;
  private int width, height;

/** Constructs a BarsTransition.  This default constructor should only be called by 
  * getTransition().
  * 
  **/

public BarsTransition()
{
}

// see superclass for documentation

protected BarsTransition(SiteBase site, TransitionAction owner)
{
  this.site = site;
  this.owner = owner;
}

// see superclass for documentation

public Object clone() {
  BarsTransition that = (BarsTransition)(super.clone());
  // The per-run state is dropped so the copy starts idle, and isDone reports true for it.
  that.pane = null;
  that.panel = null;
  that.newPixels = null;
  that.transitionTimer = null;
  return that;
}

// see TransitionInterface for documentation

public int getHTMLNumber()
{
  // Any direction other than HORIZONTAL gets the second code.
  if (direction == HORIZONTAL)
    return 21;
  else
    return 22;
}

// see TransitionInterface for documentation

public TransitionInterface getTransition(SiteBase site, TransitionAction owner)
{
  return new BarsTransition(site, owner);
}

// see TransitionInterface for documentation

public String key()
{
  return "bars";
}

// see TransitionInterface for documentation

public void setSubTransition (int transition)
{
  direction = transition;
}

/** Stops the transition by killing the timer. */
 
public void stop()
{
  // Acting only while a timer is set makes repeated calls do nothing and fires the done listeners
  // once per run.
  if (transitionTimer != null)
  {
    transitionTimer.stop();
    transitionTimer = null;
    if (image != null)
    {
      image.flush();
      image = null;
    }
    newPixels = null;
    pane.remove(panel);
    panel = null;
    notifyDoneListeners();
  }
}

// see TransitionInterface for documentation

public int randomWeight()
{
  return 2;
}

// see TransitionInterface for documentation

public void readObject(InputFrame in) throws IOException
{
  // Both frames are required; a missing one throws IOException, and transitionTime may already be
  // set when only direction is missing.
  Integer i = in.getInt("time");
  if (i == null)
    throw new IOException();
  else
    transitionTime = i.intValue();
  i = in.getInt("dire");
  if (i == null)
    throw new IOException();
  else
    direction = i.intValue();
}

// see TransitionInterface for documentation

public void run(Container pane, Image fromImage, Image toImage) throws MyException
{
  // Ends any run still in progress before its fields are replaced.
  this.stop();

  this.width = toImage.getWidth(this);
  this.height = toImage.getHeight(this);

  PixelGraphics pg = new PixelGraphics(toImage, 0, 0, width, height);

  newPixels = pg.getPixels();

  for (int i = 0; i < newPixels.length; i++)
    newPixels[i] = newPixels[i] & 0xffffff;
    /* Clear the alpha channel so that each bar only shows once the wipe
       makes it opaque. */
  image = fromImage;
  // The source image held in image is drawn into directly by updatePage and is flushed by stop.
  done = false;
  ActionListener listener = new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
        // The time is taken before the update is queued, so the tick that first passes
        // transitionTime still queues one update whose progress is above 1; with previousProgress
        // below 1, that makes the threshold above 1 and reveals every remaining bar.
        long time = System.currentTimeMillis();
      if (done)
        stop();
      else
      {
        Runnable update = new Runnable()
        {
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
  // With integer division, rate / 10 is 3, the most milliseconds repaint may wait.
  pane.repaint(rate / 10);
  // Progress and start time are set just before the timer starts, so the first update measures
  // from here.
  this.previousProgress = 0.0;
  this.startTime = System.currentTimeMillis();
  transitionTimer.start();
}

// Update the transition display.

private void updatePage() throws MyException
{
  double progress = (double)(System.currentTimeMillis() - startTime) / (double)transitionTime;
  // Each update reveals each remaining bar with this chance, so the hidden share stays near 1 -
  // progress. Example: previousProgress 0.25 and progress 0.5 give 1 - 0.5 / 0.75 = 1/3, and
  // revealing a third of the 75% still hidden leaves 50% hidden. Bars already shown are set again,
  // which changes nothing.
  double threshold = 1.0 - (1.0 - progress) / (1.0 - previousProgress);
  if (direction == HORIZONTAL)
  {
    for (int r = 0; r < this.height; r++)
    {
      if (random.nextDouble() < threshold)
      {
        int rowStart = r * width;
        for (int c = rowStart; c < rowStart + width; c++)
          newPixels[c] = newPixels[c] | 0xff000000;
      }
    }
  }
  else
  {
    for (int c = 0; c < this.width; c++)
    {
      if (random.nextDouble() < threshold)
      {
        // Column c holds indices c, c + width, c + 2 * width and so on down the image.
        for (int r = c; r < newPixels.length; r += width)
          newPixels[r] = newPixels[r] | 0xff000000;
      }
    }
  }
  previousProgress = progress;
  // Pixels with alpha 0 leave the source visible, while opaque bars cover it.
  PixelGraphics pg = new PixelGraphics(newPixels, width, 0, 0, width, height);
  Image wipeImage = pg.getImage();
  Graphics g = image.getGraphics();
  g.drawImage(wipeImage, 0, 0, this);
  g.dispose();
  wipeImage.flush();
  panel.repaint(rate / 10);
}

// see TransitionInterface for documentation

public void writeObject(RandomAccessOutputStream out) throws IOException, MyException
{
  Session.log(10, true, true, "  Enter BarsTransition.writeObject");
  OutputFrame wipeFrame = new OutputFrame(out, key());
  OutputFrame workFrame = new OutputFrame(out, "time");
  out.writeInt(transitionTime);
  workFrame.close();
  workFrame = new OutputFrame(out, "dire");
  out.writeInt(direction);
  workFrame.close();
  wipeFrame.close();
  Session.log(10, true, true, "  Exit BarsTransition.writeObject");
}

}
