/*
 * Holds one paragraph as a plain string plus a ParagraphElement of attribute runs. It converts
 * that pair to and from Swing styled documents, AttributedStrings and RTF. Insert and delete first
 * edit the string and then ask the element to expand or delete the same range, so attribute
 * offsets stay aligned with the text. Most methods create an empty element lazily when it is null.
 * Serialization writes only the string and the element. After loading, hyperlink attributes can be
 * rewritten: numeric IDs become tree objects, and navigation constants become canvases.
 */
package com.t4l.text;

import com.t4l.awt.MiscAWT;
import com.t4l.html.Links;
import com.t4l.tree.VectorSelectableNode;
import com.t4l.visual.VisualCanvas;
import com.t4l.visual.VisualCanvasGroup;

import java.awt.Paint;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.util.Enumeration;
import java.util.Map;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * A string of text together with the ParagraphElement describing its attributes.
 */
public class Paragraph implements Serializable
{
  public String getText()
  {
    return string;
  }

  protected String string = "";
  protected ParagraphElement element;

  /**
   * The order here must match readObject: string first, then element. The editor kit fields are
   * not written.
   */
  private void writeObject(ObjectOutputStream out)
    throws IOException
  {
    out.writeObject( string );
    out.writeObject( element );
  }

  /**
   * Only the direct children of the element are visited, and each one is cast to BasicElement. A
   * numeric Hyperlink value is replaced by the object that rootNode maps to that ID; if the lookup
   * returns null, the number is kept.
   */
  public void resolveLinkIDs( VectorSelectableNode rootNode )
  {
    Element main = element;

    for (int a=0; a<main.getElementCount(); a++)
    {
      BasicElement e = (BasicElement)main.getElement(a);
      AttributeSet set = e.getAttributes();
      if (!set.isDefined(BasicElement.Hyperlink)) continue;

      if (!(set instanceof MutableAttributeSet)) continue;
      // Values that are no longer numbers are skipped, so a second call leaves links that were
      // already resolved untouched.
      if (!(set.getAttribute( BasicElement.Hyperlink ) instanceof Number))
        continue;

      MutableAttributeSet m = (MutableAttributeSet)set;
      Number number = (Number)m.getAttribute( BasicElement.Hyperlink );
      Object obj = number;
      Object o  = rootNode.getObjectID( number.longValue() );
      if (o!=null) obj = o;
      e.addAttribute( BasicElement.Hyperlink, obj);
    }
  }

  /**
   * Replaces the LINK_NEXT, LINK_PREVIOUS, LINK_FIRST and LINK_LAST constants with the canvas that
   * the group returns, relative to data for next and previous. Any other value is written back
   * unchanged. Once a constant has been replaced it is gone, so a later call cannot resolve it
   * again against a different canvas.
   */
  public void resolveNavigationLinks( VisualCanvasGroup group, VisualCanvas data )
  {
    Element main = element;

    for (int a=0; a<main.getElementCount(); a++)
    {
      BasicElement e = (BasicElement)main.getElement(a);
      AttributeSet set = e.getAttributes();

      if (!set.isDefined( BasicElement.Hyperlink )) continue;

      if (!(set instanceof MutableAttributeSet)) continue;

      MutableAttributeSet m = (MutableAttributeSet)set;
      Object obj = m.getAttribute( BasicElement.Hyperlink );
      if (obj.equals( Links.LINK_NEXT ))
      {
        obj = group.getNextCanvas( data );
      }
      else if (obj.equals( Links.LINK_PREVIOUS))
      {
        obj = group.getPreviousCanvas( data );
      }
      else if (obj.equals( Links.LINK_FIRST))
      {
        obj = group.getFirstCanvas();
      }
      else if (obj.equals( Links.LINK_LAST))
      {
        obj = group.getLastCanvas();
      }
      e.addAttribute( BasicElement.Hyperlink, obj);
    }
  }

  private void readObject( ObjectInputStream in )
    throws IOException, ClassNotFoundException
  {
    // After reading, RTFKit and HTMLKit stay null until save fetches them.
    string = (String)in.readObject();
    element = (ParagraphElement)in.readObject();
  }

  public String toString()
  {
    return new StringBuffer("ParagraphElement[ string: \"").append(string).append("\" attributes=")
      .append(element).append("]").toString();
  }

  /**
   * @param doc document to copy.
   * @throws NullPointerException if the doc is null.
   */
  public Paragraph( Document doc )
  {
    if (doc==null)
    {
      throw new NullPointerException("No document was provided.");
    }
    setDocument( doc );
  }

