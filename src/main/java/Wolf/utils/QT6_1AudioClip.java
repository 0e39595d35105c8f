/*
 * Plays an audio file through a QuickTime movie, either once or in a loop. The constructor starts
 * QuickTime, and setURL resolves the URL to a local file through the cache and opens it as the
 * movie. play and loop both call run, which rewinds the movie and starts it at normal rate.
 * Looping relies on a Swing timer that rewinds the movie whenever it has finished, and stop
 * cancels that timer and halts playback. The timer and the hasStarted flag together decide what
 * isDone reports.
 */
package Wolf.utils;

import Wolf.io.Cache;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import javax.swing.Timer;

import quicktime.QTException;
import quicktime.app.time.TaskAllMovies;
import quicktime.io.OpenMovieFile;
import quicktime.io.QTFile;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;
import quicktime.util.QTUtils;

public class QT6_1AudioClip implements AudioClipInterface {

    /* true while the clip has been started and not stopped */
    private boolean hasStarted = false;
    private Timer movieTimer;
    private Movie player = null;
    public QT6_1AudioClip() throws QTException, MyException{
        QuickTimeUtil.startQT();

    }
    public QT6_1AudioClip(Cache cache, URL url) throws QTException, IOException, MyException{
        this();
        setURL(cache, url);
    }

    protected void finalize() throws Throwable{
        QTUtils.reclaimMemory();
        super.finalize();
    }

    /**
     * While a loop timer exists, the clip is never reported done; with no movie, or one not
     * started, it counts as done. If QuickTime throws while reporting, the clip is stopped and
     * reported not done.
     */
    public boolean isDone(){
        if (movieTimer != null) return false;
        if (player == null) return true;
        if (!hasStarted) return true;
        try{
            return player.isDone();
    
        }catch (StdQTException qe){
            stop();
            return false;
        }
    }

    public void loop(){
        run(true);
    }
    public void play(){
        run(false);
    }

    /**
     * Play once, or loop until stopped
     */
    private void run(boolean loop){
        try{
            if(player != null){
                TaskAllMovies.addMovieAndStart();

                player.goToBeginning();
                player.setActive(true);
                player.setRate(1.0f); // play regular speed
                hasStarted = true;
                if (loop){
                    ActionListener listener = new ActionListener(){
                        public void actionPerformed (ActionEvent e) {
                            timerAction();
                        }
                    };
                    // Any earlier loop timer is stopped first, so repeated loop calls leave just
                    // one timer rewinding the movie.
                    if (movieTimer != null) movieTimer.stop();
                    movieTimer = new Timer(100, listener);
                    movieTimer.start();
                }
            }
        }catch(Exception e){
            Session.logIgnoredException(e);
        }
    }

    public void setURL(Cache cache, URL url) throws QTException, IOException, MyException{
        try{
        // A missing file becomes fileNotFound and other I/O failures cantCopy. QTException
        // propagates unchanged.
        File f = cache.toFile(url.toString());

        OpenMovieFile fileIn = OpenMovieFile.asRead(new QTFile(f));
        player = Movie.fromFile(fileIn);

        }catch (FileNotFoundException fe){
            throw new MyException(fe, MyException.fileNotFound, url.toString());
        }catch (IOException io){
            throw new MyException(io, MyException.cantCopy, url.toString());
        }

    }

    public void stop(){
        try{
            // Clearing movieTimer here is what lets isDone report true again after looping.
            if (movieTimer != null){
                movieTimer.stop();
                movieTimer = null;
            }
    
            if(player != null){
                player.setRate(0); // stop playing
                player.setActive(false);
                hasStarted = false;
                TaskAllMovies.removeMovie();
            }
        }catch (StdQTException e){
            Session.logIgnoredException(e);
        }
    }
    private void timerAction(){
        try {
             // This check runs every 100 ms, so a loop restarts within about that long after the
             // movie ends.
             if (player != null && player.isDone()){
                    player.goToBeginning();
             }
        }catch (StdQTException ignore) {
            Session.logIgnoredException(ignore);
        }
    }



}
