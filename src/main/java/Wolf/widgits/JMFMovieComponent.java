package Wolf.widgits;

import Wolf.io.FileNames;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.media.CannotRealizeException;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.Duration;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;
import javax.media.control.FramePositioningControl;
import javax.swing.Timer;

/**
 * A page component that plays a movie through the Java Media Framework. The movie's time is
 * counted in milliseconds, so getDuration and setFrame use milliseconds.
 */

public class JMFMovieComponent extends PageMovieBase implements ControllerListener {
  private final static long serialVersionUID = 42L;

  private int busy = 0;
  private Object busyLock = new Object();
  private boolean endOfMedia = false;
  private FramePositioningControl framePositioning;
  private URL movie;
  private Timer movieTimer;
  private Player player;
  private boolean running = false;
  private boolean stopping = false;
  private Component visual;


  /**
   * Constructs a JMFMovieComponent for the specified Site.
   * @param site The site to use for interacting within the iWolf player.
   * @param pane The Java component to place the media component within.
   * @param ownerObject The IWolf page object that owns this media element.
   */
  public JMFMovieComponent(SiteBase site, Container pane, PageObject ownerObject) {
    super(site, pane, ownerObject);
  }


  /**
   * JMF callback - do not call directly. The end of the movie is only noted here; the timer
   * handles it on the event thread.
   * @param event The event sent by the player.
   */
  public void controllerUpdate(ControllerEvent event) {
    if (event instanceof EndOfMediaEvent)
      endOfMedia = true;
  }


  private synchronized void decrementBusy() {
    busy--;
    notifyAll();
  }


  /**
   * Called before the system drops this element. All allocated resources are freed.
   */
  public void flush() {
    stop();
    // The controller goes while the player is still there, so the movie keeps its size.
    super.flush();

    if (player != null) {
      try {
        player.removeControllerListener(this);
        player.close();
      }
      catch (Throwable t) {
        Session.logIgnoredException(t);
      }
      player = null;
    }
    if (visual != null) {
      remove(visual);
      visual = null;
    }
    framePositioning = null;
  }


  /**
   * Returns the duration of the movie.
   * @return The movie duration in milliseconds, or 0 if the movie could not be initialized or
   * its length is unknown.
   */
  public int getDuration() {
    try {
      initMovie();

      if (player == null)
        return 0;

      Time duration = player.getDuration();
      if (duration == Duration.DURATION_UNKNOWN || duration == Duration.DURATION_UNBOUNDED)
        return 0;
      return (int)(duration.getNanoseconds() / 1000000L);
    }
    catch (MyException ignore) {
      Session.logIgnoredException(ignore);
    }

    return 0;
  }


  private int getTime() {
    if (player == null)
      return 0;
    return (int)(player.getMediaTime().getNanoseconds() / 1000000L);
  }


  private void initMovie() throws MyException {
    // isBusy reports true while this runs, and the finally block lowers the count even when
    // loading throws.
    if (player == null && movie != null) {
      synchronized (this) {
        busy++;
      }

      try {
        // A lightweight renderer draws into a Swing component, so the movie sits among the page
        // objects.
        Manager.setHint(Manager.LIGHTWEIGHT_RENDERER, Boolean.TRUE);
        player = Manager.createRealizedPlayer(movie);
        player.addControllerListener(this);
        framePositioning = (FramePositioningControl)player.getControl("javax.media.control.FramePositioningControl");

        Dimension size = new Dimension(0, 0);
        visual = player.getVisualComponent();
        if (visual != null) {
          size = visual.getPreferredSize();
          add(visual);
        }
        // The component is sized to the movie plus room for the controller, as QT6_1Component
        // does.
        if (controller != null)
          size.height += controller.getSize().height;
        setSize(size);
        placeVisual();
        // Prefetching renders the first frame, so the movie shows it before it plays.
        player.prefetch();
      }
      catch (NoPlayerException e) {
        throw new MyException(e, MyException.cantPlayMovie, movie.toString());
      }
      catch (CannotRealizeException e) {
        throw new MyException(e, MyException.qtCantloadMovie, movie.toString());
      }
      catch (IOException e) {
        throw new MyException(e, MyException.cantReadFrom, movie.toString());
      }
      finally {
        decrementBusy();
      }
    }
  }


  /**
   * True if the movie portion of the widget is being initialized.
   * @return true if the movie is being initialized.
   */
  public synchronized boolean isBusy() {
    if (busy > 0)
      return true;
    else
      return false;
  }


  /**
   * Indicates whether a specified media file name is associated with an object on this page.
   * @param mediaFileName A media file name (relative to the site).
   * @return True if a media file name is utilized by an object on the page.
   */
  public boolean isMediaFileInUse(String mediaFileName) {
    if ((movie != null) && mediaFileName.equals(FileNames.getRelativePath(site, movie)))
      return true;
    else
      return false;
  }


  /**
   * Pause the movie at the current frame
   */
  public void pause() {
    if (player != null)
      player.stop();
    // Pause reports false to done listeners, while stop reports true.
    notifyDoneListeners(false);
  }


