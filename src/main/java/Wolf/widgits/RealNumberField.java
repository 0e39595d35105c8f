/*
 * A text field that holds a real number, formatting it and parsing typed text with a US-locale
 * number format. Its document model checks each insertion by parsing the text it would produce and
 * beeps instead of inserting when that text is not a number or lies outside the min/max range.
 * Value-change listeners hear about every document edit through one document listener, which is
 * added when the first listener registers.
 */
package Wolf.widgits;

import Wolf.utils.Session;

import java.awt.Toolkit;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Locale;
import java.util.Vector;

import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

public class RealNumberField extends JTextField {
  private final static long serialVersionUID = 42L;
  private Toolkit toolkit;
  private NumberFormat doubleFormatter;
  /**
   * The lower bound is -Double.MAX_VALUE rather than Double.MIN_VALUE, because the latter is the
   * smallest positive double and would reject zero and all negative values.
   */
  private double max = Double.MAX_VALUE;
  private double min = -Double.MAX_VALUE;
  private Vector valueChangeListeners;
 
 
  public RealNumberField() {
    this(0, 0);
  }

  public RealNumberField(double value, int columns) {
    super(columns);
    toolkit = Toolkit.getDefaultToolkit();
    // The US locale gives a '.' decimal separator, which matches the leading-'.' handling in
    // parse.
    doubleFormatter = NumberFormat.getNumberInstance(Locale.US);
    doubleFormatter.setParseIntegerOnly(false);
    setValue(value);
  }

  
  public void addValueChangeListener(ChangeListener listener) {
    if (valueChangeListeners == null) {
      valueChangeListeners = new Vector();
      
      // The document listener is added only once, on the first registration, so the Vector stays
      // null, and nothing is notified, until someone subscribes.
      getDocument().addDocumentListener(
        new DocumentListener() {
          public void changedUpdate(DocumentEvent e) {
            notifyValueChangeListeners();
          }
          
          public void insertUpdate(DocumentEvent e) {
            notifyValueChangeListeners();
          }
          
          public void removeUpdate(DocumentEvent e) {
            notifyValueChangeListeners();
          }
        }
      );
    }
    
    valueChangeListeners.addElement(listener);
  }
  
  
  private void notifyValueChangeListeners() {
    if (valueChangeListeners != null) {
      // Each notification recomputes the value, so unparseable text makes getValue beep and the
      // listeners receive 0.
      ChangeEvent event = new ChangeEvent(new Double(getValue()));
      
      for (int i = 0; i < valueChangeListeners.size(); ++i) {
        ChangeListener listener = (ChangeListener) valueChangeListeners.elementAt(i);
        listener.stateChanged(event);
      }
    }
  }
  
  
  public double getValue() {
    double retVal = 0.0;
    
    try {
      String text = getText();
      // Empty text yields 0 without parsing, and a parse failure also falls through to 0.
      if (text.length() > 0) {
        retVal = parse(text).doubleValue();
      }
    } catch (ParseException e) {
      Session.logIgnoredException(e);
      toolkit.beep();
    }
    return retVal;
  }


  /* 
   * Sets the maximum number of fraction digits used when formatting the value.
   */
  public void setMaximumFractionDigits(int maxDigits) {
    doubleFormatter.setMaximumFractionDigits(maxDigits);
  }
  
  
  public void setValue(double value) {
    setText(doubleFormatter.format(value));
  }
  
  
  /**
   * The range is checked only in RealNumberDocument.insertString, so the current text and later
   * deletions are not held to it.
   */
  public void setRange(double min, double max) {
    this.min = min;
    this.max = max;
  }


  @Override
  protected Document createDefaultModel() {
    return new RealNumberDocument(this);
  }


  private Number parse(String string) throws ParseException {
    boolean negative = false;

    if (string == null)
      return new Double(0);

    string = string.trim();
    if (string.length() == 0)
      return new Double(0);

    // A sign is removed and reapplied after parsing, so a lone "-" parses as 0, which lets a user
    // start typing a negative number.
    if (string.charAt(0) == '+')
      string = string.substring(1);
    else if (string.charAt(0) == '-') {
      negative = true;
      string = string.substring(1);
    }
    else if (string.charAt(0) == '.')
      string = '0' + string;

    if (string.length() == 0)
      return new Double(0);

    ParsePosition parsePosition = new ParsePosition(0);
    
    Number value = doubleFormatter.parse(string, parsePosition);

    // A partial parse is rejected: for "12a" the parse stops at index 2, which is less than the
    // length 3, so an exception is thrown.
    if (parsePosition.getIndex() < string.length()) {
      throw new ParseException("Extra characters after number", parsePosition.getIndex());
    }

    if (negative)
      return new Double( -value.doubleValue());
    else
      return value;
  }


  protected static class RealNumberDocument extends PlainDocument {
    private final static long serialVersionUID = 42L;
    final RealNumberField owner;

    protected RealNumberDocument(RealNumberField owner) {
      this.owner = owner;
    }


    @Override
    public void insertString(int offset, String string, AttributeSet attributes) throws BadLocationException {
      // The text that the insertion would produce is assembled and validated before anything
      // changes. For example, typing "5" after "-" with min 0 gives -5, which is below 0, so the
      // field beeps.
      String text = getText(0, getLength());
      String firstHalf = text.substring(0, offset);
      String lastHalf = text.substring(offset, text.length());

      String proposedResult = firstHalf + string + lastHalf;

      try {
        double v = owner.parse(proposedResult).doubleValue();

        if (v < owner.min || v > owner.max) {
          owner.toolkit.beep();
        } else {
          super.insertString(offset, string, attributes);
        }
      } catch (ParseException e) {
        Session.logIgnoredException(e);
        owner.toolkit.beep();
      }
    }
  }
}
