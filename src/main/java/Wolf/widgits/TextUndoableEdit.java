package Wolf.widgits;

import Wolf.utils.Session;

import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.UndoableEdit;

/** Class to handle undo/redo info for text */
public class TextUndoableEdit extends AbstractUndoableEdit {
    private static final long serialVersionUID = 42;
    /** Text that was added. */
    private String added;
    /** Edit information on style. */
    private TextMetrics[] metrics;
    /** Length of edit region. */
    private int length;
    /** Location of edit region. */
    private int location;
    /** Number of metric elements stored in edit. */
    private int numMetrics;
    /** Was text removed? */
    private String removed;
    /** Is this edit important enough to put on the undo stack? */
    private boolean significant = true;
    /** The text object to be undo/redoed. */
    private TextFormat text;
    /** Has this object been used as an undo already? */
    private boolean used = false;

    /** Constructor
     * @param text Text object for undo/redo. */
    public TextUndoableEdit(TextFormat text) {
        this.text = text;
    }

    /** Try to combine a second text edit into this one.
     * The combination is only succesful if the second edit is not significant
     * and only appends text directly after the text added by this edit. If two
     * edits can be combined, the second is absorbed into this one.
     * @param anEdit Edit to try to combine.
     * @return True if the edits could be combined. */
    @Override
	public boolean addEdit(UndoableEdit anEdit) {
        // Typing in another text is a step of its own, so it is never merged into this edit.
        if (anEdit instanceof TextUndoableEdit && ((TextUndoableEdit)anEdit).text != text) {
            ((TextUndoableEdit)anEdit).significant = true;
        }
        // Once this edit has been undone or redone, its added and removed strings have been
        // swapped, so it no longer merges later edits.
        if (used ||
            !(anEdit instanceof TextUndoableEdit))
        {
            return false;
        }
        TextUndoableEdit tEdit = (TextUndoableEdit)anEdit;
        // Merge only a pure insertion that starts exactly where this edit's added text ends and is
        // marked not significant. For example, "ab" added at 10 followed by "c" at 12 becomes one
        // edit adding "abc".
        if (tEdit.removed != null &&
            tEdit.removed.length() == 0 &&
            added != null &&
            tEdit.added != null &&
            tEdit.location == location + added.length() &&
            !tEdit.significant)
        {
            // The new edit appends text right after this one's added text,
            // so merge its text into this edit.
            added += tEdit.added;
            return true;
        }
        return false;
    }

    /** Add this change to the list of style changes.
     * @param start Style start.
     * @param length Length of style effect.
     */
    public void addMetrics(int start, int length) {
        addMetrics();
        // exchangeState uses location and length as the range reported after a style-only
        // exchange.
        location = start;
        this.length = length;
    }

    /** Add this change to the list of style changes. */
    public void addMetrics() {
        // Snapshot of the text's current style metrics, restored by the first undo.
        metrics = text.copyMetrics();
        numMetrics = text.getNumMetrics();
    }

    /** Save the text change metrics in this undo element.
     * @param location Location of text change.
     * @param removed Text that was removed.
     * @param added Text that was added.
     */
    public void addTextChange(int location, String removed, String added) {
        this.location = location;
        // Null is stored as "" so exchangeState can always call length() on both strings. A
        // non-null removed string marks this edit as holding a text change.
        if (removed == null) {
            removed = "";
        }
        this.removed = removed;
        if (added == null) {
            added = "";
        }
        this.added = added;
    }

    /** Exchange the current text and style information with that contained in
     * this undo element. */
    private void exchangeState() {
        // Undo and redo are the same swap. Each call restores the stored state and keeps the
        // displaced state for the next call.
        int start = 0, end = 0;
        TextMetrics[] startMetrics = null;
        int startNumMetrics = 0;
        if (metrics != null) {
            startMetrics = text.copyMetrics();
            startNumMetrics = text.getNumMetrics();
        }
        if (removed != null) {
            start = location;
            end = location + removed.length();
            // Replace the span that currently holds added with removed, then swap the two strings
            // so the next call reverses this.
            text.replace(
                location,
                location + added.length(),
                removed,
                false,
                false);
            String temp = added;
            added = removed;
            removed = temp;
        }
        // When styles are stored, their range replaces the text range in the notification below.
        if (metrics != null) {
            text.setMetrics(metrics);
            text.setNumMetrics(numMetrics);
            metrics = startMetrics;
            numMetrics = startNumMetrics;
            start = location;
            end = start + length;
        }
        text.notifyTextChangeListeners(start, end);
        used = true;
    }

    /** Is this edit significant?
     * Edits are classified as significant so that repeated letters can be
     * stored as a single undo/redo step.
     * @return True if this edit is significant. */
    @Override
	public boolean isSignificant() {
        return significant;
    }

    /** Exchange the current text and style information with that contained in
     * this undo element (next redo of the original edit). */
    @Override
	public void redo() throws CannotRedoException {
        Session.log(10, true, true, "  Redo TextUndoableEdit.redo");
        // super checks canRedo and throws before any state is touched.
        super.redo();
        exchangeState();
    }

    /** Set whether this edit is significant.
     * @param significant True if this edit is significant. */
    public void setSignificant(boolean significant) {
        this.significant = significant;
    }

    /** Exchange the current text and style information with that contained in
     * this undo element (previous undo of the original edit). */
    @Override
	public void undo() throws CannotUndoException {
        Session.log(10, true, true, "  Undo TextUndoableEdit.undo");
        // super checks canUndo and throws before any state is touched.
        super.undo();
        exchangeState();
    }
}
