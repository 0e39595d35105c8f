/*
 * Fills rasters with an angular (sweep) gradient around the centre of the given bounds. The
 * constructor builds one colour table that spans a full turn, and can build a second short table
 * that blends across the seam where the last colour meets the first. getRaster reuses a single
 * working raster and calls fillRasterDisc. fillRasterDisc maps each device pixel back to user
 * space and finds its angle from the centre using two arctangent lookup tables. It then offsets
 * that angle by initialAngle and turns it into an index into the colour table. dispose hands the
 * raster's int array to Closet.
 */
package com.t4l.awt;

import com.t4l.Closet;

import java.awt.Color;
import java.awt.PaintContext;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.ColorModel;
import java.awt.image.DataBufferInt;
import java.awt.image.DirectColorModel;
import java.awt.image.Raster;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.WritableRaster;

class AngularGradientPaintContext implements PaintContext {
    /**
     * Holds atan of slopes evenly spaced from 0 to 8 inclusive, so entry i is atan(i*8/255). The
     * |slope| < 8 branch of fillRasterDisc reads from it.
     */
    static float atanLut1[] = new float[256];//8*atanLut1.length = 2048 (n=11)

    static {
        for (int i = 0; i < atanLut1.length; i++) {
            atanLut1[i] = (float) Math.atan(i / (atanLut1.length - 1.0) * 8.0);
        }
    }

    /**
     * Converts a slope in [0, 8) into a fractional table position. For example, slope 2 gives
     * 63.75, which blends entry 63 by 0.25 and entry 64 by 0.75.
     */
    static float atanLut1Multiplier = (atanLut1.length - 1) / 8.0f;

    /**
     * Covers slopes from 8 to 808 in steps of 800/255. fillRasterDisc treats slopes above 808 as
     * PI/2 without a lookup.
     */
    static float atanLut2[] = new float[256];//8*atanLut2.length = 2048 (n=11)

    static {
        for (int i = 0; i < atanLut2.length; i++) {
            atanLut2[i] = (float) Math.atan(i / (atanLut2.length - 1.0) * 800.0 + 8.0);
        }
    }

    /**
     * Scales tSlope - 8 into a position in atanLut2, the same way atanLut1Multiplier does for the
     * first table.
     */
    static float atanLut2Multiplier = (atanLut2.length - 1) / 800f;

    public final static float PI = (float) Math.PI;
    public final static float TWO_PI = (float) (2 * Math.PI);
    public final static float SQRT2 = (float) Math.sqrt(2);

    /**
     * Centre of the bounds in user space; every angle is measured around this point.
     */
    Point2D.Float center;
    /**
     * Inverse of xform, in getMatrix order {m00, m10, m01, m11, m02, m12}.
     */
    double matrix[];
    /**
     * Seam blend table, built only when antialias stays on; index 0 holds the last colour and
     * index 23 the first.
     */
    int antialiasColors[];
    /**
     * Colour table covering 0 to TWO_PI, indexed by scale * theta in fillRasterDisc.
     */
    int gradient[];
    float heightWidthRatio;
    WritableRaster working;
    ColorModel model;
    float initialAngle;
    boolean antialias = false;

