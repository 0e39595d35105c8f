package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * This filter creates the effect of swirling the target image around the
 * specified center point.
 *
 * <p>
 * The center point, amount of warp and diameter are all variables of this
 * filter.
 *
 *
 */
public class Swirl extends ImageFilter {
    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_TARGETLOCX = 0.5f;

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_TARGETLOCY = 0.5f;

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_DIAMETER = 0.5f;

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_ANGLE = 0.75f;

    /**
     * user defined application of the filter.
     */
    float locx;

    /**
     * user defined application of the filter.
     */
    float locy;

    /**
     * user defined application of the filter.
     */
    float diameter;

    /**
     * user defined application of the filter.
     */
    float angle;

    /**
     * Get the String uniquely identifying this Object.
     *
     * @return value of name.
     */
    public String getName() {
        return  "fxSwirl";
    }

    /**
     * Constructor default constructor establishes default filter settings.
     */
    public Swirl() {
        this(DEFAULT_TARGETLOCX, DEFAULT_TARGETLOCY, DEFAULT_DIAMETER, DEFAULT_ANGLE);
    }

    /**
     * Constructor allows creation of a Swirl Filter with specific settings.
     *
     * @param locx location in x where to swirl around.
     * @param locy location in y where to swirl around.
     * @param diameter diameter of the swirl.
     * @param angle differential angle as a fraction of a full turn, 0.5 means
     * no rotation.
     */
    public Swirl(float locx, float locy, float diameter, float angle) {
        this.locx = locx;
        this.locy = locy;
        this.diameter = diameter;
        this.angle = angle;
    }




    /**
     * Get the value of angle.
     *
     * @return value of angle.
     */
    public float getAngle() {
        return  angle;
    }

    /**
     * Set the value of angle.
     *
     * @param angle value of angle.
     */
    public void setAngle(float angle) {
        this.angle = angle;
    }

    /**
     * Get the value of diameter.
     *
     * @return value of diameter.
     */
    public float getDiameter() {
        return  diameter;
    }

    /**
     * Set the value of diameter.
     *
     * @param diameter value of diameter.
     */
    public void setDiameter(float diameter) {
        this.diameter = diameter;
    }

    /**
     * Get the value of the location X.
     *
     * @return value of locx.
     */
    public float getLocx() {
        return  locx;
    }

    /**
     * Set the value of the location X.
     *
     * @param locx value of the location X.
     */
    public void setLocx(float locx) {
        this.locx = locx;
    }

    /**
     * Get the value of the location Y.
     *
     * @return value of the location Y.
     */
    public float getLocy() {
        return  locy;
    }

    /**
     * Set the value of the location Y.
     *
     * @param locy value of the location Y.
     */
    public void setLocy(float locy) {
        this.locy = locy;
    }

    /**
     * Filter the image according to the criteria specified.
     *
     * @param bi the image to filter.
     */
    public void filter(BufferedImage bi) {
        int width = bi.getWidth();
        int height = bi.getHeight();
        // locx and locy are fractions of width and height. The default 0.5 on a 640x480 image
        // gives the center (320, 240).
        Point targetLoc = new Point((int) (width * locx), (int) (height * locy));
        // The diameter is a fraction of the shorter side. A value of 0.5 on 640x480 gives 240
        // pixels.
        float fdiameter = Math.min(width, height) * diameter;
        // A fraction of a full turn, offset so that 0.5 means no rotation. The default 0.75 gives
        // -(0.25 * 2π), a quarter turn.
        float fangle = -(float) ((angle - 0.5f) * Math.PI * 2);
        WritableRaster raster = bi.getRaster();
        int[] savePixels;
        int arraySize = width * height;
        savePixels = Closet.getIntArray(arraySize);
        raster.getDataElements(0, 0, width, height, savePixels);
        int[] pixels;
        // Source pixels are read from this untouched copy, so already-swirled pixels are never
        // sampled again.
        pixels = Closet.getIntArray(savePixels.length);
        System.arraycopy(savePixels, 0, pixels, 0, savePixels.length);
        float distance;
        float radius;
        float radius2;
        float theta;
        float a;
        float[] rgb = new float[2];

        float circum = fdiameter / 2;

        // Only the circle's bounding square is visited, clamped to the image edges below.
        int startx = (int) (targetLoc.x - circum);
        int starty = (int) (targetLoc.y - circum);
        int endx = (int) (startx + fdiameter);
        int endy = (int) (starty + fdiameter);

        if (startx < 0) {
            startx = 0;
        }

        if (starty < 0) {
            starty = 0;
        }

        if (endx > width) {
            endx = width;
        }

        if (endy > height) {
            endy = height;
        }

        int px;
        int index;
        int nx;
        int ny;

        radius = fdiameter * 0.5f;
        radius2 = (float) Math.pow(radius, 2.0);

        for (int py = starty; py < endy; py++) {
            for (px = startx; px < endx; px++) {
                distance = (float) (Math.pow(px - targetLoc.x, 2) + Math.pow(py - targetLoc.y, 2));

                // Points outside the circle map to themselves.
                if (distance > radius2) {
                    nx = px;
                    ny = py;
                } else {
                    distance = (float) Math.sqrt(distance);
                    a = (float) Math.atan2(py - targetLoc.y, px - targetLoc.x);
                    // Rotation falls linearly from fangle at the center to zero at the rim, so the
                    // edge meets the unswirled surroundings. At half the radius the rotation is
                    // half of fangle.
                    theta = a + fangle * (radius - distance) / radius;
                    nx = (int) (targetLoc.x + distance * (float) Math.cos(theta));
                    ny = (int) (targetLoc.y + distance * (float) Math.sin(theta));
                }

                // The flat index is clamped into the array, so a source point just outside the
                // image cannot throw.
                index = (ny * width) + nx;

                if (index < 0) {
                    index = 0;
                }

                if (index >= pixels.length) {
                    index = (pixels.length - 1);
                }

                savePixels[(py * width) + px] = pixels[index];
            }
        }

        // The whole raster is written back even though only the square changed.
        raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), savePixels);
        Closet.putIntArray(savePixels);
        Closet.putIntArray(pixels);
    }

    /**
     * Return an instance of a Swirl filter with the same preset values.
     *
     * @return an instance of a Swirl filter with the same preset values.
     */
    public Object clone() throws CloneNotSupportedException {
        Swirl clonee = new Swirl(locx, locy, diameter, angle);

        return  clonee;
    }
}
