/*
 * Stand-in for QuickTime for Java (quicktime.std.movies.MovieController), Apple's media host; not
 * rebuilt. The stand-in makes no controllers.
 */
package quicktime.std.movies;

import quicktime.QTObject;
import quicktime.std.StdQTException;

public class MovieController extends QTObject {
	public void setVisible(boolean visible) throws StdQTException {
	}
}
