package Wolf.utils;

import java.util.EventListener;

/**
 * To use the movie player implement this and listen for when the movie is done playing.
 */
public interface MovieDoneListener extends EventListener {

    /**
     * Movie is done playing.
     */
    void movieDone(boolean succeeded);
}
