/*
 * Turns an image into a two-colour pen drawing. Each pixel becomes the foreground colour if its
 * intensity is at or below a threshold set by amount, otherwise the background colour. Random
 * short strokes then smear those colours in a chosen direction. The strokes work in place, so a
 * later stroke can copy colour laid down by an earlier one.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Random;

public class GraphicPen extends ImageFilter {

	public static float DEFAULT_AMOUNT = 0.5f;
	public static float DEFAULT_STOKE = 0.5f;
	public static int DEFAULT_DIRECTION = 2;
	public static Color DEFAULT_FGCOLOR = Color.black;
	public static Color DEFAULT_BGCOLOR = Color.white;

	float amount;
	float stroke;
	/**
	 * 0 steps up-right, 1 right, 2 down-right, 3 down, 4 random walk; any other value steps like
	 * 2.
	 */
	int dir;
	Color fgcolor;
	Color bgcolor;

	public String getName() {
		return "fxGraphicPen";
	}

	public GraphicPen() {
		this(DEFAULT_AMOUNT, DEFAULT_STOKE, DEFAULT_DIRECTION, DEFAULT_FGCOLOR,
				DEFAULT_BGCOLOR);
	}

	public GraphicPen(float amount, float stroke, int dir, Color fgcolor,
			Color bgcolor) {
		this.amount = amount;
		this.stroke = stroke;
		this.dir = dir;
		this.fgcolor = fgcolor;
		this.bgcolor = bgcolor;
	}

	public float getAmount() {
		return amount;
	}

	public void setAmount(float amount) {
		this.amount = amount;
	}

	public Color getBgcolor() {
		return bgcolor;
	}

	public void setBgcolor(Color bgcolor) {
		this.bgcolor = bgcolor;
	}

	public int getDir() {
		return dir;
	}

	public void setDir(int dir) {
		this.dir = dir;
	}

	public Color getFgcolor() {
		return fgcolor;
	}

	public void setFgcolor(Color fgcolor) {
		this.fgcolor = fgcolor;
	}

	public float getStroke() {
		return stroke;
	}

	public void setStroke(float stroke) {
		this.stroke = stroke;
	}

	public boolean previewFilter(BufferedImage bi, BufferedImage preview,
			Rectangle2D rect, double maginification) {
		float lstroke = this.stroke;
		// The stroke is scaled for this one call and then restored, so the stored setting is
		// unchanged afterwards.
		this.stroke *= maginification;
		filter(preview);
		this.stroke = lstroke;
		return true;
	}

	public void filter(BufferedImage bi) {
		
		// Maps stroke 0..1 to 3..15; the default 0.5 gives 9, so each stroke takes 0..8 steps.
		float ustroke = (stroke*12)+3;

		int deltax=1;
		int deltay=1;

		switch (dir) {
		case 0:
			deltax = 1;
			deltay = -1;
			break;
		case 1:
			deltax = 1;
			deltay = 0;
			break;
		case 2:
			deltax = 1;
			deltay = 1;
			break;
		case 3:
			deltax = 0;
			deltay = 1;
			break;
		// Both 4 and any unlisted value keep the 1,1 deltas; for 4 the stroke loop turns them into
		// random ±1 steps.
		default:
			//directions case 4
				
		}
		
		int width = bi.getWidth();
		int height = bi.getHeight();
		WritableRaster raster = bi.getRaster();
        int arraySize = width*height;
        int[] savePixels = Closet.getIntArray(arraySize);
        raster.getDataElements( 0, 0, width, height, savePixels );

		// An amount of 0.5 gives a threshold of 127.
		int thresh = (int)(255f*amount);
		int fore = PixelUtils.color2int(fgcolor);
		int back = PixelUtils.color2int(bgcolor);		

		for (int i=0; i<savePixels.length; i++) {
			if (PixelUtils.getIntensity(savePixels[i])<=thresh) {
				savePixels[i] = fore;
			} else {
				savePixels[i] = back;
			}
		}

		// The stroke count is half the pixel count; each stroke starts at a random pixel and
		// copies that pixel's current colour.
		for (int i=0; i<savePixels.length/2; i++) {
			int rw = (int)(Math.random()*width);
			int rh = (int)(Math.random()*height);
			int rs = (int)(Math.random()*ustroke);
			int rc = savePixels[(rh*width)+rw];
	
			for (int j=0;j<rs;j++) {
				if (dir!=4) {
					rw+=deltax;
					rh+=deltay;
				}
				else {
					// Each axis steps forward or back on the sign of a Gaussian sample, so every
					// step is ±1 on both axes.
					if (rnd.nextGaussian()>0.0) rw+=deltax;
					else rw-=deltax;
					if (rnd.nextGaussian()>0.0) rh+=deltay;
					else rh-=deltay;
				}
				// A step off the image is skipped but the walk continues, so a random-walk stroke
				// can come back in.
				if ((rw>=width)||(rw<0)) continue;
				if ((rh>=height)||(rh<0)) continue;
				savePixels[(rh*width)+rw] = rc;
			}
		}
		
		raster.setDataElements( 0, 0, bi.getWidth(), bi.getHeight(), savePixels );
		Closet.putIntArray(savePixels);
	}

	Random rnd = new Random();

	public Object clone() throws CloneNotSupportedException {
		return new GraphicPen(amount, stroke, dir, fgcolor, bgcolor);
	}

}
