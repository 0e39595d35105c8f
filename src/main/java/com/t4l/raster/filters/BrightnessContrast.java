/*
 * Adjusts brightness and then contrast of an image in place, per pixel, keeping alpha. Brightness
 * shifts the brightness component after an RGB-to-HSB conversion. Contrast is then applied to each
 * converted-back channel through a 256-entry lookup table built once per call. At 0.5 each setting
 * gives no shift and an identity table.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;
import com.t4l.io.MiscIO;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class BrightnessContrast extends ImageFilter {
	
	public static float DEFAULT_BRIGHTNESS = 0.75f;
	public static float DEFAULT_CONTRAST = 0.75f;
	float brightness;
	float contrast;	
	
	public String getName(){
		return "fxBrightness";
	}
	
	public BrightnessContrast()
	{
		this(DEFAULT_BRIGHTNESS, DEFAULT_CONTRAST);
	}
	
	public BrightnessContrast(float brightness, float contrast)
	{
		this.brightness = brightness;
		this.contrast = contrast;
	}
	
	public float getBrightness()
	{
		return brightness;
	}
	
	public void setBrightness(float brightness)
	{
		this.brightness = brightness;
	}
	
	public float getContrast()
	{
		return contrast;
	}
	
	public void setContrast(float contrast)
	{
		this.contrast = contrast;
	}	
	
	/**
	 * Ignores magnification and filters the preview with the full settings.
	 */
	public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification)
	{
		filter(preview);
		return true;
	}
	
    public void filter(BufferedImage bi) 
    {
    	float db = brightness;
    	float dc = contrast;
		// Maps 0..1 to -1..1, and 255*db is added to the brightness component; the default 0.75
		// adds 127.5 before clamping to 0..255.
		db = (2*db-1);
		// dc = 1 - 2*contrast: contrast above 0.5 makes dc negative and pushes values away from
		// 128, below 0.5 pulls them toward it, and contrast 0 maps every entry to 128.
		dc = (2*(1-dc)-1);
		int[] ctable = new int[256];
		for (int i=0;i<128;i++)
		{
			// With contrast 0.75 (dc = -0.5), 64 maps to 64 - 32 = 32, and in the loop below 200
			// maps to 200 + 36 = 236. Entries can fall outside 0..255, so they are clamped when
			// used.
			ctable[i] = (int)(i+((Math.abs(128-i))*(255*dc)/255));
		}
		for (int i=128;i<=255;i++)
		{
			ctable[i] = (int)(i-((Math.abs(128-i))*(255*dc)/255));
		}
		int width  = bi.getWidth();
		int height = bi.getHeight();
        WritableRaster raster = bi.getRaster();
        int arraySize = width*height;
		// Pooled array, handed back to Closet after the pixels are written.
		int savePixels[] = Closet.getIntArray(arraySize);
		// The unpacking below takes each element as one packed ARGB int, as an int-packed raster
		// delivers.
		raster.getDataElements(0, 0, width, height, savePixels);
		for (int i=0;i<savePixels.length;i++) {
			int pixel = savePixels[i];

			int a = (pixel>>24)&0xFF;
			int r = (pixel>>16)&0xFF;
			int g = (pixel>>8)&0xFF;
			int b = (pixel>>0)&0xFF;
			float[] hsl = PixelUtils.RGBtoHSB(r,g,b);
			float nhue = hsl[0];
			float nsat = hsl[1];
			float nbri = hsl[2]+(255*db);
			nbri = PixelUtils.clamp(nbri, 0, 255);
			int[] newColor = PixelUtils.HSBtoRGB(nhue,nsat,nbri);
			int nr=newColor[0];
			int ng=newColor[1];
			int nb=newColor[2];
			r = PixelUtils.clamp(ctable[nr],0,255);
			g = PixelUtils.clamp(ctable[ng],0,255);
			b = PixelUtils.clamp(ctable[nb],0,255);
			int rgb = (a<<24)|(r<<16)|(g<<8)|(b<<0);
			savePixels[i] = rgb;
		}
		raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), savePixels);
		Closet.putIntArray(savePixels);
    }
	
	public Object clone() throws CloneNotSupportedException {
		return new BrightnessContrast(brightness, contrast);
	}

	/**
	 * Writes name, brightness and contrast as space-separated key=value pairs.
	 */
	public String toString()
	{
		return (new StringBuffer("name="))
		.append(getName()).append(" brightness=").append(brightness)
		.append(" contrast=").append(contrast).toString();
	}
	
	/**
	 * Expects the keys brightness and contrast. A malformed number is ignored, but brightness may
	 * already be set when contrast fails. A missing key keeps its current value.
	 */
	public void fromString(String string)
	{
		try {
		Hashtable hash = MiscIO.readTable(string);
		if (hash.get("brightness") != null) brightness = Float.parseFloat((String)hash.get("brightness"));
		if (hash.get("contrast") != null) contrast = Float.parseFloat((String)hash.get("contrast"));
		} catch (NumberFormatException e) {	}
	}
	
}
