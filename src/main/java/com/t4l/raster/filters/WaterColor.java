package com.t4l.raster.filters;

import com.t4l.io.MiscIO;

import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.Hashtable;

/**
 * Create the effect of a painting utilizing a water color theme.
 *
 * <p>
 * This filter chains together Scatter followed by Blur and Sharpen using
 * themes more suitable for a water color painting.
 *
 *
 */
public class WaterColor extends ImageFilter {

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
     * Scatter stage of the chain, created on first use.
     */
    transient Scatter scatter;

    /**
     * Blur stage of the chain, created on first use.
     */
    transient Blur blur;

    /**
     * Sharpen stage of the chain, created on first use.
     */
    transient Sharpen sharpen;

    /**
     * Get the String uniquely identifying this Object.
     *
     * @return value of name.
     */
    public String getName() {
        return  "fxWaterColor";
    }

    /**
     * Constructor default constructor establishes default filter settings.
     */
    public WaterColor() {
        this(DEFAULT_AMOUNT);
    }

    /**
     * Constructor allows creation of a WaterColor Filter with specific settings.
     *
     * @param amount is the amount of scattering.
     */
    public WaterColor(float amount) {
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
     * Set the value of amount.
     *
     * @param amount value of amount.
     */
    public void setAmount(float amount) {
        this.amount = amount;
    }

    /**
     * @param bi the data.
     * @param preview the image to filter
     * @param rect
     * @param maginification 1.0 means 1:1.
     * @return true if the data was filtered, false otherwise.
     */
    public boolean previewFilter(BufferedImage bi, BufferedImage preview, Rectangle2D rect, double maginification) {
        filter(preview);

        return  true;
    }

    /**
     * Filter the image according to the criteria specified.
     *
     * @param bi the image to filter.
     */
    public void filter(BufferedImage bi) {
        // The stages are created on first use and reused. Being transient, they are rebuilt here
        // after deserialization.
        if (scatter == null) {
            scatter = new Scatter();
        }

        // Only Scatter uses amount. Blur and Sharpen always run at fixed strengths.
        scatter.setAmount(amount);
        // The order matters: each stage works in place on bi, starting from the previous stage's
        // result.
        scatter.filter(bi);

        if (blur == null) {
            blur = new Blur();
        }

        blur.setAmount(0.1f);
        blur.filter(bi);

        if (sharpen == null) {
            sharpen = new Sharpen();
        }

        sharpen.setAmount(0.05f);
        sharpen.filter(bi);
    }

    /**
     * Return an instance of a WaterColor with the same preset values.
     *
     * @return an instance of a WaterColor with the same preset values.
     */
    public Object clone() throws CloneNotSupportedException {
        // Only amount is copied. The clone creates its own stages on first filter.
        WaterColor clonee = new WaterColor(amount);

        return  clonee;
    }

    /**
     * Produce a String legible rendition of this Object.
     *
     * @return a String legible rendition of this Object.
     */
    public String toString() {
        // Produces "name=fxWaterColor amount=0.5" for the default settings. fromString reads the
        // "amount" key.
        return  new StringBuffer("name=")
		        .append(getName())
		        .append(" amount=")
		        .append(amount)
		        .toString();
    }

    /**
     * Initialize an Object by restoring it from a String.
     *
     * @param string a String containing enough information to define an
     * Object.
     */
    public void fromString(String string) {

        try {
            Hashtable hash = MiscIO.readTable(string);
            // A value that does not parse as a float leaves the current amount unchanged.
            String value = (String) hash.get("amount");
            if (value != null) {
                amount = Float.parseFloat(value);
            }
        } catch (NumberFormatException e) {
            // keep the current amount
        }
    }
}
