/*
 * Plays a movie from movieURL on a page. It creates a movie component at init time when
 * f_firstFrame is set, or else when run is called. For GIF files it tries GIFMovie first, falling
 * back to a QuickTime or JMF player, then places the component at movieX, movieY in the owner pane
 * and listens for it to finish. done tracks playback for actionsPlaying, and busy counts layering
 * passes in progress for isBusy. movieFlags decides whether a finished or stopped movie is
 * rewound, hidden, or left as it is. readObject loads the URL, position and flags, and init, run,
 * layer, flush and stopPageActions are synchronized on the action.
 */
package Wolf.actions;

import FileFilters.FileType;

import Wolf.WolfBase;
import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.JMFFactory;
import Wolf.utils.MovieDoneListener;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.QuickTimeUtil;
import Wolf.utils.Session;
import Wolf.widgits.GIFMovie;
import Wolf.widgits.MovieComponent;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.net.URL;

import javax.swing.JComponent;

import localization.Local;
import localization.LocalizationKeys;

/**************************************************************************
*              A class describing a movie action.                         *
**************************************************************************/

public class MovieAction extends AbstractProjectAction implements LocalizationKeys
{
    /**
     * Count of layerMovie passes in progress. It is raised in layerMovie, lowered by
     * decrementBusy, and isBusy reports true while it is above zero.
     */
    private int                        busy         = 0;
    private Object                     busyLock     = new Object();
    /**
     * Set while movieCompleted runs, so a nested completion call returns at once.
     */
    private boolean                    completing   = false;
    /**
     * True when nothing is playing. run sets it false, and completion, stopPageActions or a failed
     * load set it back to true.
     */
    private boolean                    done         = true;
    /**
     * Stays null until initMovies builds a component, and is set back to null by flush,
     * removeYourself and removeActionComponents(true).
     */
    protected PageMovieBase            movieObject  = null;
    protected URL                      movieURL;
    protected int                      movieY;
    protected int                      movieX;
    /**
     * Bits from MovieComponent, such as f_firstFrame and f_lasfFrame. readObject sets it to 0 when
     * the saved record holds only a position.
     */
    protected int                      movieFlags;
    /**
     * The pane last given to init, layer or initMovies, and run places the movie there.
     */
    private Container                  ownerPane;

    //  Methods............................................................................................................

    //  Constructors...........................................................................

        public MovieAction()
        {
        }

    //  MovieAction - Protected constructor.

        protected MovieAction(SiteBase site)
        {
            super();
            // Only this constructor sets site, which the media and loading methods rely on.
            this.site = site;
        }

    //  Public methods........................................................................

    //  actionsPlaying - See if this is playing.

        public int actionsPlaying()
        {
            // Reports the PLAYING_MOVIE bit, one of ProjectAction's power-of-two flags, while done
            // is false.
            if (!done)
                return ProjectAction.PLAYING_MOVIE;
            return 0;
        }

    //  clone - Clone this object.

        public Object clone()
        {
            MovieAction                 theClone;

            theClone = (MovieAction)super.clone();
            // The copy has no movie component, a zero busy count and its own lock object, so it
            // does not share the player or the lock with this action.
            theClone.movieObject = null;
            theClone.busy        = 0;
            theClone.busyLock    = new Object();
            return theClone;
        }

    //  decrementBusy - Decrement this when operations are complete.

        private synchronized void decrementBusy()
        {
            --busy;
            // Wakes any thread waiting on this action's monitor once a layering pass ends.
            notifyAll();
        }

    //  findActionPageObject - Find the action object for this component.

        public synchronized PageObjectInterface findActionPageObject(JComponent comp)
        {
            // Returns the movie only when comp equals that component, and otherwise null.
            if (movieObject != null && movieObject.equals(comp))
                return movieObject;
            return null;
        }

    //  flush - Flush the action.

        public synchronized void flush()
        {
            try
            {
                // Detaches and flushes the movie, then drops it so the next init or run builds a
                // new one. If either call throws, the error is only logged and movieObject keeps
                // its value.
                if (movieObject != null)
                {
                    movieObject.removeYourself(true);
                    movieObject.flush();
                    movieObject = null;
                }
            }
            catch (MyException ignore)
            {
                Session.logIgnoredException(ignore);
            }
        }

        public ProjectAction getAction(SiteBase project, SiteAction action)
        {
            return new MovieAction(project);
        }

    //  isBusy - See if the object is busy.

        public synchronized boolean isBusy()
        {
            // A layering pass in progress counts as busy first, and otherwise the movie
            // component's own busy state decides.
            if (busy > 0)
                return true;
            if (movieObject != null)
                return movieObject.isBusy();
            return false;
        }

    //  init - Perform initializations prior to running the page.

