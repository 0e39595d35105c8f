/*
 * Reads a palette of color entries from the stream and answers color lookups by index, returning
 * black for any index outside the palette.
 */
package Wolf.io.hyperStudio;

import java.awt.Color;
import java.io.IOException;

public class HSPalette {

    private Color[] palette;

    public HSPalette (HSInputStream stream) throws IOException {
	stream.readMacLong();
	stream.readMacInt();

	// Create the palette...
	int numColors = stream.readMacInt() + 1;
	palette = new Color[numColors];
	for (int i = 0; i < numColors; i++) {
	    stream.skip(2);
	    // Each 16-bit component keeps only its high byte; e.g. 0xABCD gives 0xAB.
	    int r = (stream.readMacInt() >> 8) & 0x00ff;
	    int g = (stream.readMacInt() >> 8) & 0x00ff;
	    int b = (stream.readMacInt() >> 8) & 0x00ff;
	    palette[i] = new Color(r, g, b);
	}
    }

    public Color getColor (int index) {
	if (index >= 0 && index < palette.length)
	    return palette[index];
	return Color.black;
    }

    public int getRGBA (int index) {
	if (index >= 0 && index < palette.length)
	    return palette[index].getRGB();
	return 0xff000000;
    }

    public int size () {
	return palette.length;
    }

}
