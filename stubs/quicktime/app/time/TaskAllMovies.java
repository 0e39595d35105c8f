/*
 * Stand-in for QuickTime for Java (quicktime.app.time.TaskAllMovies), Apple's media host; not
 * rebuilt. The stand-in's movies keep time by the clock and need no tasking.
 */
package quicktime.app.time;

import quicktime.QTException;
import quicktime.std.StdQTException;

public class TaskAllMovies {
	public static void addMovieAndStart() throws QTException {
	}
	public static void removeMovie() throws StdQTException {
	}
}
