package com.t4l.raster.filters;

import com.t4l.Closet;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;

/**
 * Filter an image by setting each color channel to 0 or 255 depending on
 * whether it exceeds the threshold.
 *
 * <p>
 * This results in a predominantly black or white image when values are set
 * appropriately.
 *
 *
 */
public class Threshold extends ImageFilter {

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    public static float DEFAULT_AMOUNT = 0.5f;

    /**
     * user defined application of the filter.
     */
    float amount;

    /**
     * Constructor default constructor establishes default filter settings.
     */
    public Threshold() {
        this(DEFAULT_AMOUNT);
    }

    /**
     * Constructor allows creation of a Threshold Filter with specific settings.
     *
     * @param amount is the threshold level, from 0 to 1.
     */
    public Threshold(float amount) {
        this.amount = amount;
    }

    /**
     * Get the String uniquely identifying this Object.
     *
     * @return value of name.
     */
    public String getName() {
        return  "fxThreshold";
    }

    /**
     * Set the value of amount.
     *
     * @param amount value of amount.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * Get the value of amount.
     *
     * @return value amount.
     */
    public float getAmount() {
        return  amount;
    }

    /**
     * @param bi the data.
     * @param preview the image to filter
     * @param rect
     * @param maginification 1.0 means 1:1.
     * @return true if the data was filtered, false otherwise.
     */
    public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification) {
        // Ignores bi, rect and magnification and filters the preview in place.
        filter(preview);

        return  true;
    }

    /**
     * Filter the image according to the criteria specified.
     *
     * @param bi the image to filter.
     */
    public void filter(BufferedImage bi) {
        int width = bi.getWidth();
        int height = bi.getHeight();
        WritableRaster raster = bi.getRaster();
        int[] savePixels;
        int arraySize = width * height;
        savePixels = Closet.getIntArray(arraySize);
        raster.getDataElements(0, 0, width, height, savePixels);

        int rgb;
        int a;
        int r;
        int g;
        int b;

        // amount 0.5 gives a step of 127, so a channel value of 128 or more becomes 255. At amount
        // 1, no channel exceeds 255 and all become 0.
        int step = (int) (255.0f * amount);

        for (int i = 0; i < savePixels.length; i++) {
            rgb = savePixels[i];
            a = (rgb >> 24) & 0xff;
            r = (rgb >> 16) & 0xff;
            g = (rgb >> 8) & 0xff;
            b = (rgb >> 0) & 0xff;

            // Each channel is tested on its own, so the output can be any of eight colors, not
            // only black or white.
            if (r > step) {
                r = 0xff;
            } else {
                r = 0x00;
            }

            if (g > step) {
                g = 0xff;
            } else {
                g = 0x00;
            }

            if (b > step) {
                b = 0xff;
            } else {
                b = 0x00;
            }

            // Alpha passes through unchanged.
            rgb = (a << 24)
		            | (r << 16)
		            | (g << 8)
		            | (b << 0);
            savePixels[i] = rgb;
        }

        raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), savePixels);
        Closet.putIntArray(savePixels);
    }

    /**
     * Return an instance of a Threshold with the same preset values.
     *
     * @return an instance of a Threshold with the same preset values.
     */
    public Object clone() throws CloneNotSupportedException {
        Threshold clonee = new Threshold(amount);

        return  clonee;
    }


}