    /**
     * c must hold distribution.length + 1 colours, because segment i blends c[i] into c[i + 1].
     * Each distribution value is that segment's relative share of the turn. Throws
     * NoninvertibleTransformException when xform cannot be inverted.
     */
    public AngularGradientPaintContext(Rectangle2D.Float bounds, Color c[], float distribution[],
                                       AffineTransform xform, float initialAngle,
                                       boolean antialias) throws NoninvertibleTransformException {
        // Only the first and last colours are compared because they are the two that meet at the
        // seam.
        if (antialias) {//check to see if we can turn off antialiasing because our colors are all the same
            Color c1 = c[0];
            Color c2 = c[c.length - 1];
            if (Math.abs(c1.getRed() - c2.getRed()) < 10 &&
                    Math.abs(c1.getGreen() - c2.getGreen()) < 10 &&
                    Math.abs(c1.getBlue() - c2.getBlue()) < 10 &&
                    Math.abs(c1.getAlpha() - c2.getAlpha()) < 10) {
                antialias = false;
            }
        }

        this.antialias = antialias;
        int n;
        this.initialAngle = initialAngle;
        center = new Point2D.Float((float) bounds.getCenterX(), (float) bounds.getCenterY());
        matrix = new double[6];
        AffineTransform tInv = xform.createInverse();
        tInv.getMatrix(matrix);
        n = distribution.length;
        // Starts at 1, so Imin is the smallest share but is capped at 1.
        float Imin = 1f;

        for (int i = 0; i < n; i++) {
            Imin = Imin > distribution[i] ? distribution[i] : Imin;
        }

        int transparencyTest = 0xFF000000;
        int gradients[][] = new int[n][];
        int gradientsTot = 1;
        int rgb1 = 0, rgb2 = 0;

        for (int i = 0; i < n; i++) {
            // The smallest share gets 512 entries and the others scale with it. For example, {0.5,
            // 0.25, 0.25} gives 1024, 512 and 512 entries; with the extra end slot that makes
            // 2049.
            int nGradients = (int) ((distribution[i] / Imin) * 16 * 32);
            gradientsTot += nGradients;
            gradients[i] = new int[nGradients];
            float stepSize = 1f / nGradients;
            rgb1 = c[i].getRGB();
            rgb2 = c[i + 1].getRGB();
            int a1 = ((rgb1 >> 24) & 0xff);
            int r1 = ((rgb1 >> 16) & 0xff);
            int g1 = ((rgb1 >> 8) & 0xff);
            int b1 = (rgb1 & 0xff);
            int da = ((rgb2 >> 24) & 0xff) - a1;
            int dr = ((rgb2 >> 16) & 0xff) - r1;
            int dg = ((rgb2 >> 8) & 0xff) - g1;
            int db = (rgb2 & 0xff) - b1;
            // The alpha byte stays 0xff only if every colour seen is fully opaque.
            transparencyTest &= rgb1;
            transparencyTest &= rgb2;
            for (int j = 0; j < nGradients; j++) {
                // Interpolates each channel linearly and truncates it. j stops before nGradients,
                // so a segment's end colour only appears as the start of the next segment.
                int rgb = (((int) (a1 + j * da * stepSize)) << 24) | (((int) (r1 + j * dr * stepSize)) << 16) |
                        (((int) (g1 + j * dg * stepSize)) << 8) | ((int) (b1 + j * db * stepSize));
                gradients[i][j] = rgb;
            }
        }

        gradient = new int[gradientsTot];
        int curOffset = 0;

        for (int i = 0; i < n; i++) {
            System.arraycopy(gradients[i], 0, gradient, curOffset, gradients[i].length);
            curOffset += gradients[i].length;
        }

        // Fills the one extra slot counted by gradientsTot's initial 1 with the final colour.
        gradient[gradient.length - 1] = c[c.length - 1].getRGB();//this rgb is based on offset=1;

        // When every colour is opaque, a 24-bit model with no alpha mask is used; otherwise the
        // default ARGB model.
        if (transparencyTest >>> 24 == 0xff) {
            this.model = xrgbmodel;
        } else {
            this.model = ColorModel.getRGBdefault();
        }

        if (antialias) {
            int color1 = c[c.length - 1].getRGB();
            int color2 = c[0].getRGB();
            antialiasColors = new int[24];
            // Each step rounds its channels with +.5. Storing at length - 1 - z reverses the
            // table, so z = 0 (the first colour) ends up in the last slot.
            for (int z = 0; z < antialiasColors.length; z++) {
                float p = z / (antialiasColors.length - 1f);
                int da = (int) ((1f - p) * ((color2 >> 24) & 0xff) + p * ((color1 >> 24) & 0xff) + .5);
                int dr = (int) ((1f - p) * ((color2 >> 16) & 0xff) + p * ((color1 >> 16) & 0xff) + .5);
                int dg = (int) ((1f - p) * ((color2 >> 8) & 0xff) + p * ((color1 >> 8) & 0xff) + .5);
                int db = (int) ((1f - p) * (color2 & 0xff) + p * (color1 & 0xff) + .5);
                antialiasColors[antialiasColors.length - 1 - z] = (da << 24) + (dr << 16) + (dg << 8) + db;
            }
        }
    }

    /**
     * Returns the working raster's backing array through Closet.putIntArray and drops the raster,
     * so the next getRaster allocates a new one.
     */
    public void dispose() {
        if (working != null) {
            Closet.putIntArray(((DataBufferInt) working.getDataBuffer()).getBankData()[0]);
        }
        working = null;
    }