        public synchronized void init(PageObject owner, Container pane) throws MyException
        {
            // Kept so that a later run places the movie in the same pane.
            ownerPane = pane;
            // With f_firstFrame the movie is created or re-placed at init time. Otherwise it is
            // created only when run is called.
            if ((movieFlags & MovieComponent.f_firstFrame) != 0)
            {
                if (movieObject == null)
                    initMovies(owner, pane);
                else
                {
                    // An existing movie is put back at the stored position and flags, then
                    // re-added to pane.
                    movieObject.setLocation(movieX, movieY);
                    movieObject.setFlags(movieFlags);
                    movieObject.setOpaque(false);
                    layerMovie(pane);
                }
            }
        }

    //  initMovies - Initialize the movie.

        private void initMovies(PageObject owner, Container pane) throws MyException
        {
            // A null pane falls back to the site's pane, and that choice is stored in ownerPane.
            if (pane == null)
                pane = site.getSitePane();
            ownerPane = pane;

            // When a movie already exists nothing is rebuilt, so run replays the same component.
            if (movieURL != null && movieObject == null)
            {
                // For a GIF a GIFMovie is tried first. If that fails or does not apply, the code
                // falls through to the QuickTime or JMF player below.
                if (FileType.getType(movieURL) == FileType.gif)
                {
                    try
                    {
                        // The loading message stays in the tooltip only while the movie is built,
                        // and finally clears it even on failure.
                        site.setToolTipInfo(Local.get("actnMovieLoadingMsg", movieURL.toString()));
                        movieObject = new GIFMovie(site, pane, owner, site.getCache().cacheURL(movieURL), movieX, movieY);
                    }
                    catch (Exception e)
                    {
                        Session.logIgnoredException(e);
                        movieObject = null;
                    }
                    finally
                    {
                        site.setToolTipInfo("");
                    }
                }
                if (movieObject == null)
                {
                    try
                    {
                        site.setToolTipInfo(Local.get("actnMovieLoadingMsg", movieURL.toString()));
                        // WolfBase.useQuickTime chooses the QuickTime player, and otherwise the
                        // JMF factory is used.
                        if (WolfBase.useQuickTime())
                        {
                            QuickTimeUtil qt = new QuickTimeUtil();
                            movieObject = qt.qtFactory(site, pane, owner);
                            if (QuickTimeUtil.getQTVersion() <= 60000)
                                movieObject.setMovie(site.getCache().cacheURL(movieURL));
                            else
                                movieObject.setMovie(site.getCache().cacheURL(movieURL));
                        }
                        else
                        {
                            movieObject = JMFFactory.getMovieComponent(site, pane, owner);
                            movieObject.setMovie(site.getCache().cacheURL(movieURL));
                        }
                    }
                    catch (NoClassDefFoundError err)
                    {
                        Session.logIgnoredException(err);
                        movieObject = null;
                    }
                    catch (Exception ex)
                    {
                        Session.logIgnoredException(ex);
                        movieObject = null;
                    }
                    finally
                    {
                        site.setToolTipInfo("");
                    }
                }
                if (movieObject != null)
                {
                    layerMovie(pane);
                    movieObject.setLocation(movieX, movieY);
                    movieObject.setFlags(movieFlags);
                    movieObject.setOpaque(false);
                    movieObject.addYourself(pane, true);
                    movieObject.showYourself();
                    // The listener acts only on done equal to true, and a MyException from
                    // completion is reported instead of being thrown to the player.
                    movieObject.addDoneListener
                        (
                            new MovieDoneListener()
                            {
                                public void movieDone(boolean done)
                                {
                                    try
                                    {
                                        if (done)
                                            movieCompleted();
                                    }
                                    catch (MyException my)
                                    {
                                        my.reportError();
                                    }
                                }
                            }
                        );
                }
            }
        }
    //  isMediaFileInUse - Is the given file in use by this action?

        public boolean isMediaFileInUse(String name)
        {
            // Matches only when name is exactly the URL's path relative to the site.
            if (movieURL != null && name.equals(FileNames.getRelativePath(site, movieURL)))
                return true;
            return false;
        }

    //  loadMedia - Load media into memory.

        public void loadMedia(boolean loadAll) throws MyException
        {
            // Caches the movie only when all media is requested, while preloadMedia always caches
            // it.
            if (loadAll)
                site.getCache().cacheURL(movieURL);
        }

    //  preloadMedia - Preload media.

        public void preloadMedia() throws MyException
        {
            site.getCache().cacheURL(movieURL);
        }

    //  key - Return the key used to identify this object.

        public String key()
        {
            // Key of the frame holding the movie URL. Position and flags are read from a separate
            // mvpm frame.
            return "murl";
        }

    //  layer - Reparent the element.

        public synchronized void layer(Container pane) throws MyException
        {
            ownerPane = pane;
            layerMovie(pane);
        }

    //  layerMovie - Layer the movie representation.

