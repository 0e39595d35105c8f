package Wolf.utils;

import Wolf.io.Cache;

import java.io.IOException;
import java.net.URL;

import javax.media.Clock;
import javax.media.Controller;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.Time;

/**
 * An AudioClip that can be put on a page.
 */
public class JMFAudioClip implements AudioClipInterface, ControllerListener {

    /**
     * Set by loop and cleared by play and stop. controllerUpdate reads it to decide whether to
     * restart.
     */
    private boolean loopSound;

    /**
     * The JMF sound player object.
     */
    Player player;

    /**
     * Creates an uninitialized AudioClip.
     */
    public JMFAudioClip() {
    }

    /**
     * Creates a new AudioClip object from an URL.
     *
     * @param cache		A cache object to handle URLs.
     * @param url		The url to open.
     */
    public JMFAudioClip (Cache cache, URL url) throws IOException, MyException {
	this();
	setURL(cache, url);
    }

    /**
     * Clean up the player object.
     */
    protected void finalize() throws Throwable {
	// Releases the player when this clip is collected, in the order stop, deallocate, close.
	if (player != null) {
	    ((Clock)player).stop();
	    ((Controller)player).deallocate();
	    ((Controller)player).close();
	    player = null;
	}
	super.finalize();
    }

    /**
     * This called when the players state changes.
     */
    public synchronized void controllerUpdate (ControllerEvent event) {
	// when we get to the end, reset the media
	if (event instanceof EndOfMediaEvent && player != null) {
	    ((Clock)player).setMediaTime(new Time(0));
	    // The rewind above always happens, so the next start plays from the beginning. Playback
	    // restarts only when looping.
	    if (loopSound)
		run();
	}
    }

    /**
     * Always reports the sound as done playing.
     */
    public boolean isDone() {
	// Callers polling this never wait for a JMF clip.
	return true;
    }

    /**
     * Start the sound and keep repeating it.
     */
    public void loop() {
	loopSound = true;
	run();
    }

    /**
     * Start the sound.
     */
    public void play() {
	loopSound = false;
	run();
    }

    /**
     * Start the sound.
     */
    private void run() {
	// Does nothing until setURL has created a player.
	if (player != null) {
	    player.start();
	}
    }

    /**
     * Sets the URL of the AudioClip to use.
     */
    public void setURL (Cache cache, URL url) throws IOException, MyException {	
	try {
	    // play the cached copy of the url
	    url = cache.cacheURL(url);
	    // url now holds the cached location, so the error messages below report that location.
	    player = Manager.createPlayer(url);
	    ((Controller)player).addControllerListener(this);
	}
	catch (NoPlayerException e) {
	    // fileNotFound means no player could handle the media. cantCopy means the media could not
	    // be read.
	    throw new MyException (e, MyException.fileNotFound, url.toString());
	}
	catch (IOException io) {
	    throw new MyException (io, MyException.cantCopy, url.toString());
	}
    }

    /**
     * Stop playing the sound.
     */
    public void stop() {
	if (player != null) {
	    // Cleared first, so a later end-of-media event does not restart playback.
	    loopSound = false;
	    ((Clock)player).stop();
	}
    }
}