    public ColorModel getColorModel() {
        return model;
    }

    /**
     * RGB masks with no alpha; getRaster creates its raster through this model when all colours
     * are opaque.
     */
    static ColorModel xrgbmodel = new DirectColorModel(24,
            0x00ff0000, 0x0000ff00, 0x000000ff);

    /**
     * Position and size of the last filled request; -1 means nothing has been filled yet.
     */
    private int lastX = -1;
    private int lastY = -1;
    private int lastW = -1;
    private int lastH = -1;

    /**
     * Sizes of 0 or less are treated as 1. The working raster is replaced only when it is too
     * small, so it can be larger than w by h. A request identical to the previous one returns the
     * raster without refilling it.
     */
    public Raster getRaster(int x, int y, int w, int h) {
        if (w <= 0) w = 1;
        if (h <= 0) h = 1;

        if (working == null || working.getWidth() < w || working.getHeight() < h) {
            working = getColorModel().createCompatibleWritableRaster(w, h);
        } else if (working != null && w == lastW && h == lastH && x == lastX && y == lastY) {
            //the last time we were asked for this, there was no change
            return working;
        }

        lastH = h;
        lastW = w;
        lastX = x;
        lastY = y;

        WritableRaster raster = working;

        DataBufferInt rasterDB = (DataBufferInt) raster.getDataBuffer();
        int pixels[] = rasterDB.getBankData()[0];
        int off = rasterDB.getOffset();
        int scanlineStride = ((SinglePixelPackedSampleModel) raster.getSampleModel()).
                getScanlineStride();
        // Number of ints to skip at the end of each row when the raster is wider than w.
        int adjust = scanlineStride - w;
        fillRasterDisc(pixels, off, adjust, x, y, w, h);
        return raster;
    }

