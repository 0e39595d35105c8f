/*
 * Builds a color table laid out as a grid 2 × size entries wide. The first 2 × size rows hold four
 * red/green squares with blue at 0, 0.333, 0.667 and 1.0, and a final row holds a gray ramp.
 * Entries are stored row-major so WolfColorChooser can draw and index them as column + row × 2 ×
 * size.
 */
package Wolf.widgits;

import java.awt.Color;

/** Color grid palette. */
public class WolfColorPalette {
    /**
     * Length 4 × size² + 2 × size; public so the chooser reads it directly.
     */
    public Color palette[];

    /** Constructor.
     * The palette contains four square red/green grids, one for each of four
     *  blue levels, laid out in a 2x2 arrangement, followed by a linear gray
     *  ramp of twice the grid size.
     * @param size Size of the RGB palette per dimension.
     */
    public WolfColorPalette(int size) {
        palette = new Color[size * size * 4 + size * 2];
        float blue = 0;
        int x = 0;
        int y = 0;
        for (int rIndex=0; rIndex<size; rIndex++) {
            // Red and green step evenly from 0 to 1; size 3 gives 0, 0.5 and 1.
            float red = (float)(rIndex / ((double)size - 1.0));
            if (red > 1.0) {
                red = 1;
            }
            for (int gIndex=0; gIndex<size; gIndex++) {
                float green = (float)(gIndex / ((double)size - 1.0));
                if (green > 1.0) {
                    green = 1;
                }
                // Red picks the column and green the row inside the square whose corner is (x, y),
                // in rows 2 × size wide; for size 3, rIndex 1 and gIndex 2 give 0 + 1 + 2 × 6 =
                // 13.
                int index = x + rIndex + (y + gIndex) * size * 2;
                palette[index] = new Color(red, green, blue);
            }
        }
        blue = 0.333f;
        // Top-right square.
        x = size;
        y = 0;
        for (int rIndex=0; rIndex<size; rIndex++) {
            float red = (float)(rIndex / ((double)size - 1.0));
            if (red > 1.0) {
                red = 1;
            }
            for (int gIndex=0; gIndex<size; gIndex++) {
                float green = (float)(gIndex / ((double)size - 1.0));
                if (green > 1.0) {
                    green = 1;
                }
                int index = x + rIndex + (y + gIndex) * size * 2;
                palette[index] = new Color(red, green, blue);
            }
        }
        blue = 0.667f;
        // Bottom-left square, starting at row size.
        x = 0;
        y = size;
        for (int rIndex=0; rIndex<size; rIndex++) {
            float red = (float)(rIndex / ((double)size - 1.0));
            if (red > 1.0) {
                red = 1;
            }
            for (int gIndex=0; gIndex < size; gIndex++) {
                float green = (float)(gIndex / ((double)size - 1.0));
                if (green > 1.0) {
                    green = 1;
                }
                int index = x + rIndex + (y + gIndex) * size * 2;
                palette[index] = new Color(red, green, blue);
            }
        }
        blue = 1.0f;
        // Bottom-right square.
        x = size;
        y = size;
        for (int rIndex=0; rIndex<size; rIndex++) {
            float red = (float)(rIndex / ((double)size - 1.0));
            if (red > 1.0) {
                red = 1;
            }
            for (int gIndex=0; gIndex<size; gIndex++) {
                float green = (float)(gIndex / ((double)size - 1.0));
                if (green > 1.0) {
                    green = 1;
                }
                int index = x + rIndex + (y + gIndex) * size * 2;
                palette[index] = new Color(red, green, blue);
            }
        }
        int index = size * size * 4;
        for (int rIndex=0; rIndex<size*2; rIndex++) {
            // Gray levels (rIndex + 1) / (2 × size + 1) leave out pure black and white; size 4
            // gives 1/9 through 8/9.
            float red = (float)((rIndex + 1) / (size * 2 + 1.0));
            if (red > 1.0) {
                red = 1;
            }
            palette[index + rIndex] = new Color(red, red, red);
        }
    }
}
