/*
 * Stand-in for QuickTime for Java (quicktime.app.view.MoviePlayer), Apple's media host; not
 * rebuilt. The stand-in's movies are sound, so it shows nothing (bounds 0 by 0).
 */
package quicktime.app.view;

import quicktime.QTException;
import quicktime.qd.QDRect;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;

public class MoviePlayer {
	private Movie movie;

	public MoviePlayer(Movie movie) throws QTException {
		this.movie = movie;
	}
	public QDRect getDisplayBounds() throws QTException {
		return new QDRect(0, 0);
	}
	public int getDuration() throws StdQTException {
		return movie.getDuration();
	}
	public int getTime() throws QTException {
		return movie.getTime();
	}
	public void setTime(int time) throws QTException {
		movie.setTimeValue(time);
	}
	public void setRate(float rate) throws QTException {
		movie.setRate(rate);
	}
}
