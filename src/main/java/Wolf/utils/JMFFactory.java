package Wolf.utils;

import Wolf.io.Cache;
import Wolf.pageObjects.PageMovieBase;
import Wolf.pageObjects.PageObject;
import Wolf.site.SiteBase;
import Wolf.widgits.JMFMovieComponent;

import java.awt.Container;
import java.io.IOException;
import java.net.URL;

/**
 * A class to create JMF objects.
 */
public class JMFFactory {

    /**
     * Create a JMF audio clip.
     */
    public static AudioClipInterface getAudioClip (Cache cache, URL url) throws MyException, IOException {
	// AudioClipFactory catches any Throwable from this call, so a failure here yields a null clip
	// rather than an exception.
	return new JMFAudioClip(cache, url);
    }

    /**
     * Create a JMF movie component.
     */
    public static PageMovieBase getMovieComponent (SiteBase site,
						   Container pane,
						   PageObject owner)
    {
	// Returns a new component on every call.
	return new JMFMovieComponent(site, pane, owner);
    }
}