        private void layerMovie(Container pane) throws MyException
        {
            // Stored before the null check, so a null pane is kept in ownerPane even though the
            // site pane is used for placement below.
            ownerPane = pane;
            if (movieObject != null)
            {
                synchronized (busyLock)
                {
                    // busy is raised before the remove and re-add and lowered in finally, so
                    // isBusy reports true for the whole move even if it throws.
                    ++busy;
                }
                try
                {
                    if (pane == null)
                        pane = site.getSitePane();
                    movieObject.removeYourself(false);
                    movieObject.addYourself(pane, true);
                    movieObject.showYourself();
                }
                finally
                {
                    decrementBusy();
                }
            }
        }

    //  movieCompleted - Perform the necessary completion functions when a movie is done.

        private void movieCompleted() throws MyException
        {
            // completing blocks re-entry if hiding or rewinding raises another done callback.
            if (!completing)
            {
                completing = true;
                try
                {
                    if (movieObject != null)
                    {
                        // f_firstFrame rewinds to the first frame. Otherwise the movie is hidden
                        // unless f_lasfFrame is set.
                        if ((movieFlags & MovieComponent.f_firstFrame) != 0)
                            movieObject.setFrame(0);
                        else if ((movieFlags & MovieComponent.f_lasfFrame) == 0)
                            movieObject.setVisible(false);
                    }
                }
                finally
                {
                    // done returns to true even when setFrame or setVisible throws.
                    completing = false;
                    done       = true;
                }
            }
        }

    //  readObject - Read the action object.

        public void readObject(InputFrame in, ZipInput zip) throws IOException, MyException
        {
            InputFrame                workFrame;
            URL                       url;
            int                       count;

            // When no URL frame is found under key(), nothing changes and the action keeps its
            // enabled state.
            if ((url = in.getURL(site, zip, key())) != null)
            {
                movieURL = url;
                if ((workFrame = in.findFrame("mvpm")) != null)
                {
                    // The first byte is a field count. A count of 2 means only x and y were saved,
                    // so flags become 0, and any other count reads a flags int too. Example: count
                    // 3 reads x, y and flags.
                    count = workFrame.readByte();
                    movieX = workFrame.readInt();
                    movieY = workFrame.readInt();
                    if (count == 2)
                        movieFlags = 0;
                    else
                        movieFlags = workFrame.readInt();
                }
                // A URL alone enables the action. Without an mvpm frame, position and flags keep
                // their current values.
                setEnabled(true);
            }
        }

    //  removeActionComponents - Remove the components that are added to the page.

        public synchronized void removeActionComponents(boolean flush) throws MyException
        {
            if (movieObject != null)
            {
                // With flush the component is disposed and dropped, and without it the component
                // is only detached and kept, as layerMovie also does before re-adding it.
                if (flush)
                {
                    movieObject.flush();
                    movieObject.removeYourself(true);
                    movieObject = null;
                }
                else
                    movieObject.removeYourself(false);
            }
        }

    //  removeYourself - Remove the you from the page.

        public synchronized void removeYourself() throws MyException
        {
            // Same as removeActionComponents(true): the component is flushed, detached and
            // dropped.
            if (movieObject != null)
            {
                movieObject.flush();
                movieObject.removeYourself(true);
                movieObject = null;
            }
        }

    //  run - Execute the action.

        public synchronized void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) throws MyException
        {
            // Without a URL, run does nothing and done is left unchanged.
            if (movieURL != null)
            {
                // Set before loading so actionsPlaying reports playing during setup, and set back
                // to true below if no movie can be made.
                done = false;
                if (movieObject != null)
                {
                    // An existing movie is stopped and rewound, and initMovies leaves it in place,
                    // so play restarts it from frame 0.
                    movieObject.stop();
                    movieObject.setFrame(0);
                }
                initMovies(pageObject, ownerPane);
                if (movieObject != null)
                    movieObject.play(true);
                else
                {
                    done = true;
                    // Outside the player, failure throws cantPlayMovie with the URL, and inside
                    // the player it passes silently.
                    if (!Platform.isPlayer())
                        throw new MyException(null, MyException.cantPlayMovie, movieURL.toString());
                }
            }
        }

    //  setZipFile - Set the zip file path.

        public void setZipFile(ZipInput zipInput)
        {
            // movieURL is replaced by whatever the zip index check returns.
            movieURL = zipInput.checkIndex(movieURL);
        }

    //  stopPageActions - Stop actions on the page.

        public synchronized void stopPageActions() throws MyException
        {
            if (movieObject != null)
            {
                // Handles the end the same way movieCompleted does. done is set only when a movie
                // exists, so with no component it keeps its value.
                movieObject.stop();
                if ((movieFlags & MovieComponent.f_firstFrame) != 0)
                    movieObject.setFrame(0);
                else if ((movieFlags & MovieComponent.f_lasfFrame) == 0)
                    movieObject.setVisible(false);
                done = true;
            }
        }
}
