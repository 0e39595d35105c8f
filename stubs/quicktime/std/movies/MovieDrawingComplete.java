/*
 * Stand-in for QuickTime for Java (quicktime.std.movies.MovieDrawingComplete), Apple's media
 * host; not rebuilt.
 */
package quicktime.std.movies;

public interface MovieDrawingComplete {
	int execute(Movie m);
}
