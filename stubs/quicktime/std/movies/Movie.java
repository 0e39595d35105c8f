/*
 * Stand-in for QuickTime for Java (quicktime.std.movies.Movie), Apple's media host; not rebuilt.
 * The stand-in's only importer reads sound files that javax.sound.sampled knows (the grabber
 * records WAVE); for anything else, and for every data reference, it answers as QuickTime does
 * for data it has no importer for. A movie's time scale is its sample rate. It plays silently:
 * its time runs by the clock at the rate set.
 */
package quicktime.std.movies;

import java.io.File;
import java.io.IOException;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

import quicktime.Errors;
import quicktime.QTException;
import quicktime.QTObject;
import quicktime.io.OpenMovieFile;
import quicktime.std.StdQTException;
import quicktime.std.movies.media.DataRef;

public class Movie extends QTObject {
	private File file;
	private int duration;
	private int timeScale;
	private float rate = 0;
	private int baseTime = 0;
	private long baseMillis;

	private Movie(File file, int duration, int timeScale) {
		this.file = file;
		this.duration = duration;
		this.timeScale = timeScale;
	}
	public static Movie fromFile(OpenMovieFile file) throws QTException {
		try {
			AudioFileFormat format = AudioSystem.getAudioFileFormat(file.getFile());
			if (format.getFrameLength() == AudioSystem.NOT_SPECIFIED)
				throw new StdQTException(Errors.noMovieFound);
			return new Movie(file.getFile(), format.getFrameLength(),
				Math.round(format.getFormat().getFrameRate()));
		} catch (UnsupportedAudioFileException e) {
			throw new StdQTException(Errors.noMovieFound);
		} catch (IOException e) {
			throw new StdQTException(Errors.ioErr);
		}
	}
	public static Movie fromDataRef(DataRef ref, int flags) throws QTException {
		throw new StdQTException(Errors.noMovieFound);
	}
	/**
	 * The sound file the movie was read from (the stand-in's exporter copies from it).
	 */
	public File getSoundFile() {
		return file;
	}
	public int getDuration() {
		return duration;
	}
	public int getTime() {
		if (rate == 0)
			return baseTime;
		long t = baseTime + (long) ((System.currentTimeMillis() - baseMillis) * rate * timeScale / 1000);
		return (int) Math.max(0, Math.min(duration, t));
	}
	public void setTimeValue(int time) {
		baseTime = time;
		baseMillis = System.currentTimeMillis();
	}
	public boolean isDone() throws StdQTException {
		return getTime() >= duration;
	}
	public void goToBeginning() throws StdQTException {
		setTimeValue(0);
	}
	public void setActive(boolean active) throws StdQTException {
	}
	public void setRate(float rate) throws StdQTException {
		setTimeValue(getTime());
		this.rate = rate;
	}
	public void stop() throws StdQTException {
		setRate(0);
	}
	public void update() throws StdQTException {
	}
	/**
	 * A sound movie draws nothing, so the procedure is never called.
	 */
	public void setDrawingCompleteProc(int flags, MovieDrawingComplete proc) throws QTException {
	}
	public void removeDrawingCompleteProc() throws StdQTException {
	}
}
