package com.t4l.raster.filters;

import com.t4l.Closet;
import com.t4l.image.ImageUtilities;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.WritableRaster;
import java.net.URL;

/**
 * This filter applies the black ink pattern from a series of bitmaps to the
 * target image using a custom color threshold method to combine the bitmap
 * pixels with the image pixels.
 *
 * <p>
 * Bitmaps in either grayscale or color format may be combined with the image.
 *
 * <p>
 * Color may be preserved from the original image. In that case the bitmap will
 * be used as a positive mask for the original image's pixels.
 *
 */
public class Stipple extends ImageFilter {
    /**
     * Any value other than PATTERN_SCRIBBLE or PATTERN_CROSSHASH selects the stipple tiles in
     * filter().
     */
    public static int PATTERN_STIPPLE = 0;
    public static int PATTERN_SCRIBBLE = 1;
    public static int PATTERN_CROSSHASH = 2;

    /**
     * Each pattern array must hold at least four names. Index 0 serves the lightest band that gets
     * ink (gray 151 to 200) and index 3 the darkest (gray 50 and below).
     */
    private String stipplePatterns[] = {
		    "stipple1.png",
		    "stipple2.png",
		    "stipple3.png",
		    "stipple4.png"
    };

    private String scribblePatterns[] = {
		    "scribble1.png",
		    "scribble2.png",
		    "scribble3.png",
		    "scribble4.png"
    };
    private String crosshashPatterns[] = {
		    "crosshash1.png",
		    "crosshash2.png",
		    "crosshash3.png",
		    "crosshash4.png"
    };

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    static int DEFAULT_PATTERN = PATTERN_STIPPLE;

    /**
     * This is the default application of the filter. This value is used when no
     * parameters are specified in the constructor.
     */
    static boolean DEFAULT_PRESERVECOLOR = false;

    /**
     * user defined application of the filter.
     */
    int pattern;

    /**
     * user defined application of the filter.
     */
    boolean preservecolor;


    /**
     * Get the String uniquely identifying this Object.
     *
     * @return value of name.
     */
    public String getName() {
        return "fxStipple";
    }
    /**
     * Constructor default constructor establishes default filter settings.
     */
    public Stipple() {
        this(DEFAULT_PATTERN, DEFAULT_PRESERVECOLOR);
    }

    /**
     * Constructor allows creation of a Stipple Filter with specific settings.
     *
     * @param pattern is the style of pattern to use
     * @param preservecolor true preserves the original color, false filters the
     * image.
     */
    public Stipple(int pattern, boolean preservecolor) {
        this.pattern = pattern;
        this.preservecolor = preservecolor;
    }


    /**
     * Get the value of pattern.
     *
     * @return value of pattern.
     */
    public int getPattern() {
        return pattern;
    }

    /**
     * Set the value of pattern.
     *
     * @param pattern value of pattern.
     */
    public void setPattern(int pattern) {
        this.pattern = pattern;
    }



    /**
     * Get the value of preservecolor.
     *
     * @return value of preservecolor.
     */
    public boolean isPreservecolor() {
        return preservecolor;
    }

    /**
     * Set the value of preservecolor.
     *
     * @param preservecolor value of preservecolor.
     */
    public void setPreservecolor(boolean preservecolor) {
        this.preservecolor = preservecolor;
    }

    /**
     * Holds the result of the first Class.forName lookup so later calls to filter skip it.
     */
    static Class cachedClass;
    /**
     * Filter the image according to the criteria specified.
     *
     * @param bi the image to filter.
     */
    public void filter(BufferedImage bi) {
        String patterns[];

        if (pattern == PATTERN_SCRIBBLE) {
            patterns = scribblePatterns;
        } else if (pattern == PATTERN_CROSSHASH) {
            patterns = crosshashPatterns;
        } else {
            patterns = stipplePatterns;
        }

        Class c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.t4l.raster.filters.Stipple");
            } catch (ClassNotFoundException e) {
                throw  new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;

        }
        // A relative name, so it resolves against this class's package, under
        // com/t4l/raster/filters/resources/stipples/.
        URL texture =
		        c.getResource(new StringBuffer("resources/stipples/")
                .append(patterns[0])
                .toString());
        BufferedImage tile = ImageUtilities.createBufferedImage(texture);
        // Only the first tile's size is read. The index twidth * ty + tx into tone2 to tone4 needs
        // all four tiles to have these same dimensions.
        int twidth = tile.getWidth();
        int theight = tile.getHeight();
        int[] tone1 = getGrayscale(tile);

