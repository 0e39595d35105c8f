/*
 * Holds one name and value pair from parsed markup and turns the raw value text into a color, an
 * integer or a rectangle on request. The color and rectangle readers split the text on commas,
 * keep defaults for parts that are missing, and log bad numbers instead of throwing.
 */
package Wolf.io.xml;

import Wolf.utils.Session;

import java.awt.Color;
import java.awt.Rectangle;

/**
 * <b>Purpose</b>:<br>
 *
 * Simple support for xml attributes.
 *
 */

public class XMLAttribute {

  String name, attr;

  public XMLAttribute(String name, String attr) {
    this.name = name; this.attr = attr;
  }

  public Color colorValueOf () {
    // Each component stays 0 unless parsed. Blue is read only after a second comma, so "5,7" gives
    // (5,0,0).
    int r=0, g=0, b=0;

    try {
      int index1 = attr.indexOf(','), index2;
      if (index1!=-1) {
        r = Integer.parseInt(attr.substring(0,index1));
        index2 = attr.indexOf(',', index1+1);
        if (index2!=-1) {
          g = Integer.parseInt(attr.substring(index1+1,index2));
          b = Integer.parseInt(attr.substring(index2+1));
        }
      }
    } catch (Exception ignore) {
      Session.logIgnoredException(ignore);
    }
    return new Color(r,g,b);
  }

  public int intValueOf () throws NumberFormatException {
    return Integer.parseInt(attr);
  }

  public Rectangle rectangleValueOf () {
    // A parse failure keeps any values read before it. With only two commas, "1,2,3" leaves the
    // far corner at 10,10.
    int x1=0, y1=0, x2=10, y2=10;

    try {
      int index1 = attr.indexOf(','), index2;
      if (index1!=-1) {
        x1 = Integer.parseInt(attr.substring(0,index1));
        index2 = attr.indexOf(',', index1+1);
        if (index2!=-1) {
          y1 = Integer.parseInt(attr.substring(index1+1,index2));
          // Move to the second comma so that the next search finds the third.
          index1 = index2;
          index2 = attr.indexOf(',', index1+1);
          if (index2!=-1) {
            x2 = Integer.parseInt(attr.substring(index1+1,index2));
            y2 = Integer.parseInt(attr.substring(index2+1));
          }
        }
      }
    } catch (Exception ignore) {
      Session.logIgnoredException(ignore);
    }

    // Corners may come in either order, so "8,9,2,3" gives x 2, y 3, width 6, height 6.
    return new Rectangle(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2-x1), Math.abs(y2-y1));
  }
  public String getAttribute() {
    return attr;
  }
  public String getName () {
    return name;
  }
}
