package Wolf.actions;

import Wolf.io.FileNames;
import Wolf.io.InputFrame;
import Wolf.io.ZipInput;
import Wolf.pageObjects.PageObject;
import Wolf.site.PageBase;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.AudioClipFactory;
import Wolf.utils.AudioClipInterface;
import Wolf.utils.MyException;
import Wolf.utils.Platform;
import Wolf.utils.Session;

import java.awt.Container;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.Vector;

import localization.Local;
import localization.LocalizationKeys;

/**
 * The code from the editing version of this class, SoundActionEditor,
 * must always be included in this class and kept updated.
 */
public class SoundAction extends AbstractProjectAction implements LocalizationKeys {

    protected AudioClipInterface audioClip;

    /** Indicates that the <code>soundClip</code> should be constantly looped. */
    protected boolean loopSound = false;

    /**
     * Indicates that the <code>soundClip</code> should stop playing as soon as
     * the page changes. On some platforms the sound is only stopped if no other
     * SoundAction without this option set is still playing.
     */
    protected boolean stopSoundWhenPageChanges = false;

    /**
     * Shared by every instance. Each constructor adds a weak reference to it, finalize removes
     * cleared references from it, and stopPageActions scans it.
     */
    protected static Vector soundActions = new Vector();

    protected URL soundURL;

    public SoundAction() {
        soundActions.add(new WeakReference(this));
    }

    /**
     * Constructor used when initialized by a <code>WolfPlayer</code>.
     *
     * @param project The project that <code>SoundAction</code> is used for.
     */
    protected SoundAction(SiteBase project) {
        site = project;
        soundActions.add(new WeakReference(this));
    }

    /**
     * Override finalize method in order to remove cleared references from the global static
     * container array soundActions
     */
    protected void finalize() throws Throwable {
        pruneSoundActions();
        super.finalize();
    }

    private static void pruneSoundActions() {
        synchronized (soundActions) {
            for (int i = soundActions.size() - 1; i >= 0; i--) {
                if (((WeakReference)soundActions.get(i)).get() == null) {
                    soundActions.remove(i);
                }
            }
        }
    }

    /**
     * Gets a flag for the actions currently being played by this action.
     *
     * @return The flag of the playing action, or 0 if none is playing.
     */
    public int actionsPlaying() {
        // Nonzero only while a loaded clip has not finished.
        if (audioClip != null && !audioClip.isDone()) {
            return PLAYING_SOUND;
        }
        else {
            return 0;
        }
    }

    /**
     * Gets a new project action during playback.
     *
     * @param project Current project.
     * @param action  This editing version of the action.
     */
    public ProjectAction getAction(SiteBase project, SiteAction action) {
        return new SoundAction(project);
    }

    public URL getSoundURL() {
        return soundURL;
    }

    /**
     * Initializes this object by loading its audio clip.
     *
     * @param owner This is the object this action was added to.
     */
    public void init(PageObject owner, Container pane) throws MyException {

        // The clip is loaded at most once. A failure is logged and leaves audioClip null, so
        // prepareSound retries at run time.
        if (audioClip == null && soundURL != null) {
            try {
                site.setToolTipInfo(Local.get("actnSoundLoading",soundURL.toString()));
                audioClip = AudioClipFactory.getAudioClip(site.getCache(),
                                                          site.getCache().cacheURL(soundURL));
            } catch (Exception e) {
                Session.logIgnoredException(e);
                audioClip = null;
            } finally {
                site.setToolTipInfo("");
            }
        }
    }

   /** Used to determine if a cached file is needed anymore. */
    public boolean isMediaFileInUse(String name) {
        return (soundURL != null && name.equals(FileNames.getRelativePath(site, soundURL)));
    }

    /**
     * Gets the key used to load and store this object.
     */
    public String key() {
        return staticKey();
    }

