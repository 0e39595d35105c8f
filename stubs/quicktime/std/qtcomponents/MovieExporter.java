/*
 * Stand-in for QuickTime for Java (quicktime.std.qtcomponents.MovieExporter), Apple's media host;
 * not rebuilt. Exports only to WAVE, through javax.sound.sampled.
 */
package quicktime.std.qtcomponents;

import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import quicktime.Errors;
import quicktime.QTException;
import quicktime.io.QTFile;
import quicktime.std.StdQTException;
import quicktime.std.movies.Movie;

public class MovieExporter {
	/** The file type 'WAVE'. */
	private static final int kQTFileTypeWave = 0x57415645;

	public MovieExporter(int subType) throws QTException {
		if (subType != kQTFileTypeWave)
			throw new StdQTException(Errors.cantFindHandler);
	}
	/**
	 * Every movie the stand-in opens is sound, which this exporter takes.
	 */
	public boolean validate(Movie movie, Object track) throws QTException {
		return true;
	}
	/**
	 * Writes the movie's sound from start for duration (in the movie's time scale, its sample
	 * rate) to the file as WAVE. The track is ignored: the whole sound is exported.
	 */
	public void toFile(QTFile file, Movie movie, Object track, int start, int duration)
			throws QTException {
		try {
			AudioInputStream in = AudioSystem.getAudioInputStream(movie.getSoundFile());
			try {
				long skip = (long) start * in.getFormat().getFrameSize();
				while (skip > 0) {
					long n = in.skip(skip);
					if (n <= 0)
						break;
					skip -= n;
				}
				AudioSystem.write(new AudioInputStream(in, in.getFormat(), duration),
					AudioFileFormat.Type.WAVE, file);
			} finally {
				in.close();
			}
		} catch (UnsupportedAudioFileException e) {
			throw new StdQTException(Errors.noMovieFound);
		} catch (IOException e) {
			throw new StdQTException(Errors.ioErr);
		}
	}
}
