package Wolf.widgits;

import java.awt.Color;

/** Class to hold WOLF color definitions. */
public class WolfColor extends Color {
    private static final long serialVersionUID = 42;
    /** Background for buttons. */
    public static final Color buttonBackground = new Color(205, 205, 205);
    /** Dark gray for button frames. */
    public static final Color buttonDarkGray = new Color(102, 102, 102);

    /** Constructor. */
    public WolfColor() {
        // A WolfColor made with no arguments is opaque white. The shared colors are the static
        // fields.
        super(255, 255, 255);
    }
}
