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

/** Text field which contains whole integer numbers (US number format). */
public class WholeNumberField extends JTextField {
    private static final long serialVersionUID = 42;
    private Toolkit toolkit;
    private NumberFormat integerFormatter;
    private int max = Integer.MAX_VALUE;
    private int min = Integer.MIN_VALUE;
    private Vector valueChangeListeners;

    /** Constructor.
     * Field defaults to 0 value and 0 columns.
     */
    public WholeNumberField() {
        this(0, 0);
    }

    /** Constructor.
     * @param value Initial value.
     * @param columns Width of the field in columns.
     */
    public WholeNumberField(int value, int columns) {
        super(columns);
        toolkit = Toolkit.getDefaultToolkit();
        // Locale.US fixes the grouping separator whatever the default locale is. Parsing integers
        // only stops at a decimal point.
        integerFormatter = NumberFormat.getNumberInstance(Locale.US);
        integerFormatter.setParseIntegerOnly(true);
        // Formatting adds grouping, so 12345 shows as "12,345".
        setValue(value);
    }

    /** Add a change listener to monitor changes in value.
     * @param listener Listener to notify when the value changes.
     */
    public void addValueChangeListener(ChangeListener listener) {
        if (valueChangeListeners == null) {
            valueChangeListeners = new Vector();
            // The document listener is registered only once, when the first value listener is
            // added.
            getDocument().addDocumentListener(new DocumentListener() {
                @Override
				public void changedUpdate(DocumentEvent e) {
                    notifyValueChangeListeners();
                }
                @Override
				public void insertUpdate(DocumentEvent e) {
                    notifyValueChangeListeners();
                }
                @Override
				public void removeUpdate(DocumentEvent e) {
                    notifyValueChangeListeners();
                }
            });
        }
        valueChangeListeners.addElement(listener);
    }

    /** Notify all the listeners that the value of the field has changed. */
    private void notifyValueChangeListeners() {
        if (valueChangeListeners == null) {
            return;
        }
        int v = getValue();
        // Values outside the range set by setRange are not reported.
        if (v < min || v > max) {
            return;
        }
        // The event source is the Integer value, not this field.
        ChangeEvent event = new ChangeEvent(Integer.valueOf(getValue()));
        for (int i=0; i<valueChangeListeners.size(); i++) {
            ChangeListener listener = (ChangeListener)valueChangeListeners.elementAt(i);
            listener.stateChanged(event);
        }
    }

    /** Get field value.
     * @return Field value.
     */
    public int getValue() {
        int retVal = 0;
        try {
            String text = getText();
            // Empty text reads as 0. Unparsable text beeps and also returns 0.
            if (text.length() > 0) {
                retVal = (int)Math.max(Integer.MIN_VALUE,
                        Math.min(Integer.MAX_VALUE, integerFormatter.parse(text).longValue()));
            }
        }
        catch (ParseException e) {
            Session.logIgnoredException(e);
            toolkit.beep();
        }
        return retVal;
    }

    /** Set field value.
     * @param value Field value.
     */
    public void setValue(int value) {
        setText(integerFormatter.format(value));
    }

    /** Set the range of values that can be entered.
     * @param min,max Constraint on input.
     */
    public void setRange(int min, int max) {
        this.min = min;
        this.max = max;
    }

    /** Create the default implementation of the model to be used at
     * construction.
     * @return The default implementation of the model.
     */
    @Override
	protected Document createDefaultModel() {
        // Called from the JTextField constructor, before integerFormatter is assigned.
        // insertString reads the formatter only once text is inserted afterwards.
        return new WholeNumberDocument(this);
    }

    /** Keep a document consistent with a WholeNumberField. */
    protected static class WholeNumberDocument extends PlainDocument {
        private static final long serialVersionUID = 42;
        /**
         * Gives the document access to the field's formatter, bounds and toolkit.
         */
        final WholeNumberField outer;

        /** Constructor.
         * @param field Whole number field that's being viewed.
         */
        protected WholeNumberDocument(WholeNumberField field) {
            outer = field;
        }

        /** Insert a string.
         * @param offs Offset to begin inserting at.
         * @param str String to insert.
         * @param a Lists attributes assigned to str.
         */
        @Override
		public void insertString(int offs, String str, AttributeSet a)
            throws BadLocationException
        {
            // The whole proposed text is parsed before the insert is accepted, so a rejected edit
            // leaves the text unchanged.
            String currentText = getText(0, getLength());
            String beforeOffset = currentText.substring(0, offs);
            String afterOffset = currentText.substring(offs, currentText.length());
            String proposedResult = beforeOffset + str + afterOffset;
            try {
                ParsePosition pos = new ParsePosition(0);
                Number n = outer.integerFormatter.parse(proposedResult, pos);
                // A comma just typed, as in "1," on the way to "1,000", is let through.
                if (n == null || pos.getIndex() != proposedResult.length()
                        && !proposedResult.substring(pos.getIndex()).equals(",")) {
                    throw new ParseException(proposedResult, pos.getIndex());
                }
                long v = n.longValue();
                // Out-of-range input replaces the entire text with the nearer bound. With max 100,
                // typing 5 after "10" leaves "100".
                if (v < outer.min || v > outer.max) {
                    outer.toolkit.beep();
                    if (v < outer.min) {
                        outer.setText(Integer.toString(outer.min));
                    }
                    else {
                        outer.setText(Integer.toString(outer.max));
                    }
                }
                else {
                    super.insertString(offs, str, a);
                }
            }
            catch (ParseException e) {
                Session.logIgnoredException(e);
                outer.toolkit.beep();
            }
        }
    }
}