    public void loadMedia(boolean asynch) throws MyException {
        if (asynch) {
            // Prefetching happens only in asynchronous mode; otherwise loading waits for init or
            // prepareSound.
            site.getCache().cacheURL(soundURL);
        }
    }

    public void preloadMedia() throws MyException {
        site.getCache().cacheURL(soundURL);
    }

    protected void prepareSound() throws MyException {

        // An existing clip is stopped and reused rather than reloaded, so play or loop starts from
        // a stopped clip.
        if (audioClip != null) {
            audioClip.stop();
        }

        if (audioClip == null && soundURL != null) {
            try {
                site.setToolTipInfo(Local.get("actnSoundLoading",soundURL.toString()));
                audioClip = AudioClipFactory.getAudioClip(site.getCache(),
                                                          site.getCache().cacheURL(soundURL));
            } catch (Exception e) {
                // Load failures are raised only outside the player. In the player audioClip stays
                // null and run plays nothing.
                if (!Platform.isPlayer()) {
                    throw new MyException(e, MyException.cantPlaySound, soundURL.toString());
                }
            } finally {
                site.setToolTipInfo("");
            }
        }
    }

    /**
     * Reads a <code>SoundAction</code> object from a file.
     *
     * @param in <code>InputFrame</code> to read from.
     * @param zip Zip file that contains the project to load.
     */
    public void readObject(InputFrame in, ZipInput zip) throws IOException, MyException {
        URL url = in.getURL(site, zip, key());
        if (url == null) {
            return;
        }
        soundURL = url;

        // Once a URL is present the flags frame is required. Bit 1 enables looping and bit 2 stops
        // the sound on page change.
        Integer i = in.getInt("flgs");
        if (i == null) {
            throw new IOException();
        }
        loopSound = (i & 1) != 0;
        stopSoundWhenPageChanges = (i & 2) != 0;

        setEnabled(true);
    }

    /**
     * Starts playing a sound.
     */
    public void run(MouseEvent e, int kind, PageBase page, PageObject pageObject) throws MyException {
        prepareSound();
        if (audioClip != null) {
            if (loopSound) {
                audioClip.loop();
            }
            else {
                audioClip.play();
            }
            // Only actions that actually have a clip are registered with the site.
            site.registerAction(this);
        }
    }

    /**
     * Sets the Zip file URL is relative to.
     *
     * @param zipInput The Zip file associated with the project this media is a part of.
     */
    public void setZipFile(ZipInput zipInput) {
        soundURL = zipInput.checkIndex(soundURL);
    }

    /**
     * Get the key to the object in the project file.
     *
     * @return String used to key items in a project file.
     */
    public static String staticKey() {
        return "surl";
    }

    /**
     * Stops all tasks or actions associated with the page and its objects.
     * This method is called to stop the page when any page action occurs.
     */
    public void stopPageActions() {
        try {
            if (stopSoundWhenPageChanges && audioClip != null) {
                // Only when getOS() returns osWindows, the stop is skipped while any listed action
                // without this option still has an unfinished clip. This action has the option set,
                // so the scan skips it.
                if (Platform.getOS() == Platform.osWindows) {
                    boolean stop = true;
                    for (int i = 0; i < soundActions.size(); i++) {
                        SoundAction sa = (SoundAction)((WeakReference)soundActions.get(i)).get();
                        if (sa != null && !sa.stopSoundWhenPageChanges) {
                            if (sa.audioClip != null && !sa.audioClip.isDone()) {
                                stop = false;
                                break;
                            }
                        }
                    }
                    if (stop) {
                        audioClip.stop();
                    }
                }
                else {
                    audioClip.stop();
                }
            }
        }
        catch (Exception e) {
            // Failures are logged and swallowed so stopping one sound never interrupts the rest of
            // the page change.
            Session.logIgnoredException(e);
        }
    }

    /**
     * Stops the clip whatever stopSoundWhenPageChanges says.
     */
    public void stopSiteActions() {
        if (audioClip != null) {
            audioClip.stop();
        }
    }

}
