/*
 * Shifts the hue and saturation of every pixel, then lightens or darkens it by adding one offset
 * to all three RGB channels, and keeps alpha. Brightness from the conversion goes back unchanged,
 * so lightness acts only after converting back to RGB. toString and fromString carry the settings
 * under the keys hue, saturation and lightness.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;
import com.t4l.io.MiscIO;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.util.Hashtable;

public class HSLAdjust extends ImageFilter {

	public static float DEFAULT_HUE = 0.5f;
	public static float DEFAULT_SAT = 0.5f;
	public static float DEFAULT_LIG = 0.5f;
	float hue;
	float sat;
	float lig;

	public String getName() {
		return "fxHSL";
	}
	
	public HSLAdjust() {
		this(DEFAULT_HUE, DEFAULT_SAT, DEFAULT_LIG);
	}
	
	public HSLAdjust(float hue, float sat, float lig) {
		this.hue = hue;
		this.sat = sat;
		this.lig = lig;
	}

	public float getLig() {
		return lig;
	}

	public void setLig(float lig) {
		this.lig = lig;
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

	public boolean previewFilter(
		BufferedImage bi,
		BufferedImage preview,
		Rectangle2D rect,
		double maginification) {
		
		// Only the preview is filtered; bi, rect and the magnification are ignored.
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
			
			// A setting of 1 moves hue by 127.5, half of the 0..255 scale, and moves saturation by
			// 255.
			float nhue = hsl[0] + (hue*127.5f);
			float nsat = hsl[1] + (sat*255.0f);
			
			// One wrap handles a shift of up to one turn; the clamp covers anything further.
			if (nhue > 255.0f)
				nhue -= 255.0f;
			if (nhue < 0.0f)
				nhue += 255.0f;
			nhue = PixelUtils.clamp(nhue, 0.0f, 255.0f);
			nsat = PixelUtils.clamp(nsat, 0.0f, 255.0f);

			
			int[] newColor = PixelUtils.HSBtoRGB(nhue, nsat, hsl[2]);
			// Adds lig*255 before truncating: with lig 0.5, a channel of 100 becomes 227 and one
			// of 200 becomes 327, which is clamped to 255 below; a negative lig darkens and is
			// clamped at 0.
			int nr = (int) (newColor[0]+(lig*255.0f));
			int ng = (int) (newColor[1]+(lig*255.0f));
			int nb = (int) (newColor[2]+(lig*255.0f));

			nr = PixelUtils.clamp(nr, 0, 255);
			ng = PixelUtils.clamp(ng, 0, 255);
			nb = PixelUtils.clamp(nb, 0, 255);

			pixels[i] = (alpha<<24)|(nr<<16)|(ng<<8)|(nb<<0);
		}

		raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), pixels);
		Closet.putIntArray(pixels);
	}

	public Object clone() throws CloneNotSupportedException {		
		return new HSLAdjust(hue, sat, lig);
	}
	
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("name=").append(getName()).append(" hue=").append(hue).append(" saturation=").append(sat).append(" lightness=").append(lig);
		return sb.toString();
	}
	
	public void fromString(String string) {
		try
		{
			Hashtable hash = MiscIO.readTable(string);
			// A missing key leaves its field as it was; an unparseable value stops the method, so
			// later keys stay unchanged.
			if (hash.get("hue") != null) hue = Float.parseFloat((String)hash.get("hue"));
			if (hash.get("saturation") != null) sat = Float.parseFloat((String)hash.get("saturation"));
			if (hash.get("lightness") != null) lig = Float.parseFloat((String)hash.get("lightness"));
		}
		catch(NumberFormatException nfne){}
	}
}