        c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.t4l.raster.filters.Stipple");
            } catch (ClassNotFoundException e) {
                throw  new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;

        }
        texture =
		        c.getResource(new StringBuffer("resources/stipples/")
                .append(patterns[1])
                .toString());
        tile = ImageUtilities.createBufferedImage(texture);
        int[] tone2 = getGrayscale(tile);

        c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.t4l.raster.filters.Stipple");
            } catch (ClassNotFoundException e) {
                throw  new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;

        }
        texture =
		        c.getResource(new StringBuffer("resources/stipples/")
                .append(patterns[2])
                .toString());
        tile = ImageUtilities.createBufferedImage(texture);
        int[] tone3 = getGrayscale(tile);

        c = cachedClass;
        if (c == null) {
            try {
                c = Class.forName("com.t4l.raster.filters.Stipple");
            } catch (ClassNotFoundException e) {
                throw  new NoClassDefFoundError(e.getMessage());
            }
            cachedClass = c;

        }
        texture =
		        c.getResource(new StringBuffer("resources/stipples/")
                .append(patterns[3])
                .toString());
        tile = ImageUtilities.createBufferedImage(texture);
        int[] tone4 = getGrayscale(tile);

        int width = bi.getWidth();
        int height = bi.getHeight();

        WritableRaster raster = bi.getRaster();
        int[] savePixels;
        int arraySize = width * height;
        savePixels = Closet.getIntArray(arraySize);
        // The shifts below expect one packed ARGB int per pixel in this array.
        raster.getDataElements(0, 0, width, height, savePixels);

        int tx = 0;
        int ty = 0;

        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int index = (y * width) + x;
                int rgb = savePixels[index];

                int a = (rgb >> 24) & 0xff;
                int r = (rgb >> 16) & 0xff;
                int g = (rgb >> 8) & 0xff;
                int b = (rgb >> 0) & 0xff;

                // Luminance weights. Pure red (255, 0, 0) gives 76, so it draws from tone3. Pure
                // white gives 255 and gets no ink.
                int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);

                // tx is not reset at the end of a row. Each row continues the tile's horizontal
                // phase where the previous row stopped, except when ty wraps.
                if (tx >= twidth) {
                    tx = 0;
                }

                int tval;

                // Bands: above 200 is white, 151 to 200 uses tone1, 101 to 150 tone2, 51 to 100
                // tone3, and 50 or below tone4.
                if (gray > 200) {
                    tval = 255;
                } else if (gray > 150) {
                    tval = tone1[(twidth * ty + tx)];
                } else if (gray > 100) {
                    tval = tone2[(twidth * ty + tx)];
                } else if (gray > 50) {
                    tval = tone3[(twidth * ty + tx)];
                } else {
                    tval = tone4[(twidth * ty + tx)];
                }

                tval &= 0xff;
                tx++;

                // now use the average to get a stipple value
                if (preservecolor) {
                    // use the alpha value to store this
                    tval = 255 - tval;

                    // Alpha becomes the smaller of the original alpha and the inverted tile value.
                    // A pixel that was already more transparent stays that way.
                    if (a < tval) {
                        tval = a;
                    }

                    // Red, green and blue are kept, so the tile acts only as a mask on the
                    // original colors.
                    rgb = (tval << 24)
		                    | (r << 16)
		                    | (g << 8)
		                    | (b << 0);
                } else {
                    // Original alpha is kept. The tile value goes into all three channels, which
                    // gives a gray result.
                    rgb = (a << 24)
		                    | (tval << 16)
		                    | (tval << 8)
		                    | (tval << 0);
                }

                savePixels[index] = rgb;
            }

            ty++;

            // When the tile's height is used up, both counters restart, so the tile begins again
            // at its top-left corner.
            if (ty >= theight) {
                tx = 0;
                ty = 0;
            }
        }

        // Must come before savePixels is returned to Closet, because the array may be handed out
        // again after that.
        raster.setDataElements(0, 0, bi.getWidth(), bi.getHeight(), savePixels);

        // clean up
        Closet.putIntArray(savePixels);
        // The tone arrays came from Closet through getGrayscale, so they are returned here as
        // well.
        Closet.putIntArray(tone1);
        Closet.putIntArray(tone2);
        Closet.putIntArray(tone3);
        Closet.putIntArray(tone4);

        // Composites the masked image over white in an opaque scratch image. Because backup is
        // fully opaque, drawing it back replaces every pixel of bi, and masked areas come out
        // white.
        if (preservecolor) {
            BufferedImage backup = ImageUtilities.checkoutImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2 = backup.createGraphics();
            g2.setColor(Color.white);
            g2.fillRect(0, 0, width, height);
            g2.drawImage(bi, 0, 0, null);
            g2.dispose();
            g2 = bi.createGraphics();
            g2.drawImage(backup, 0, 0, null);
            g2.dispose();
            ImageUtilities.checkinImage(backup);
        }
    }

    /**
     * Returns a Closet array that the caller must hand back with putIntArray. Each entry keeps the
     * source alpha and puts the gray value in all three color channels.
     */
    private int[] getGrayscale(BufferedImage bi) {
        int width = bi.getWidth();
        int height = bi.getHeight();

        WritableRaster raster = bi.getRaster();
        int arraySize = width * height;
        int[] pixels = Closet.getIntArray(arraySize);
        raster.getDataElements(0, 0, width, height, pixels);

        for (int i = 0; i < pixels.length; i++) {
            int rgb = pixels[i];

            int a = (rgb >> 24) & 0xff;
            int r = (rgb >> 16) & 0xff;
            int g = (rgb >> 8) & 0xff;
            int b = (rgb >> 0) & 0xff;

            int gray = (int) (0.3 * r + 0.59 * g + 0.11 * b);
            rgb = (a << 24)
		            | (gray << 16)
		            | (gray << 8)
		            | (gray << 0);
            pixels[i] = rgb;
        }

        return pixels;
    }

    /**
     * Return an instance of a Stipple with the same preset values.
     *
     * @return an instance of a Stipple with the same preset values.
     */
    public Object clone() throws CloneNotSupportedException {
        // Builds a fresh instance with the same settings instead of calling super.clone().
        Stipple clonee = new Stipple(pattern, preservecolor);
        return  clonee;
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

}