  /**
   * All the text is copied first. The attributes of every top-level paragraph element are then
   * merged into the one ParagraphElement, and each paragraph's children become BasicElements added
   * in document order. Nothing here removes children already present in element.
   */
  public void setDocument( Document doc )
  {
    if (element==null) element = new ParagraphElement();
    try
    {
      setText(doc.getText(0,doc.getLength()));
    }
    catch (BadLocationException e)
    {
      // A range of 0 to getLength always lies inside the document, so this checked exception is
      // turned into an unchecked one.
      throw new IllegalArgumentException("Somehow a BadLocationException was thrown when I tried to fetch the text from (0,doc.getLength()).");
    }
    Element root = doc.getDefaultRootElement();
    for (int a=0; a<root.getElementCount(); a++)
    {
      // paragraph (the root itself is styled.)
      Element p = root.getElement(a);
      element.addAttributes( p.getAttributes() );

      for (int b=0; b<p.getElementCount(); b++)
      {
        Element youngun = p.getElement(b);
        BasicElement myElement = new BasicElement( youngun );
        element.add( myElement );
      }
    }
  }

  /**
   * Returns a string version of the attribute set.
   */
  public static String toString( AttributeSet s )
  {
    // Builds a string of the form {"name"=value, "name"=value}. The trailing separator is trimmed,
    // so an empty set yields {}.
    String t = "{";

    for (Enumeration e = s.getAttributeNames(); e.hasMoreElements();)
    {
      Object obj = e.nextElement();
      String name = obj.toString();
      t = new StringBuffer(t).append("\"").append(name).append("\"=")
        .append(s.getAttribute( obj )).append(", ").toString();
    }
    if (t.endsWith(", "))
    {
      t = t.substring(0,t.length()-2);
    }
    t = new StringBuffer(t).append("}").toString();
    return t;
  }

  public Paragraph()
  {
    this("");
  }

  /**
   * Walks the string run by run and applies each run's attribute map over that run's range. For
   * example, "ab" in bold followed by "cd" in plain text gives runs [0,2) and [2,4). For an empty
   * string the loop never runs, and element stays null until a later call creates it.
   */
  public Paragraph( AttributedString s )
  {
    String text = MiscAWT.getString( s );
    setText( text );
    AttributedCharacterIterator iterator = s.getIterator();
    int end = iterator.getEndIndex();

    while (iterator.getIndex() < end)
    {
      int endOfRun = iterator.getRunLimit();
      Map map = iterator.getAttributes();
      setAttributes( map, iterator.getIndex(), endOfRun );
      iterator.setIndex( endOfRun );
    }
  }

  public Paragraph( String s )
  {
    setText(s);
    element = new ParagraphElement();
  }

  /**
   * Specifically add a certain set of attributes to the element.
   */
  public void setAttributes( Map attributes, int startOffset, int endOffset )
  {
    if (element==null) element = new ParagraphElement();
    element.setAttributes( attributes, startOffset, endOffset );
  }

  public boolean translate( double dx, double dy )
  {
    if (element==null) element = new ParagraphElement();
    return element.translate( dx, dy );
  }

  public void prepForSVG( Rectangle2D r )
  {
    if (element==null) element = new ParagraphElement();
    element.prepForSVG( r );
  }

  public void restoreFromSVG()
  {
    if (element==null) element = new ParagraphElement();
    element.restoreFromSVG();
  }

