package Wolf.utils;

import java.applet.AudioClip;

/**
 * Adds a completion query to AudioClip so callers can poll for the end of playback.
 */
public interface AudioClipInterface extends AudioClip {

    /**
     * Returns true if this sound is done playing.
     */
    boolean isDone();
}