  /**
   * Puts the movie picture at the movie's place, above the controller if there is one.
   */
  private void placeVisual() {
    if (visual != null)
      visual.setBounds(getMovieOffsetH(), 0, getMovieWidth(), getMovieHeight());
  }


  /**
   * Start the movie.
   * @param fromFirstFrame If true, play the movie beginning with the first frame; else begin at current frame.
   * @exception MyException if the movie cannot be played.
   */
  public void play(boolean fromFirstFrame) throws MyException {
    if (movie != null) {
      initMovie();
      if (player != null) {
        int duration = getDuration();
        // A movie left at its end starts again from the beginning.
        if (fromFirstFrame || endOfMedia || (duration > 0 && getTime() >= duration))
          seek(0);
        endOfMedia = false;
        frameChange(getTime(), duration);

        player.start();
      }

      // This calls super to bypass this class's setVisible, which would show the first frame
      // when flag bit 8 is set.
      super.setVisible(true);
      running = true;
      notifyStartListeners();

      if (movieTimer == null) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              timerAction();
            }
          };
        // Polls every 100 ms to handle the end of the movie and report the frame position. stop()
        // stops the timer and clears it.
        movieTimer = new Timer(100, listener);
        movieTimer.start();
      }
    }
  }


  /**
   * Remove this media element from the page.
   * @param deleteFile If true, call flush() to free the allocated resources.
   * @exception MyException if an error occurs.
   */
  public synchronized void removeYourself(boolean deleteFile) throws MyException {
    if (deleteFile)
      flush();

    stop();
    super.removeYourself(deleteFile);
  }


  /**
   * Moves the movie to the given time and shows the frame there.
   */
  private void seek(int time) {
    Time t = new Time(time * 1000000L);
    if (framePositioning != null) {
      int frame = framePositioning.mapTimeToFrame(t);
      if (frame != FramePositioningControl.FRAME_UNKNOWN) {
        framePositioning.seek(frame);
        return;
      }
    }
    player.setMediaTime(t);
  }


  /**
   * Set the flags settings for the media element. With bit 8 the movie is loaded and its first
   * frame shown.
   * @param flags The flags settings for the selected media element.
   */
  public void setFlags(int flags) {
    if ( (flags & f_firstFrame) != 0)
      showFirstFrame();

    super.setFlags(flags);

    if (player != null)
      frameChange(getTime(), getDuration());
  }


  /**
   * Changes current frame of the movie.
   * @param frame The time within the movie, in milliseconds.
   */
  public void setFrame(int frame) {
    if (player != null) {
      seek(frame);
      frameChange(frame, getDuration());
    }
  }


  /**
   * Specifies the movie. It is loaded when first needed.
   * @param movie The media URL (relative to the site).
   */
  public void setMovie(URL movie) {
    if (player != null)
      flush();
    this.movie = movie;
    endOfMedia = false;
  }


  /**
   * Set the visibility of this element.
   * If this element is no longer visible, media is stopped.
   * @param isVisible True if the element should be visible.
   */
  public void setVisible(boolean isVisible) {
    if (!isVisible)
      stop();
    else if ( (flags & f_firstFrame) != 0)
      showFirstFrame();

    super.setVisible(isVisible);
  }


  /**
   * {@inheritDoc}
   */
  protected void showController(boolean show) {
    // The controller needs the movie's size, so it is shown only once the movie is loaded.
    if (player != null) {
      super.showController(show);
      placeVisual();
    }
  }


  private void showFirstFrame() {
    if (!running) {
      try {
        initMovie();
        if (player != null) {
          seek(0);
          endOfMedia = false;
          frameChange(0, getDuration());
          repaint();
        }
      }
      catch (MyException ignore) {
        Session.logIgnoredException(ignore);
      }
    }
  }


  /**
   * Stop the movie.
   */
  public void stop() {
    // The running and stopping checks make repeated calls no-ops.
    if (!stopping && running) {
      stopping = true;

      if (player != null)
        player.stop();

      if (movieTimer != null) {
        movieTimer.stop();
        movieTimer = null;
      }

      // The flags are reset before listeners are notified, so a listener that calls play or stop
      // sees the finished state.
      stopping = false;
      running = false;

      notifyDoneListeners(true);
    }
  }


  /**
   * At the end of the movie, bit 4 rewinds and keeps playing. Bit 2 holds the last frame and
   * stops. Bit 8 rewinds to time 0 and stops. With none of these set, playback stops and the
   * component hides. The bits are checked in that order.
   */
  private void timerAction() {
    if (player != null) {
      if (endOfMedia) {
        endOfMedia = false;
        if ( (flags & f_loop) != 0) {
          seek(0);
          player.start();
        }
        else if ( (flags & f_lasfFrame) != 0)
          stop();
        else if ( (flags & f_firstFrame) != 0) {
          seek(0);
          stop();
        }
        else {
          stop();
          // setVisible(false) calls stop() again, which does nothing because running is already
          // false.
          setVisible(false);
        }
      }
      if (player != null)
        frameChange(getTime(), getDuration());
    }
  }
}
