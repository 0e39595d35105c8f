package Wolf.utils;

import Wolf.WolfBase;
import Wolf.io.Cache;

import java.net.URL;

/**
 * A factory for the AudioClip object.
 */
public class AudioClipFactory {

    /**
     * Creates a new AudioClip object from an URL.
     *
     * @param cache		A cache object to handle URLs.
     * @param url		The url to open.
     */
    public static AudioClipInterface getAudioClip (Cache cache, URL url) {
	// Stays null if every attempt fails, so callers must check for null.
	AudioClipInterface clip = null;

	// see if we want to use the quicktime sound engine
	if (!WolfBase.useQuickTime()) {
	    // don't use quicktime, instead try JMF
	    try {
		clip = JMFFactory.getAudioClip(cache, url);
	    }
	    catch (Throwable t) {
	    	// Catching Throwable also turns errors from a missing media library into a null clip.
	    	clip = null;
	    }
	}
	else {
	    // use quicktime, try it up to 3 times
	    int tries = 3;
	    // At most three attempts, stopping at the first success.
	    while (tries-- > 0 && clip == null) {
		try {
		    clip = new QT6_1AudioClip(cache, url);
		}
		catch (Throwable t) {
		    clip = null;
		}
	    }
	}
	return clip;
    }

    /**
     * Get the audio recorder.
     */
    public static AudioRecorderInterface getAudioRecorder (Cache cache) throws MyException {
	try {
	    return new QT6_1AudioRecorder(cache);
	}
	catch (Throwable t) {
	    // Any failure, including errors, is reported as MyException.noQT.
	    throw new MyException (t, MyException.noQT, true);
	}
    }
}