    /**
     * Writes w by h pixels row by row into pixels, starting at off. Each row's start is
     * inverse-mapped once. After that, each pixel steps dX and dY by one device column, finds
     * theta, then writes either a seam blend colour or a gradient entry.
     */
    void fillRasterDisc(int pixels[], int off, int adjust, int x, int y, int w, int h) {
        int rowLimit = x + w;
        int startOff = 0;
        int px = 0;
        float X = 0f, Y = 0f;
        float a00 = (float) matrix[0];
        float a10 = (float) matrix[1];
        float a01 = (float) matrix[2];
        float a11 = (float) matrix[3];
        float a02 = (float) matrix[4];
        float a12 = (float) matrix[5];
        float dX = 0f, dY = 0f;
        float scale = gradient.length / TWO_PI;

        for (int i = 0; i < h; i++) {
            rowLimit = off + w;
            startOff = off;
            // startOff was just set to off, so px is always x, the left edge of the row.
            px = ((x + off) - startOff);
            X = (a00 * px + a01 * (y + i) + a02);
            Y = (a10 * px + a11 * (y + i) + a12);
            // dX and dY run from the pixel to the centre, so a pixel to the right of the centre
            // has dX < 0.
            dX = center.x - X;
            dY = center.y - Y;

            while (off < rowLimit) {
                //1) figure out theta
                float theta;

                // The slope is undefined here, so a fixed angle is chosen from the sign of dY
                // alone.
                if (dX == 0) {
                    //could divide by zero
                    if (dY > 0) {
                        theta = (3f * PI / 2f + (initialAngle));
                    } else {
                        theta = 7.853982f + (initialAngle);
                    }
                } else {
                    float slope = dY / dX;
                    float tSlope = slope > 0 ? slope : -slope;

                    // Both table paths use only |slope|; the sign is restored by the reflection
                    // below.
                    if (tSlope < 8f) {
                        //do lookup and interpolation
                        float extra = tSlope * atanLut1Multiplier;
                        int lutIndex = (int) extra;
                        extra -= lutIndex;
                        theta = (1f - extra) * atanLut1[lutIndex] + extra * atanLut1[lutIndex + 1];
                    } else if (tSlope < 808f) {
                        //do lookup and interpolation
                        float extra = (tSlope - 8) * atanLut2Multiplier;
                        int lutIndex = (int) extra;
                        extra -= lutIndex;
                        theta = (1f - extra) * atanLut2[lutIndex] + extra * atanLut2[lutIndex + 1];
                    } else {
                        theta = PI / 2f;
                    }

                    // A negative slope reflects the angle to TWO_PI - theta, giving the other
                    // quadrant of the same half-plane.
                    if (slope < 0) {
                        theta = TWO_PI - theta;
                    }

                    // Adds PI plus the caller's start angle. When dX < 0 another PI is added,
                    // which moves the angle to the opposite half of the circle.
                    theta = theta + PI + (initialAngle);

                    if (dX < 0) {
                        theta += PI;
                    }
                    //else we're to the right of center
                    //and doesn't require correction
                }

                //theta is a value from 0-TWO_PI
                theta -= ((int) (theta / TWO_PI)) * TWO_PI;
                // off only moves if the antialias branch writes a pixel, so comparing it with
                // oldOffset below tells whether the gradient still has to be used.
                int oldOffset = off;
                if (antialias) {
                    //see if we're on edge
                    float radiusSq = (dX * dX + dY * dY);

                    // The exact centre gets the middle blend entry, index (24 - 1) / 2 = 11.
                    if (radiusSq == 0) {
                        pixels[off++] = antialiasColors[(antialiasColors.length - 1) / 2];
                    } else if (radiusSq * theta * theta < 2) {
                        float radius;//sqrtBySeries

                        // The starting guess is 2r² / (|dX| + |dY|), which is exact on the 45
                        // degree diagonals.
                        if (dX > 0 && dY > 0) {
                            radius = 2f * radiusSq / (dX + dY);//start at a slope of 45 deg
                        } else if (dX > 0) {
                            radius = 2f * radiusSq / (dX - dY);//start at a slope of 45 deg
                        } else if (dY > 0) {
                            radius = 2f * radiusSq / (-dX + dY);//start at a slope of 45 deg
                        } else {
                            radius = 2f * radiusSq / (-dX - dY);//start at a slope of 45 deg
                        }

                        // Each step is a Newton iteration, r -= (r² - radiusSq) / 2r, converging
                        // on sqrt(radiusSq); 19 steps are applied.
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);
                        radius -= (radius * radius - radiusSq) / (2 * radius);

                        // dTheta is the angle that a distance of sqrt(2) spans at this radius.
                        // theta2 steps back by that angle and is wrapped into [0, TWO_PI).
                        float dTheta = SQRT2 / radius;
                        float theta2 = theta - dTheta;

                        if (theta2 < 0) {
                            theta2 = -theta2;
                            theta2 -= ((int) (theta2 / TWO_PI)) * TWO_PI;
                            theta2 = -theta2 + TWO_PI;
                        }

                        theta2 -= ((int) (theta2 / TWO_PI)) * TWO_PI;

                        if (theta2 > theta) {
                            // When theta2 wrapped once, the denominator equals dTheta, so the
                            // index is 24 * theta / dTheta. For example, theta at half of dTheta
                            // gives 12. Pixels whose theta2 did not wrap fall through to the
                            // gradient.
                            int colorIndex = (int) ((antialiasColors.length * theta) / ((theta) + (TWO_PI - theta2)));

                            if (colorIndex < 0) {
                                colorIndex = 0;
                            }

                            if (colorIndex >= antialiasColors.length) {
                                colorIndex = antialiasColors.length - 1;
                            }

                            pixels[off++] = antialiasColors[colorIndex];
                        }
                    }
                }

                if (oldOffset == off) {
                    // For example, with 2049 entries and theta = PI the index is 1024. The clamps
                    // cover theta reaching TWO_PI through float rounding and theta left negative
                    // when a negative initialAngle survives the truncating wrap.
                    int colorIndex = (int) (scale * theta);

                    if (colorIndex >= gradient.length) {
                        colorIndex = gradient.length - 1;
                    }

                    if (colorIndex < 0) {
                        colorIndex = 0;
                    }

                    pixels[off++] = gradient[colorIndex];
                }

                // Moving one device column right moves the user-space point by (a00, a10), so its
                // offset from the centre shrinks by the same amount.
                dX -= a00;
                dY -= a10;
            }

            // Skips the raster's extra samples beyond w so off lands on the start of the next row.
            off += adjust;
        }
    }
}
