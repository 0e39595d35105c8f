/*
 * Animates a box-shaped change between two page images: run captures the target page's pixels and
 * starts a Swing timer that queues updatePage about every 33 ms, which copies newly uncovered
 * bands of the target onto the first image while a BoxTransitionPanel repaints it. With IN, bands
 * grow inward from all four edges until they meet in the middle; with OUT, a rectangle centred on
 * the image grows until it reaches the edges. Only the time and direction are persisted, as named
 * integer frames. stop ends the run, flushes the working image, removes the panel and notifies
 * done listeners.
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

import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class BoxTransition
   extends BaseTransition
   implements TransitionInterface
{

   /**
    * Direction values used by updatePage and stored in the dire frame; the default is IN.
    */
   public static final int OUT = 0;
   public static final int IN = 1;

   private boolean done;
   protected int direction = IN;
   /**
    * Page being painted over; BoxTransitionPanel.paint reads it directly, hence package access.
    */
   Image image;
   /**
    * How far the horizontal and vertical edges had moved at the previous update, so each update
    * draws only the new thickness.
    */
   private int oldWipeLineH, oldWipeLineV;
   protected TransitionAction owner;
   private Container pane;
   private JPanel panel;
   private int [] pixels2;
   private int rate = 33;
   protected SiteBase site;
   private long startTime;
   private int width, height;


/**
 * Transition
 */
   public BoxTransition () {}


   protected BoxTransition (
      SiteBase site,
      TransitionAction owner)
   {
      this.site = site;
      this.owner = owner;
   }


/**
 * Copy box transition
 */
   public Object clone ()
   {
      // The copy drops the live run state, so its stop does nothing until it is run.
      BoxTransition that = (BoxTransition) super.clone();
      that.pane = null;
      that.panel = null;
      that.pixels2 = null;
      that.transitionTimer = null;
      return that;
   }


/**
 * Get HTML number
 */
   public int getHTMLNumber ()
   {
      // Any direction other than IN reports 1.
      if (direction == IN) return 0;
      return 1;
   }


/**
 * Get transition
 */
   public TransitionInterface getTransition (
      SiteBase site,
      TransitionAction owner)
   {
      return new BoxTransition(site, owner);
   }


/**
 * Get key
 */
   public String key ()
   {
      return "boxt";
   }


/**
 * Get random weight
 */
   public int randomWeight ()
   {
      return 2;
   }


/**
 * Read box transition
 */
   public void readObject (
      InputFrame in)
   throws IOException
   {
      Integer i;
      i = in.getInt ("time");
      // Both values are required, and a missing one throws IOException; unlike blinds, there is no
      // size frame.
      if (i == null) throw new IOException();
      transitionTime = i.intValue();
      i = in.getInt ("dire");
      if (i == null) throw new IOException();
      direction = i.intValue();
   }


/**
 * Run box transition
 */
   public void run (
      Container pane,
      Image image1,
      Image image2)
   throws MyException
   {
      // Ends any earlier run so its timer and panel do not linger.
      stop();
      width = image1.getWidth (this);
      height = image1.getHeight (this);
      PixelGraphics pg =
         new PixelGraphics (image2, 0, 0, width, height);
      pixels2 = pg.getPixels();
      image = image1;
      done = false;
      ActionListener listener =
         new ActionListener()
      {
         public void actionPerformed (ActionEvent e)
         {
            long time = System.currentTimeMillis();
            if (done)
               stop();
            else
            {
               Runnable update =
                  new Runnable()
               {
                  public void run()
                  {
                     try
                     {
                        updatePage();
                     }
                     catch (Throwable ignore) { Session.logIgnoredException (ignore); }
                  }
               };

               SwingUtilities.invokeLater (update);
            }

            // The tick that passes the time still queues an update, which draws the bands out to
            // their cap; the next tick stops.
            if (time - startTime > transitionTime)
               done = true;

         }
      };

      transitionTimer =
         new Timer (
            rate,
            listener);

      this.pane = pane;
      panel = new BoxTransitionPanel (this);
      panel.setSize (width, height);
      pane.add (panel);
      pane.repaint (rate / 10);

      // Both edge positions restart from zero before the start time is taken.
      oldWipeLineH = oldWipeLineV = 0;
      startTime = System.currentTimeMillis();
      transitionTimer.start();
   }


/**
 * Set sub transition
 */
   public void setSubTransition (
      int transition)
   {
      direction = transition;
   }


