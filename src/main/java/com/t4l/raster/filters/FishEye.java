/*
 * Warps a circle of the image so its middle bulges outward (explode) or squeezes inward (pinch),
 * and leaves pixels outside the circle unchanged. The centre and diameter are fractions of the
 * image size, and curvature sets the strength of the logarithmic warp. filter writes each pixel
 * inside the circle into one array, taking its value from a remapped radial position in an
 * untouched copy, and then writes the array back to the raster.
 */
package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

public class FishEye  extends ImageFilter 
{

	/**
	 * Defaults are fractions: cx of the width, cy of the height, diameter of the smaller side;
	 * filter spreads a curvature of 0..1 over a strength of 1..100.
	 */
	public static float DEFAULT_CX = 0.5f;
	public static float DEFAULT_CY = 0.5f;
	public static float DEFAULT_DIAMETER = 0.5f;
	public static float DEFAULT_CURVATURE = 0.5f;
	public static boolean DEFAULT_INVERSE = false;

    
    float cx;
    float cy;
    float diameter;
    float curvature;
    boolean inverse;
	
	public String getName() {
		if (filterKey == null)
			return "fxExplode";
		else
			return filterKey;
	}
    
	public FishEye() 
	{
		this( DEFAULT_CX, DEFAULT_CY, DEFAULT_DIAMETER, DEFAULT_CURVATURE, DEFAULT_INVERSE);	
	}
	
	// key selects the effect: "fxExplode" or "fxPinch"
	String filterKey = null;
	/**
	 * The field initializer that nulls filterKey runs inside the five-argument constructor called
	 * here, so the assignment after it stays; any key other than the two names throws.
	 */
	public FishEye(String filterKey) 
	{
		this( DEFAULT_CX, DEFAULT_CY, DEFAULT_DIAMETER, DEFAULT_CURVATURE, DEFAULT_INVERSE);
		this.filterKey = filterKey;
		if ("fxExplode".equals(filterKey))
			inverse = false;
		else if ("fxPinch".equals(filterKey))
			inverse = true;
		else 
			throw new IllegalArgumentException("Cannot initialize FishEye Filter with key:"+filterKey);
	}
	
	public FishEye(float cx, float cy, float diameter, float curvature, boolean inverse) 
	{
		this.cx = cx;
		this.cy = cy;
		this.diameter = diameter;
		this.curvature = curvature;
		this.inverse = inverse;

	}

	public float getCurvature() {
		return curvature;
	}

	public void setCurvature(float curvature) {
		this.curvature = curvature;
	}

	public float getCx() {
		return cx;
	}

	public void setCx(float cx) {
		this.cx = cx;
	}

	public float getCy() {
		return cy;
	}

	public void setCy(float cy) {
		this.cy = cy;
	}

	public float getDiameter() {
		return diameter;
	}

	public void setDiameter(float diameter) {
		this.diameter = diameter;
	}

	public boolean isInverse() {
		return inverse;
	}

	public void setInverse(boolean inverse) {
		this.inverse = inverse;
	}

	public void filter(BufferedImage bi) 
	{
        // grab image size and diameter dimension
        int width = bi.getWidth();
        int height = bi.getHeight();
        float centerX = width * cx;
        float centerY = height * cy;
        // Example with the defaults on a 200x100 image: centre (100,50), diameter 50, radius 25,
        // so the loop covers x 75..124 and y 25..74.
        float fdiameter = Math.min(width, height) * diameter;
        // a nice curve
        float ucurvature = (curvature * 99f) + 1;

        // get pixel array
        WritableRaster raster = bi.getRaster();
        int arraySize = width*height;
        int[] savePixels = Closet.getIntArray(arraySize);
        raster.getDataElements( 0, 0, width, height, savePixels );

        // work pixels are locked down since we may have two overlapping bitmaps
        int[] pixels = Closet.getIntArray( savePixels.length);
        // Samples come from this copy, so pixels already written into savePixels are never sampled
        // again.
        System.arraycopy(savePixels, 0, pixels, 0, savePixels.length);

        // working values
        float radius = fdiameter/2;
        int startx = (int)(centerX-radius);
        int starty = (int)(centerY-radius);;
        int endx = (int)(startx + fdiameter);
        int endy = (int)(starty + fdiameter);;

        // check boundries!
        if (startx < 0) startx = 0;
        if (starty < 0) starty = 0;
        if (endx > width) endx = width;
        if (endy > height) endy = height;
        
        // A curvature below about -0.01 makes this zero or negative; forcing it to 1 keeps w
        // positive and the logarithm below defined.
        if (ucurvature <= 0)
        	ucurvature = 1;



        // go through image as polar coords and do "spheric"
        double w   = 0.001 * ucurvature;
        // s makes both mappings send a distance of radius to radius, since exp(radius/s) equals
        // w*radius+1, so the warp meets the circle's edge without a seam. In the example, w is
        // 0.0505 and s is about 30.6.
        double s   = radius / Math.log(w*radius + 1);

        for (int py=starty; py<endy; ++py)
        for (int px=startx; px<endx; ++px)
        {
            float dx = px - centerX;
            float dy = py - centerY;
            float distance = (float)Math.sqrt(dx * dx + dy * dy);
            // The arguments are swapped from atan2(y,x), and sin is paired with x and cos with y
            // below, so the angle still points from the centre to the pixel.
            float angle = (float)Math.atan2(dx, dy);
            if (distance <=radius)
            {
                // Do the pinch or explode
                float ndistance;
                if (!inverse){
                    // Explode: this convex map samples nearer the centre and so magnifies the
                    // middle; in the example a distance of 10 samples about 7.6 out.
                    ndistance = (float)((Math.exp(distance / s) - 1.0) / w );
                } else {
                    ndistance = (float)(s * Math.log(1 + w*distance));
                }
                if (ndistance < 0) ndistance=0;
                
                int nx = (int)(centerX + ndistance * Math.sin(angle));
                int ny = (int)(centerY + ndistance * Math.cos(angle));
                
                // check boundries
                if (nx >= width) nx=width -1;
                if (nx < 0) nx = 0;
                if (ny >= height) ny=height-1;
                if (ny < 0) ny = 0;
                
                savePixels[(py*width)+px]= pixels[(ny * width)+nx];
            }
        }

        
        // get the data and save
        raster.setDataElements( 0, 0, bi.getWidth(), bi.getHeight(), savePixels );
        Closet.putIntArray(savePixels);
        Closet.putIntArray(pixels);
	}

	public Object clone() throws CloneNotSupportedException 
	{
		return null;
	}

}
