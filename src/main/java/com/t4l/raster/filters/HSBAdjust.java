/*
 * Shifts the hue, saturation and brightness of every pixel by offsets scaled from three float
 * settings, and keeps each pixel's alpha. filter unpacks each ARGB int and converts it through
 * PixelUtils. It adds the offsets on the 0..255 scale that its clamps enforce, wraps or clamps the
 * results, and packs them back. toString and fromString carry the settings under the keys hue,
 * saturation and brightness.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;
import com.t4l.io.MiscIO;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class HSBAdjust extends ImageFilter {

	public static float DEFAULT_HUE = 0.5f;
	public static float DEFAULT_SAT = 0.5f;
	public static float DEFAULT_BRI = 0.5f;
	float hue;
	float sat;
	float bri;

	public String getName() {
		return "fxHSB";
	}
	
	public HSBAdjust() {
		this(DEFAULT_HUE, DEFAULT_SAT, DEFAULT_BRI);
	}
	
	public HSBAdjust(float hue, float sat, float bri) {
		this.hue = hue;
		this.sat = sat;
		this.bri = bri;
	}

	public float getBri() {
		return bri;
	}

	public void setBri(float bri) {
		this.bri = bri;
	}

	public float getHue() {
		return hue;
	}

	public void setHue(float hue) {
		this.hue = hue;
	}

	public float getSat() {
		return sat;
	}

	public void setSat(float sat) {
		this.sat = sat;
	}

	/**
	 * Filters only the preview and returns true; bi, rect and the magnification are ignored.
	 */
	public boolean previewFilter(
		BufferedImage bi,
		BufferedImage preview,
		Rectangle2D rect,
		double maginification) {
		
		filter(preview);
		return true;
	}

	public void filter(BufferedImage bi) {

		int width = bi.getWidth();
		int height = bi.getHeight();

		// get the pixel data
		WritableRaster raster = bi.getRaster();
        int arraySize = width*height;
        int[] pixels = Closet.getIntArray(arraySize);
        raster.getDataElements( 0, 0, width, height, pixels );

        //go throu each pixel and change the hue, risks
    	//rounding error and loss of info when converting
        //from int to float to int
		for (int i=0; i<pixels.length; i++) {
		
			int pixel = pixels[i];
			int alpha = (pixel >> 24) & 0xff;
			int r = (pixel >> 16) & 0xff;
			int g = (pixel >> 8) & 0xff;
			int b = (pixel >> 0) & 0xff;

			float[] hsl = PixelUtils.RGBtoHSB(r, g, b);
			
			// A setting of 1 moves hue by 127.5, half the scale, and moves saturation and
			// brightness by 255; the defaults add 63.75 and 127.5.
			float nhue = hsl[0] + (hue*127.5f);
			float nsat = hsl[1] + (sat*255.0f);
			float nbri = hsl[2] + (bri*255.0f);
			
			// One wrap brings hue back into range, for example 220 plus 63.75 is 283.75, which
			// wraps to 28.75; the clamps after it catch anything beyond one turn.
			if (nhue > 255.0f)
				nhue -= 255.0f;
			if (nhue < 0.0f)
				nhue += 255.0f;
			if (nhue > 255.0f)
				nhue = 255.0f;
			if (nhue < 0.0f)
				nhue = 0.0f;
			if (nsat > 255.0f)
				nsat = 255.0f;
			if (nsat < 0.0f)
				nsat = 0.0f;
			if (nbri > 255.0f)
				nbri = 255.0f;
			if (nbri < 0.0f)
				nbri = 0.0f;

			
			int[] newColor = PixelUtils.HSBtoRGB(nhue, nsat, nbri);
			int nr = newColor[0];
			int ng = newColor[1];
			int nb = newColor[2];

			pixels[i] = (alpha<<24)|(nr<<16)|(ng<<8)|(nb<<0);
		}

		raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), pixels);
		Closet.putIntArray(pixels);
	}

	public Object clone() throws CloneNotSupportedException {		
		return new HSBAdjust(hue, sat, bri);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(getName()).append(" hue=").append(hue).append(" saturation=").append(sat).append(" brightness=").append(bri);
		return sb.toString();
	}
	
	public void fromString(String string) {
		try
		{
			Hashtable hash = MiscIO.readTable(string);
			// A missing key leaves its field as it was. A value that fails to parse ends the
			// method: fields parsed before it keep their new values and later ones stay unchanged.
			if (hash.get("hue") != null) hue = Float.parseFloat((String)hash.get("hue"));
			if (hash.get("saturation") != null) sat = Float.parseFloat((String)hash.get("saturation"));
			if (hash.get("brightness") != null) bri = Float.parseFloat((String)hash.get("brightness"));
		}
		catch(NumberFormatException nfne){}
		
	}
}
