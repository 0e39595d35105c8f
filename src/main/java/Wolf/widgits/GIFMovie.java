package Wolf.widgits;

import Paint.PaintImage;

import Wolf.io.FileNames;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

/**
 * A page component that plays an animated GIF as a movie. The frames are decoded and timed by a
 * PaintImage; a frame stands for one unit of the movie's duration.
 */

public class GIFMovie extends PageMovieBase {
  private final static long serialVersionUID = 42L;

  private PaintImage image;
  private URL movie;
  private boolean running = false;


  /**
   * Constructs a GIFMovie for the specified Site and loads its first frame.
   * @param site The site to use for interacting within the iWolf player.
   * @param pane The Java component to place the media component within.
   * @param ownerObject The IWolf page object that owns this media element.
   * @param movie The cached GIF file.
   * @param x The horizontal position of the movie on the page.
   * @param y The vertical position of the movie on the page.
   * @exception MyException if the GIF cannot be read.
   */
  public GIFMovie(SiteBase site, Container pane, PageObject ownerObject, URL movie, int x, int y) throws MyException {
    super(site, pane, ownerObject);
    setMovie(movie);
    setLocation(x, y);
  }


  /**
   * Called at the end of the animation: with bit 2 the last frame stays, with bit 8 the first
   * frame is shown again (PaintImage has already rewound), otherwise the component hides. Bit 4
   * never gets here, since PaintImage loops by itself.
   */
  private void endOfMovie() {
    if (running) {
      running = false;
      frameChange(image.getFrameIndex(), getDuration());
      notifyDoneListeners(true);
      if ( (flags & (f_lasfFrame | f_firstFrame)) == 0)
        setVisible(false);
    }
  }


  /**
   * Called before the system drops this element. All allocated resources are freed.
   */
  public void flush() {
    stop();
    super.flush();
    if (image != null)
      image.flush();
  }


  /**
   * Returns the duration of the movie.
   * @return The number of frames of the GIF.
   */
  public int getDuration() {
    if (image == null)
      return 0;
    return image.getFrameCount();
  }


  /**
   * True while the GIF is being read.
   * @return true if the frames are being loaded.
   */
  public boolean isBusy() {
    return image != null && image.isBusy();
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
   * {@inheritDoc}
   */
  public void paint(Graphics g) {
    if (image != null)
      image.paint(g, getMovieOffsetH(), 0, getMovieWidth(), getMovieHeight());

    super.paint(g);
  }


  /**
   * Pause the movie at the current frame.
   * @exception MyException if the frames cannot be loaded.
   */
  public void pause() throws MyException {
    // running is cleared while the frames stop, so endOfMovie ignores the done event, and is then
    // restored, so a later stop() still reports the end.
    if (image != null) {
      boolean wasRunning = running;
      running = false;
      image.setPlay(false, false);
      running = wasRunning;
    }
    notifyDoneListeners(false);
  }


  /**
   * Start the movie.
   * @param fromFirstFrame If true, play the movie beginning with the first frame; else begin at current frame.
   * @exception MyException if the frames cannot be loaded.
   */
  public void play(boolean fromFirstFrame) throws MyException {
    if (image != null) {
      // A playing or paused animation is stopped first, quietly, so that setPlay starts a new
      // run.
      running = false;
      image.setPlay(false, false);
      image.setFlags(flags & (f_lasfFrame | f_loop));

      super.setVisible(true);
      running = true;
      notifyStartListeners();
      frameChange(fromFirstFrame ? 0 : image.getFrameIndex(), getDuration());

      image.setPlay(true, fromFirstFrame);
      // A still picture has nothing to play, so it ends at once.
      if (getDuration() <= 1)
        endOfMovie();
    }
  }


  /**
   * {@inheritDoc}
   */
  public void print(Graphics g) {
    if (image != null)
      image.paint(g, getMovieOffsetH(), 0, getMovieWidth(), getMovieHeight());

    super.print(g);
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
   * Set the flags settings for the media element. With bit 8 the first frame is shown.
   * @param flags The flags settings for the selected media element.
   */
  public void setFlags(int flags) {
    super.setFlags(flags);
    if (image != null) {
      if ( (flags & f_firstFrame) != 0 && !running)
        image.setFrame(0);
      frameChange(image.getFrameIndex(), getDuration());
    }
  }


  /**
   * Changes current frame of the movie.
   * @param frame Number of the frame within the movie.
   */
  public void setFrame(int frame) {
    if (image != null) {
      image.setFrame(frame);
      frameChange(image.getFrameIndex(), getDuration());
      repaint();
    }
  }


  /**
   * Specifies the movie and reads its first frame, which gives the component its size.
   * @param movie The cached GIF file.
   * @exception MyException if the GIF cannot be read.
   */
  public void setMovie(URL movie) throws MyException {
    stop();
    if (image != null)
      image.flush();
    this.movie = movie;
    image = new PaintImage(site.getCache(), this, movie);
    int width = image.getWidth();
    int height = image.getHeight();
    // PaintImage leaves the size at -1 for a missing or unreadable file.
    if (width <= 0 || height <= 0) {
      image = null;
      throw new MyException(null, MyException.cantPlayMovie, movie.toString());
    }
    setSize(width, height);

    image.addFrameListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          frameChange(image.getFrameIndex(), getDuration());
        }
      });
    image.addDoneListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          endOfMovie();
        }
      });
  }


  /**
   * Set the visibility of this element.
   * If this element is no longer visible, media is stopped.
   * @param isVisible True if the element should be visible.
   */
  public void setVisible(boolean isVisible) {
    if (!isVisible)
      stop();
    else if ( (flags & f_firstFrame) != 0 && image != null && !running)
      image.setFrame(0);

    super.setVisible(isVisible);
  }


  /**
   * Stop the movie.
   */
  public void stop() {
    if (running) {
      running = false;
      try {
        if (image != null)
          image.setPlay(false, false);
      }
      catch (MyException ignore) {
        Session.logIgnoredException(ignore);
      }
      notifyDoneListeners(true);
    }
  }


  /**
   * Paint without clearing the background.
   */
  public void update(Graphics g) {
    paint(g);
  }
}