/**
 * Stop box transition
 */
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
         pane.remove (panel);
         panel = null;
         notifyDoneListeners();
      }
   }


/**
 * Update page for box transition
 */
   private void updatePage()
   throws MyException
   {
      Image wipeImage = null;
      Graphics g = image.getGraphics();
      int wipeLineH = 0;
      int thicknessH;
      int wipeLineV;
      int thicknessV;
      int middleV = height / 2;
      // Scaled from the image height over twice the time, because two edges share the distance;
      // e.g. an image 600 tall with time 1000 ms and elapsed 500 ms gives 150. Capped at half the
      // image height, where the edges meet, so the bands stay inside the image. A zero time
      // reveals the whole image at once.
      wipeLineV = transitionTime == 0 ? height / 2 : (int) Math.min (height / 2, height * (System.currentTimeMillis() - startTime) / (transitionTime * 2));
      // Rows uncovered since the last tick; this is zero when too little time has passed to move a
      // whole pixel.
      thicknessV = wipeLineV - oldWipeLineV;
      int middleH = width / 2;
      // Same scaling across the width, capped at half the width.
      wipeLineH = transitionTime == 0 ? width / 2 : (int) Math.min (width / 2, width * (System.currentTimeMillis() - startTime) / (transitionTime * 2));
      thicknessH = wipeLineH - oldWipeLineH;
      switch (direction)
      {
            case IN:
               // bottom
               PixelGraphics pg =
                  new PixelGraphics (pixels2, width, 0, height - wipeLineV, width, thicknessV);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, 0, height - wipeLineV, this);
               wipeImage.flush();
               // top
               pg =
                  new PixelGraphics (pixels2, width, 0, wipeLineV - thicknessV, width, thicknessV);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, 0, wipeLineV - thicknessV, this);
               wipeImage.flush();
               // left
               pg =
                  new PixelGraphics (pixels2, width, oldWipeLineH, 0, thicknessH, height);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, oldWipeLineH, 0, this);
               wipeImage.flush();
               // right
               pg =
                  new PixelGraphics (pixels2, width, width - wipeLineH, 0, thicknessH, height);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, width - wipeLineH, 0, this);
               break;

            // For OUT, e.g. an 800 by 600 image halfway through (wipeLineH 200, wipeLineV 150) has
            // uncovered the box from x 200 to 600 and y 150 to 450; each update adds the ring
            // between the old box and the new one.
            case OUT:
               // bottom
               pg =
                  new PixelGraphics (pixels2, width, middleH - wipeLineH, middleV + oldWipeLineV, wipeLineH * 2, thicknessV);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, middleH - wipeLineH, middleV + oldWipeLineV, this);
               wipeImage.flush();
               // top
               pg =
                  new PixelGraphics (pixels2, width, middleH - wipeLineH, middleV - wipeLineV, wipeLineH * 2, thicknessV);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, middleH - wipeLineH, middleV - wipeLineV, this);
               wipeImage.flush();
               // left
               pg =
                  new PixelGraphics (pixels2, width, middleH - wipeLineH, middleV - wipeLineV, thicknessH, wipeLineV * 2);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, middleH - wipeLineH, middleV - wipeLineV, this);
               wipeImage.flush();
               // right
               pg =
                  new PixelGraphics (pixels2, width, middleH + oldWipeLineH, middleV - wipeLineV, thicknessH, wipeLineV * 2);
               wipeImage = pg.getImage();
               g.drawImage (wipeImage, middleH + oldWipeLineH, middleV - wipeLineV, this);
               break;

         }

      // The last band image of either case is flushed here rather than inside the case.
      wipeImage.flush();
      g.dispose();
      // Saved so the next update draws only the ring uncovered since this one.
      oldWipeLineH = wipeLineH;
      oldWipeLineV = wipeLineV;
      panel.repaint (rate / 10);
   }


/**
 * Write box transition
 */
   public void writeObject (
      RandomAccessOutputStream out)
   throws IOException, MyException
   {
      Session.log (10, true, true, "  Enter BoxTransition.writeObject");
      // The frame names match those readObject looks up.
      OutputFrame wipeFrame = new OutputFrame (out, key());
      OutputFrame workFrame;
      // transition time
      workFrame = new OutputFrame (out, "time");
      out.writeInt (transitionTime);
      workFrame.close();
      // direction
      workFrame = new OutputFrame (out, "dire");
      out.writeInt (direction);
      workFrame.close();
      wipeFrame.close();
      Session.log (10, true, true, "  Exit BoxTransition.writeObject");
   }
}
