package Wolf.widgits;

import Wolf.io.Cache;
import Wolf.io.FileNames;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.QuickTimeUtil;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;

import javax.swing.Timer;

import quicktime.Errors;
import quicktime.QTException;
import quicktime.app.view.MoviePlayer;
import quicktime.app.view.QTImageProducer;
import quicktime.qd.QDConstants;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.std.movies.MovieDrawingComplete;
import quicktime.std.movies.media.DataRef;
import quicktime.util.QTUtils;

/**
 * A page component that plays a QuickTime movie.
 */

public class QT6_1Component extends PageMovieBase implements MovieDrawingComplete, QDConstants, StdQTConstants, Errors {
  private final static long serialVersionUID = 42L;

  private static HashMap firstFrameMap = new HashMap();

  private static final boolean useQTPlayer = false;


  private int busy = 0;
  private Object busyLock = new Object();
  private Image firstFrame;
  private Image im;
  private QTImageProducer ip;
  private quicktime.std.movies.MovieController mc;
  private URL movie;
  private Timer movieTimer;
  private boolean paintFirstFrame = false;
  private Movie qtMovie;
  private boolean running = false;
  private boolean stopping = false;
  private MoviePlayer moviePlayer;


  /**
   * Constructs a QT6_1Component for the specified Site.
   * @param site The site to use for interacting within the iWolf player.
   * @param pane The Java component to place the media component within.
   * @param ownerObject The IWolf page object that owns this media element.
   */
  public QT6_1Component(SiteBase site, Container pane, PageObject ownerObject) {
    super(site, pane, ownerObject);
  }

    
  /**
   * Hook for applying a mask to the media component; currently does nothing.
   * @param mp The MoviePlayer to apply a mask to.
   * @exception QTException if a QuickTime error occurs.
   */
  private void applyMask(MoviePlayer mp) throws QTException {
  }


  private synchronized void decrementBusy() {
    busy--;
    notifyAll();
  }


  /**
   * QuickTime callback - do not call directly.
   * @return 0 to indicate successful execution
   */
  public int execute(Movie movie) {
    try {
      // Returns the QuickTime error code on failure and 0 on success. Once flush has cleared ip,
      // this does nothing.
      if (ip != null) ip.updateConsumers(null);
    }
    catch (QTException e) {
      return e.errorCode();
    }
    return 0;
  }


  /**
   * Called before the system drops this element. All allocated resources should be freed.
   */
  public void flush() {        
    // stop must run while qtMovie is still set, or the movie is not stopped and done listeners are
    // not notified.
    stop();
    
    // The fields are cleared before disposal is scheduled, so paint, execute, timerAction and
    // showController see null and never reach objects about to be disposed. The final locals keep
    // the references for the deferred task.
    final Movie finalQTMovie = qtMovie;
    qtMovie = null;
    final quicktime.std.movies.MovieController finalMC = mc;
    mc = null;
    final Image finalIM = im;
    im = null;
    ip = null;
    moviePlayer = null;
    
    // Dispose of the QuickTime objects in the background after a delay.
    ActionListener taskPerformer = new ActionListener() {
        public void actionPerformed(ActionEvent evt) {
          try {
            if (finalQTMovie != null) {
              try {
                // The drawing-complete callback is unregistered before the movie is disposed, so
                // QuickTime stops calling execute for it.
                finalQTMovie.removeDrawingCompleteProc();
              }
              catch (StdQTException ignore) {
                Session.logIgnoredException(ignore);
              }
              try {
                finalQTMovie.disposeQTObject();
              }
              catch (QTException ignore) {
                Session.logIgnoredException(ignore);
              }
            }
            if (finalMC != null) {
              try {
                finalMC.disposeQTObject();
              }
              catch (QTException ignore) {
                Session.logIgnoredException(ignore);
              }
            }
            if (finalIM != null) finalIM.flush();
            QTUtils.reclaimMemory();
          }
          catch (Throwable t) {
            // Any Throwable is logged and swallowed so a failed disposal does not propagate out of
            // the timer callback.
            Session.logIgnoredException(t);
          }
        }
      };
    // Disposal runs once, 5000 ms later, on the Swing timer thread rather than inside flush.
    Timer timer = new Timer(5000, taskPerformer);
    timer.setRepeats(false);
    timer.start();
         
   	super.flush();
  }



