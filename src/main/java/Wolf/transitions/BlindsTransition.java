/*
 * Animates a blinds change from one page image to another: run captures the target page's pixels,
 * then a Swing timer queues updatePage about every 33 ms, which copies newly uncovered strips onto
 * the first image while a BlindsTransitionPanel repaints it. With TOP each blind is a horizontal
 * band that fills downward; with LEFT a vertical band that fills rightward. The time, blind size
 * and direction are read and written as named integer frames. stop ends a run, flushes the working
 * image, removes the panel and notifies done listeners.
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

public class BlindsTransition
   extends BaseTransition
   implements TransitionInterface
{

   public static final int TOP = 0;
   public static final int LEFT = 1;

   private boolean done;
   protected int direction = TOP;
   /**
    * Working image: starts as the outgoing page and is painted over in place by updatePage;
    * BlindsTransitionPanel.paint reads it directly, hence package access.
    */
   Image image;
   /**
    * How far the previous update reached from each blind's starting edge; the next update draws
    * only from here to the new line.
    */
   private int oldWipeLine;
   protected TransitionAction owner;
   private Container pane;
   private JPanel panel;
   private int [] pixels2;
   private int rate = 33;
   protected SiteBase site;
   /**
    * Thickness of each blind in pixels; updatePage steps its strip loop by this, so it must be at
    * least 1 or the loop never advances.
    */
   protected int size = 64;
   private long startTime;
   private int width, height;


/**
 * Transition
 */
   public BlindsTransition () {}


   protected BlindsTransition (
      SiteBase site,
      TransitionAction owner)
   {
      this.site = site;
      this.owner = owner;
   }


/**
 * Copy blinds transition
 */
   public Object clone ()
   {
      // super.clone copies fields shallowly, so the live run state is cleared; with no timer, stop
      // on the copy does nothing.
      BlindsTransition that = (BlindsTransition) super.clone();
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
      if (direction == TOP) return 9;
      return 8;
   }


/**
 * Get transition
 */
   public TransitionInterface getTransition (
      SiteBase site,
      TransitionAction owner)
   {
      return new BlindsTransition(site, owner);
   }


/**
 * Get key
 */
   public String key ()
   {
      return "blin";
   }


/**
 * Get random weight
 */
   public int randomWeight ()
   {
      return 2;
   }


/**
 * Read blinds transition
 */
   public void readObject (
      InputFrame in)
   throws IOException
   {
      Integer i;
      // Each of the three named values is required; a missing one aborts with an IOException,
      // leaving any fields already read changed.
      i = in.getInt ("time");
      if (i == null) throw new IOException();
      transitionTime = i.intValue();
      i = in.getInt ("size");
      if (i == null) throw new IOException();
      size = i.intValue();
      i = in.getInt ("dire");
      if (i == null) throw new IOException();
      direction = i.intValue();
   }


/**
 * Run blinds transition
 */
   public void run (
      Container pane,
      Image image1,
      Image image2)
   throws MyException
   {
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
            // Elapsed time is sampled before the update is queued, so the tick that passes the
            // limit still queues one last update drawing full blinds, and only the next tick
            // stops.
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

               // javax.swing.Timer already fires on the event thread; the update is deferred
               // further, and any failure is logged rather than propagated.
               SwingUtilities.invokeLater (update);
            }

            if (time - startTime > transitionTime)
               done = true;

         }
      };

      transitionTimer =
         new Timer (
            rate,
            listener);

      this.pane = pane;
      panel = new BlindsTransitionPanel (this);
      panel.setSize (width, height);
      pane.add (panel);
      pane.repaint (rate / 10);

      oldWipeLine = 0;
      startTime = System.currentTimeMillis();
      transitionTimer.start();
   }


/**
 * Set size
 */
   public void setSize (
      int size)
   {
      this.size = size;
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
 * Stop blinds transition
 */
   public void stop()
   {
      // A null timer means no run is active, so calls after the first do nothing.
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
 * Update page for blinds transition
 */
   private void updatePage()
   throws MyException
   {
      Image wipeImage = null;
      Graphics g = image.getGraphics();
      int wipeLine = 0;
      switch (direction)
      {
            case LEFT:
               // e.g. size 64, time 1000 ms and 500 ms elapsed gives 32, so each blind shows its
               // first 32 columns; a zero time uncovers everything at once.
               wipeLine = transitionTime == 0 ? width : (int) Math.min (width, size * (System.currentTimeMillis() - startTime) / transitionTime);
               int w0 = oldWipeLine;
               int w1 = wipeLine;
               // One strip per blind: copy columns w0 up to w1 (clipped to width), then shift both
               // by size; from old 16 to new 32 with size 64 that draws 16-32, 80-96, 144-160 and
               // so on.
               while (w0 < width)
               {
                  PixelGraphics pg =
                     new PixelGraphics (pixels2, width, w0, 0, Math.min (w1, width) - w0, height);
                  wipeImage = pg.getImage();
                  g.drawImage (wipeImage, w0, 0, this);
                  w0 += size;
                  w1 += size;
               }
               break;

            case TOP:
               wipeLine = transitionTime == 0 ? height : (int) Math.min (height, size * (System.currentTimeMillis() - startTime) / transitionTime);
               int h1 = wipeLine;
               int h0 = oldWipeLine;
               while (h0 < height)
               {
                  PixelGraphics pg =
                     new PixelGraphics (pixels2, width, 0, h0, width, Math.min (h1, height) - h0);
                  wipeImage = pg.getImage();
                  g.drawImage (wipeImage, 0, h0, this);
                  h0 += size;
                  h1 += size;
               }
               break;
         }

      wipeImage.flush();
      g.dispose();
      // Saved so the next tick draws only the band uncovered since this one.
      oldWipeLine = wipeLine;
      panel.repaint (rate / 10);
   }


/**
 * Write blinds transition
 */
   public void writeObject (
      RandomAccessOutputStream out)
   throws IOException, MyException
   {
      Session.log (10, true, true, "  Enter BlindsTransition.writeObject");
      // The outer frame, tagged with key(), wraps the time, size and dire frames, which are the
      // names readObject looks up.
      OutputFrame wipeFrame = new OutputFrame (out, key());
      OutputFrame workFrame;
      // transition time
      workFrame = new OutputFrame (out, "time");
      out.writeInt (transitionTime);
      workFrame.close();
      // size
      workFrame = new OutputFrame (out, "size");
      out.writeInt (size);
      workFrame.close();
      // direction
      workFrame = new OutputFrame (out, "dire");
      out.writeInt (direction);
      workFrame.close();
      wipeFrame.close();
      Session.log (10, true, true, "  Exit BlindsTransition.writeObject");
   }
}
