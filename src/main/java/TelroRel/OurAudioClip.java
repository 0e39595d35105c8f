package TelroRel;

import java.net.URL;

/**
 * Silent clip: play, loop and stop all return without doing anything.
 */
class OurAudioClip implements java.applet.AudioClip {
    
    public OurAudioClip(URL u) {

	// The URL is ignored.
    }

    public void 	loop() {

	// Do nothing
    }

    public void 	play() {
	// Do nothing
    }

    public void 	stop() {
	// Do nothing
    }

}
