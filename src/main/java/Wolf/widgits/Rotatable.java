/*
 * Exposes a rotation angle and the unrotated width and height.
 */
package Wolf.widgits;

public interface Rotatable {

    public double getAngle();

    public int getHeight0();

    public int getWidth0();

    }