  /**
   * <i>removeFloats</i>, if true, signals the function to remove all floats.
   */
  public DefaultStyledDocument createDocument( boolean removeFloats )
  {
    if (element==null) element = new ParagraphElement();
    DefaultStyledDocument d = new DefaultStyledDocument();
    try
    {
      d.insertString(0, string, new SimpleAttributeSet());
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    element.createDocument( d, removeFloats );
    return d;
  }

  public synchronized void setAlignment(int i)
  {
    // Alignment is stored as one Integer attribute on the whole element, not on a character range.
    element.addAttribute( StyleConstants.Alignment, new Integer( i ) );
  }

  public synchronized int getAlignment()
  {
    Object v = element.getAttribute(StyleConstants.Alignment);
    // An unset alignment reads as ALIGN_CENTER, and equals compares paragraphs through this value.
    if (v==null) return StyleConstants.ALIGN_CENTER;
    return ((Integer)v).intValue();
  }

  public synchronized AttributeSet getAttributes( int index )
  {
    if (element==null) element = new ParagraphElement();
    return element.getAttributes( index );
  }

  public int getAttributeCount()
  {
    if (element==null) element = new ParagraphElement();
    return element.getElementCount();
  }

  public Element getElement()
  {
    if (element==null) element = new ParagraphElement();
    return element;
  }

  /**
   * Completely replaces the text with the string.
   */
  public synchronized void setText( String s )
  {
    string = s;
  }

  /**
   * Null elements on both objects, including the other paragraph, are replaced with empty ones
   * before comparing text, element and alignment.
   */
  public boolean equals( Object obj )
  {
    if (!(obj instanceof Paragraph)) return false;
    if (obj==this) return true;
    Paragraph p = (Paragraph)obj;
    if (element==null) element = new ParagraphElement();
    if (p.element==null) p.element = new ParagraphElement();
    if (!p.string.equals( string )) return false;
    if (!p.element.equals( element )) return false;
    if (getAlignment()!=p.getAlignment()) return false;
    return true;
  }

  public Paragraph( Paragraph p )
  {
    string = p.string;
    if (p.element==null) p.element = new ParagraphElement();
    element = new ParagraphElement( p.element );
    // The alignment is written explicitly, so copying a paragraph with no alignment stores
    // ALIGN_CENTER in the copy.
    setAlignment( p.getAlignment() );
  }

  public Object clone()
  {
    // Builds a copy through the copy constructor; Object.clone is not used.
    return new Paragraph( this );
  }

  /**
   * Returns how many characters are defined.
   */
  public synchronized int getLength()
  {
    return string.length();
  }

  /**
   * <p>Allows bulk setting and resetting of attributes over a range.</p>
   */
  public synchronized void setAttributes( int startOffset, int endOffset,
    Paint background, Paint foreground, String fontFamily, float fontSize,
    Boolean bold, Boolean italic, Boolean subscript, Boolean superscript,
    Boolean strikeThrough, Boolean underline,
    AffineTransform transform, Object link )
  {
    if (element==null) element = new ParagraphElement();
    element.setAttributes( startOffset, endOffset, background, foreground,
      fontFamily, fontSize, bold, italic, subscript, superscript,
      strikeThrough, underline, transform, link );
  }

  /**
   * Adds an attribute to the given range of the element.
   */
  public synchronized void addAttribute( Object name, Object value, int startOffset, int endOffset )
  {
    if (element==null) element = new ParagraphElement();
    element.addAttribute( name, value, startOffset, endOffset );
  }

  /**
   * Adds a string inside of the element. This adjusts the characters after the
   * character at "index" to accomodate the new string. Alternatively, you can think
   * of is as the string string.substring(0, index)+s+string.substring(index).
   */
  public synchronized void insert( int index, String s )
  {
    if (element==null) element = new ParagraphElement();
    // Example: insert(2, "XY") on "hello" gives "heXYllo", and expand(2, 2) shifts later attribute
    // offsets by 2. index must lie between 0 and the length, or substring throws.
    string = new StringBuffer(string.substring(0,index)).append(s).append(string.substring(index, string.length())).toString();
    element.expand( index, s.length() );
  }

  /**
   * Inserts a single character at "index".
   */
  public synchronized void insert( int index, char c)
  {
    if (element==null) element = new ParagraphElement();
    string = new StringBuffer(string.substring(0,index)).append(c).append(string.substring(index, string.length())).toString();
    element.expand( index, 1 );
  }

  /**
   * Returns false, after printing the error, if the file could not be written.
   */
  public boolean save( boolean RTFFormat )
  {
    // Writes the whole paragraph as RTF to the fixed path /untitled.rtf, creating the file if
    // needed. The stream is closed in finally; any exception is printed and reported as false.
    if (RTFKit==null) RTFKit = MiscAWT.getRTFEditorKit();
    if (HTMLKit==null) HTMLKit = MiscAWT.getHTMLEditorKit();
    try
    {
      File file = new File("/untitled.rtf");
      file.createNewFile();
      FileOutputStream out = new FileOutputStream( file );
      try
      {
        // Passing false keeps floats in the document that gets written.
        RTFKit.write( out, createDocument(false), 0, string.length() );
      }
      finally
      {
        out.close();
      }
      return true;
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return false;
    }
  }

  /**
   * Deletes the range of characters from <b>start</b> to <b>end</b>.
   */
  public synchronized void delete( int start, int end )
  {
    if (element==null) element = new ParagraphElement();
    // Example: delete(1, 3) on "hello" gives "hlo", and the element removes the same range. The
    // bounds must satisfy 0 <= start <= end <= length.
    string = new StringBuffer(string.substring(0,start)).append(string.substring(end, string.length())).toString();
    element.delete( start, end );
  }

  /**
   * Compile the element into an AttributedString.
   */
  public synchronized AttributedString createAttributedString()
  {
    if (element==null) element = new ParagraphElement();
    return element.createAttributedString( string, -1, -1 );
  }

  /**
   * Compile the element into an AttributedString with a given selection in mind.
   */
  public synchronized AttributedString createAttributedString( int selectionStart, int selectionEnd )
  {
    if (element==null) element = new ParagraphElement();
    return element.createAttributedString( string, selectionStart, selectionEnd );
  }

  RTFEditorKit RTFKit;
  HTMLEditorKit HTMLKit;
}