  /**
   * Returns the duration of the movie.
   * @return The movie duration, or 0 if the movie could not be initialized.
   */
  public int getDuration() {
    // See if the movie would initialize if we triggered it.
    try {
      initMovie();

      if (moviePlayer == null)
        return 0;

      return moviePlayer.getDuration();
    }
    catch (IOException ignore) {
      Session.logIgnoredException(ignore);
    }
    catch (MyException ignore) {
      Session.logIgnoredException(ignore);
    }
    catch (QTException ignore) {
      Session.logIgnoredException(ignore);
    }

    return 0;
  }


  private void initMovie() throws QTException, MyException, IOException {
    // Either piece may be missing on its own, because stop() clears both after a QuickTime error
    // and flush clears everything. isBusy reports true while this runs, and the finally block
    // lowers the count even when loading throws.
    if (qtMovie == null || moviePlayer == null) {
      synchronized (this) {
        busy++;
      }
      
      try {
        QuickTimeUtil.startQT();

        QDRect r = null;
        if (qtMovie == null) {
          QTUtils.reclaimMemory();
          DataRef ref = new DataRef(QuickTimeUtil.getName(site.getCache(), movie));
          qtMovie = Movie.fromDataRef(ref, 256);
          // Registers this component so execute pushes each newly drawn frame to the image
          // consumers.
          qtMovie.setDrawingCompleteProc(0, this);
        }
          
        if (moviePlayer == null) {
          moviePlayer = new MoviePlayer(qtMovie);
          applyMask(moviePlayer);
          r = moviePlayer.getDisplayBounds();
          
          Dimension size = new Dimension(r.getWidth(), r.getHeight());
          // The component is sized to the movie plus room for the controller. For example, a
          // 320x240 movie with a 16-pixel controller gives 320x256, and the image producer gets
          // the same size.
          if (controller != null)
            size.height += controller.getSize().height;
          
          setSize(size);
          ip = new QTImageProducer(moviePlayer, size);
          im = createImage(ip);
          prepareImage(im, this);
        }
      }
      finally {
        decrementBusy();
      }
    }
  }


  /**
   * True if the QuickTime movie portion of the widget is being initialized.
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


  private synchronized boolean isStopping() {
    return stopping;
  }


  /**
   * Obtain the width and height of the movie.
   * @param cache The cache to get the movie from.
   * @param url The movie (relative to the site).
   * @return The size of the movie.
   * @exception QTException if a QuickTime error occurs.
   * @exception IOException if an error occurs from opening the movie from the site directory.
   */
  public static Dimension movieSize(Cache cache, URL url) throws QTException, IOException {
    // Uses a temporary movie opened with flags 0 and leaves instance state untouched.
    DataRef ref = new DataRef(QuickTimeUtil.getName(cache, url));
    Movie qtMovie = Movie.fromDataRef(ref, 0);
    try {
      MoviePlayer moviePlayer = new MoviePlayer(qtMovie);
      QDRect r = moviePlayer.getDisplayBounds();
      return new Dimension(r.getWidth(), r.getHeight());
    }
    finally {
      qtMovie.disposeQTObject();
    }
  }


  /**
   * {@inheritDoc}
   */
  public void paint(Graphics g) {
    // The cached first frame is drawn at its own size, while the live image is scaled to the movie
    // width and height.
    if (paintFirstFrame)
      g.drawImage(firstFrame, getMovieOffsetH(), 0, this);
    else if (im != null)
      g.drawImage(im, getMovieOffsetH(), 0, getMovieWidth(), getMovieHeight(), this);

    super.paint(g);
  }


  /**
   * Pause the movie at the current frame
   * @exception MyException if a QTException error occurs from QuickTime.
   */
  public void pause() throws MyException {
    try {
      if (qtMovie != null)
        qtMovie.stop();
      // Pause reports false to done listeners, while stop reports true.
      notifyDoneListeners(false);
    }
    catch (QTException e) {
      throw new MyException(e, MyException.noQT, true);
    }
  }


