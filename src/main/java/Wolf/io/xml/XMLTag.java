/*
 * Stores one parsed element: its upper-cased name, its attributes and child tags in insertion
 * order, and its text. Name lookups scan in order and return the first match.
 */
package Wolf.io.xml;

import java.util.Vector;

/**
 * <b>Purpose</b>:<br>
 *
 * Simple storage of an XML tag.
 *
 */

public class XMLTag {

  private String name;
  private Vector attributes = new Vector(), tags = new Vector();
  private String value;

  public XMLTag(String name)
  {
    // a missing tag name is kept as null
    this.name = name == null ? null : name.toUpperCase();
  }
  public void addAttribute (XMLAttribute attr) {
    attributes.addElement(attr);
  }
  public void addTag (XMLTag tag) {
    tags.addElement(tag);
  }
  public void addValue (String value) {
    // Text pieces are joined with single spaces, so "a" then "b" gives "a b".
    if (this.value!=null) this.value += " "+value;
    else this.value=value;
  }
  public String getName ()
  {
    return(name);
  }
  public XMLAttribute getAttribute (int index)
  {
    // Vector.elementAt throws ArrayIndexOutOfBoundsException for an index outside 0 to count minus
    // 1.
    return ((XMLAttribute)attributes.elementAt(index));
  }
  public XMLAttribute getAttribute (String name)
  {
    XMLAttribute attr;
    for (int i=0; i<attributes.size(); i++) {
      attr = (XMLAttribute)attributes.elementAt(i);
      // case-sensitive comparison
      if (name.equals(attr.getName())) return attr;
    }
    return null;
  }
  public int getAttributeCount ()
  {
    return attributes.size();
  }
  public XMLTag getTag (int index)
  {
    return ((XMLTag)tags.elementAt(index));
  }
  public XMLTag getTag (String name) {
    XMLTag tag;

    for (int t=0; t<tags.size(); t++) {
      tag = (XMLTag)tags.elementAt(t);
      // Child names are stored upper-cased, so the lookup name must be upper case to match.
      // Children with no name are skipped.
      if (tag.getName()!=null && tag.getName().equals(name))
        return tag;
    }
    return null;
  }
  public int getTagCount ()
  {
    return tags.size();
  }
  public String getValue () {
    return value;
  }
}
