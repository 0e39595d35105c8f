package Wolf.utils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.event.ChangeListener;

import localization.Local;
import localization.LocalizationKeys;

/**
 * An audio recorder object.
 */
public interface AudioRecorderInterface extends AudioClipInterface, LocalizationKeys {

    // the audio recorder status values
    int		audioStatusWait			= 0;
    /**
     * Status codes are distinct values from 0 to 3.
     */
    int		audioStatusRecording		= 1;
    int		audioStatusInitializing		= 2;
    int		audioStatusSaving		= 3;

    /**
     * Sample rates in hertz. Each one halves the previous: 44100, 22050, 11025.
     */
    float	rateCD = 44100;
    float	rateFM = 22050;
    float	rateTelephone = 11025;

    /**
     * The record rate index refers to this order: 0 is CD, 1 is FM radio, 2 is telephone. The
     * names are looked up once when the interface is initialized, so a later language change does
     * not update them.
     */
    String[]	rateNames = { Local.get("mscAudioKindCD"),
			    Local.get("mscAudioKindFMRadio"),
			    Local.get("mscAudioKindTelephone") };

    /**
     * Throw a MyException if an error has occured.
     */
    void checkForError() throws MyException;

    /**
     * Add an error listener. This will be called on error.
     */
    void addErrorListener(ChangeListener listener);

    /**
     * Add a status listener. This will be called when the status of the audio recorder changes.
     */
    void addStatusListener(ChangeListener listener);

    /**
     * Returns whether the recorder can change it's gain setting.
     */
    boolean canChangeGain();

    /**
     * Returns whether the player can change it's quality setting.
     */
    boolean canChangeQuality();

    /**
     * Stop the recording and shut down the recorder.
     */
    void endRecording();

    /**
     * Get a list of all available audio devices.
     */
    Vector getDeviceList() throws MyException;

    /**
     * Get the gain for the recording device.
     */
    int getGain();

    /**
     * Get the current meter level.
     */
    int getLevel();

    /**
     * Get the chosen record rate (see the statics for names).
     */
    int getRecordRateIndex();

    /**
     * Get the url.
     */
    URL getURL() throws MalformedURLException;

    /**
     * Returns true if the player is recording a sound.
     */
    boolean isRecording();

    /**
     * Returns true if the player is in the process of starting to play a sound.
     */
    boolean isStartingUp();

    /**
     * Remove the given error change listener.
     */
    void removeErrorListener(ChangeListener listener);

    /**
     * Remove a status listener.
     */
    void removeStatusListener(ChangeListener listener);

    /**
     * Set the current sound device.
     */
    void setDevice(Object device) throws MyException;

    /**
     * Set the gain for the recording device.
     *
     * @param gain	The gain for the audio device.
     */
    void setGain(int gain);

    /**
     * Set the chosen record rate (see the statics for names).
     */
    void setRecordRateIndex(int newRate);

    /**
     * Shut down the recorder.
     */
    void shutDown();

    /**
     * Create a new recording.
     */
    void startRecording (String pageName);

    /**
     * Wait for recording to complete.
     */
    void waitForRecordingCompletion();

    /**
     * Wait for recording startup to complete.
     */
    void waitForStartupCompletion();

}