  /**
   * Start the movie.
   * @param fromFirstFrame If true, play the movie beginning with the first frame; else begin at current frame.
   * @exception MyException if a QuickTime error occurs.
   */
  public void play(boolean fromFirstFrame) throws MyException {
    if (movie != null) {
      try {
        initMovie();
        if (moviePlayer != null)
          frameChange(moviePlayer.getTime(), moviePlayer.getDuration());

        if (fromFirstFrame && moviePlayer != null)
          moviePlayer.setTime(0);

        if (moviePlayer != null)
          moviePlayer.setRate(1);

        // This calls super to bypass this class's setVisible, which would show the first frame
        // when flag bit 8 is set. The live image is painted instead, because paintFirstFrame is
        // cleared next.
        super.setVisible(true);
        running = true;
        paintFirstFrame = false;
        notifyStartListeners();

        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
              timerAction();
            }
          };
        // Polls every 100 ms to detect the end of the movie and report the frame position. stop()
        // stops the timer and clears it.
        if (movieTimer != null)
          movieTimer.stop();
        movieTimer = new Timer(100, listener);
        movieTimer.start();
      }
      catch (QTException e) {
        e.printStackTrace();

        long errnum = e.errorCode();

        // Specific QuickTime error codes map to distinct MyException codes carrying the movie
        // name. Any other code falls back to noQT.
        if (errnum == -2012 || errnum == fnfErr) {
          throw new MyException(null, MyException.qtCantloadMovie, movie.toString());
        }
        else if (errnum == -108) {
          throw new MyException(null, MyException.qtOOM, movie.toString());
        }
        else
          throw new MyException(null, MyException.noQT, true);
      }
      catch (MyException me) {
        // Rethrown unchanged so the generic Exception branch below does not wrap it.
        throw me;
      }
      catch (Exception e) {
        throw new MyException(e, MyException.cantReadFrom, movie.toString());
      }
    }
  }


  /**
   * {@inheritDoc}
   */
  public void print(Graphics g) {
    if (im != null)
      g.drawImage(im, getMovieOffsetH(), 0, getMovieWidth(), getMovieHeight(), this);

    super.print(g);
  }


  /**
   * Remove this media element from the page.
   * @param deleteFile If true, call flush() to free the allocated resources.
   * @exception MyException if an error occurs.
   */
  public synchronized void removeYourself(boolean deleteFile) throws MyException {
    try {
      // Waits while a stop is in progress. An interrupt ends the wait and skips flush, but removal
      // still proceeds.
      while (isStopping())
        wait();
      if (deleteFile)
        flush();
    }
    catch (InterruptedException ie) {
      Session.logIgnoredException(ie);
    }
    
    stop();
    super.removeYourself(deleteFile);
  }


  private void resetFirstFrame() {
    firstFrame = null;
    paintFirstFrame = false;
  }


  /**
   * Set the flags settings for the media element.
   * @param flags The flags settings for the selected media element.
   */
  public void setFlags(int flags) {
    // The old flags are tested before super stores the new ones. The first frame is shown only
    // when bit 8 is set and the current flags lack bit 0x80000000. Clearing bit 8 drops the
    // first-frame image.
    if ( (this.flags & f_set) == 0 && (flags & f_firstFrame) != 0)
      showFirstFrame();

    if ( (flags & f_firstFrame) == 0)
      resetFirstFrame();

    super.setFlags(flags);

    try {
      if (moviePlayer != null) 
        frameChange(0, moviePlayer.getDuration());
    }
    catch (StdQTException ignore) {
      Session.logIgnoredException(ignore);
    }
  }


  /**
   * Changes current frame of the movie.
   * @param frame Number of the frame within the movie.
   * @exception MyException if a QuickTime error occurs.
   */
  public void setFrame(int frame) throws MyException {
    try {
      paintFirstFrame = false;
      if (moviePlayer != null) {
        moviePlayer.setTime(frame);
        frameChange(frame, moviePlayer.getDuration());
      }
    }
    catch (QTException e) {
      throw new MyException(e, MyException.noQT, true);
    }
  }


  /**
   * Specifies the movie.
   * @param movie The media URL (relative to the site).
   */
  public void setMovie(URL movie) {
    this.movie = movie;
    // The cached image is cleared for this component, but the shared map entry for the old URL
    // remains.
    resetFirstFrame();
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
    // Uses the inherited controller whenever a live player or a cached first frame exists.
    // Otherwise it falls back to the QuickTime controller, if any.
    if (moviePlayer != null || (paintFirstFrame && firstFrame != null))
      super.showController(show);
    else if (mc != null) {
      try {
        mc.setVisible(show);
      }
      catch (StdQTException ignore) {
        Session.logIgnoredException(ignore);
      }
    }
  }


  private void showFirstFrame() {
    // The static map is shared by all instances and keyed by the movie URL string. A later
    // component for the same movie reuses the image without starting QuickTime. Entries are never
    // removed here.
    if (firstFrame == null && movie != null) {     
      firstFrame = (Image)firstFrameMap.get(movie.toString());
      if (firstFrame != null) {
        Dimension size = new Dimension(firstFrame.getWidth(this), firstFrame.getHeight(this));
        this.setSize(size);
      }
    }

    if (firstFrame != null) {
      paintFirstFrame = true;
      
      try {
        if (moviePlayer != null) 
          frameChange(0, moviePlayer.getDuration());
        else 
          frameChange(0, 100);
      }
      catch (StdQTException ignore) {
        Session.logIgnoredException(ignore);
      }
      
      repaint();
    } else {
      try {
        initMovie();
        if (moviePlayer != null) {
          // Parks the movie on its first frame before copying im into a separate image, so the
          // cached frame stays fixed while im keeps updating.
          moviePlayer.setRate(0);
          moviePlayer.setTime(0);
          frameChange(0, moviePlayer.getDuration());
        
          // Render the first frame into an image and cache it per movie.
          firstFrame = Platform.createImage(this, getMovieWidth(), getMovieHeight());
          Graphics g = firstFrame.getGraphics();
          g.drawImage(im, getMovieOffsetH(), 0, getMovieWidth(), getMovieHeight(), this);
        
          firstFrameMap.put(movie.toString(), firstFrame);
        }
      }
      catch (IOException ignore) {
        Session.logIgnoredException(ignore);
      }
      catch (MyException ignore) {
        Session.logIgnoredException(ignore);
      }
      catch (QTException ignore) {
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
      boolean needNotify = false;
      stopping = true;
    
      if (qtMovie != null) {
        try {
          qtMovie.stop();
          needNotify = true;
        }
        catch (StdQTException qte) {
          Session.logIgnoredException(qte);
          try {
            qtMovie.removeDrawingCompleteProc();
          }
          catch (StdQTException ignore) {
            Session.logIgnoredException(ignore);
          }
          try {
            qtMovie.disposeQTObject();
          }
          catch (QTException ignore) {
            Session.logIgnoredException(ignore);
          }
          qtMovie = null;
          moviePlayer = null;
          im = null;
        }
      }

      if (movieTimer != null) {
        movieTimer.stop();
        movieTimer = null;
      }

      // The flags are reset before listeners are notified, so a listener that calls play or stop
      // sees the finished state.
      synchronized (this) {
        stopping = false;
        running = false;
        notifyAll();
      }

      if (needNotify)
        notifyDoneListeners(true);
    }
  }


  /**
   * At the end of the movie, bit 4 rewinds and keeps playing. Bit 2 holds the last frame and
   * stops. Bit 8 rewinds to time 0 and stops. With none of these set, playback stops and the
   * component hides. The bits are checked in that order.
   */
  private void timerAction() {
    if (qtMovie != null) {
      try {
        if (qtMovie.isDone()) {
          if ( (flags & f_loop) != 0)
            qtMovie.goToBeginning();
          else if ( (flags & f_lasfFrame) != 0) {
            qtMovie.update();
            if (moviePlayer != null)
              moviePlayer.setRate(0);
            stop();
          }
          else if ( (flags & f_firstFrame) != 0) {
            if (moviePlayer != null)
              moviePlayer.setTime(0);
            qtMovie.update();
            if (moviePlayer != null)
              moviePlayer.setRate(0);
            stop();
          }
          else {
            stop();
            // setVisible(false) calls stop() again, which does nothing because running is already
            // false.
            setVisible(false);
          }
        }
        if (moviePlayer != null)
          frameChange(moviePlayer.getTime(), moviePlayer.getDuration());
      }
      catch (QTException e) {
        // Any QuickTime error while polling ends playback.
        stop();
      }
    }
  }


  /**
   * Paint without clearing the background.
   */
  public void update(Graphics g) {
    paint(g);
  }
}
