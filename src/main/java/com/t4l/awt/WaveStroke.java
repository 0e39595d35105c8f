package com.t4l.awt;

import java.awt.BasicStroke;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;

/**
 * A stroke that draws a sine wave along the outline instead of a straight line. The wave starts
 * at the first point of each subpath, swings waveAmplitude to either side of the outline, repeats
 * every waveLength units along it, and is drawn lineWidth wide with round caps and joins.
 */
public class WaveStroke implements Stroke {
	float lineWidth;
	float waveLength;
	float waveAmplitude;
	
	/**
	 * Steps taken per wave length when the wave is traced.
	 */
	private static final int STEPS_PER_WAVE = 16;
	
	public WaveStroke(float lineWidth, float waveLength, float waveAmplitude) {
		if (waveLength <= 0)
			throw new IllegalArgumentException("The wave length must be greater than zero.");
		this.lineWidth = lineWidth;
		this.waveLength = waveLength;
		this.waveAmplitude = waveAmplitude;
	}
	
	public float getLineWidth() { return lineWidth; }
	public float getWaveLength() { return waveLength; }
	public float getWaveAmplitude() { return waveAmplitude; }
	
	public Shape createStrokedShape(Shape s) {
		GeneralPath wave = new GeneralPath();
		PathIterator i = s.getPathIterator(null, Math.max(0.1, waveLength / 64f));
		float[] f = new float[6];
		float startX = 0, startY = 0;
		float lastX = 0, lastY = 0;
		// distance travelled along the current subpath
		double travelled = 0;
		double step = waveLength / STEPS_PER_WAVE;
		while (!i.isDone()) {
			int k = i.currentSegment(f);
			if (k == PathIterator.SEG_MOVETO) {
				startX = lastX = f[0];
				startY = lastY = f[1];
				travelled = 0;
				wave.moveTo(f[0], f[1]);
			} else {
				float x, y;
				if (k == PathIterator.SEG_CLOSE) {
					x = startX;
					y = startY;
				} else {
					x = f[0];
					y = f[1];
				}
				travelled = addSegment(wave, lastX, lastY, x, y, travelled, step);
				lastX = x;
				lastY = y;
			}
			i.next();
		}
		BasicStroke b = new BasicStroke(lineWidth, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND);
		return b.createStrokedShape(wave);
	}
	
	/**
	 * Adds the wave over one straight segment and returns the distance travelled at its end.
	 */
	private double addSegment(GeneralPath wave, float x1, float y1, float x2, float y2, double travelled, double step) {
		double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1) * (y2 - y1));
		if (length == 0) return travelled;
		double ux = (x2 - x1) / length;
		double uy = (y2 - y1) / length;
		// the normal points to the left of the direction of travel
		double nx = -uy;
		double ny = ux;
		// the next whole step along the path after the distance already travelled
		double d = (Math.floor(travelled / step) + 1) * step - travelled;
		while (d < length) {
			addPoint(wave, x1 + ux * d, y1 + uy * d, nx, ny, travelled + d);
			d += step;
		}
		addPoint(wave, x2, y2, nx, ny, travelled + length);
		return travelled + length;
	}
	
	private void addPoint(GeneralPath wave, double x, double y, double nx, double ny, double distance) {
		double offset = waveAmplitude * Math.sin(2 * Math.PI * distance / waveLength);
		wave.lineTo((float)(x + nx * offset), (float)(y + ny * offset));
	}
	
	public boolean equals(Object obj) {
		if (!(obj instanceof WaveStroke)) return false;
		WaveStroke w = (WaveStroke)obj;
		return w.lineWidth == lineWidth && w.waveLength == waveLength && w.waveAmplitude == waveAmplitude;
	}
	
	public int hashCode() {
		return Float.floatToIntBits(lineWidth) ^ (Float.floatToIntBits(waveLength) * 31) ^ (Float.floatToIntBits(waveAmplitude) * 17);
	}
	
	public String toString() {
		return "WaveStroke[lineWidth=" + lineWidth + ", waveLength=" + waveLength + ", waveAmplitude=" + waveAmplitude + "]";
	}
}
