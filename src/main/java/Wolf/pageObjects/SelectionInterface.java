/*
 * Contract for the editor's current selection of page objects. The can- and is- queries let
 * callers check what the selection allows before they invoke the matching copy, edit, lock,
 * rotate, flip, colour or font operation.
 */
package Wolf.pageObjects;

import Wolf.utils.MyException;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.print.PageFormat;

public interface SelectionInterface {

	abstract public boolean areAllSelectionsText();

	abstract public boolean canChangeSelectionFont();

	abstract public boolean canCopy();

	abstract public boolean canEditObject();

	/**
	 * Locking and unlocking have separate checks, while lockObject takes a single flag for both
	 * directions.
	 */
	abstract public boolean canLockObject();

	abstract public boolean canRotateObject();

	abstract public boolean canUnlockObject();

	abstract public void clearSelection() throws MyException;

	abstract public void copySelection() throws MyException;

	abstract public void editObject() throws MyException;

	abstract public void editObjectAction() throws MyException;

	abstract public void flipObjectHorizontal() throws MyException;

	abstract public void flipObjectVertical() throws MyException;

	abstract public PageObject getFontObject();

	abstract public double getObjectAngle();

	abstract public Font getObjectFont();

	abstract public Color getObjectFontForeground();

	/**
	 * Returns the selected objects; isSelected tests one object against the selection.
	 */
	abstract public PageObject[] getSelections();

	abstract public boolean isSelected(PageObject pageObject);

	abstract public boolean isSelectionLocked();

	abstract public boolean isSelectionText();

	/**
	 * isVisible, repaint and setVisible share Component's signatures, so a Component subclass can
	 * satisfy them through inherited methods.
	 */
	abstract public boolean isVisible();

	abstract public void lockObject(boolean lockIt) throws MyException;

	abstract public void printObject(Graphics g, PageFormat pageFormat);

	abstract public void repaint();

	abstract public void setObjectAngle(double angle) throws MyException;

	abstract public void setObjectFillColor(Color color);

	abstract public void setObjectLineColor(Color color);

	abstract public void setObjectFontFamily(String fontFamily) throws MyException;

	abstract public void setObjectFontJustification(int align);

	abstract public void setObjectFontSize(int size) throws MyException;

	abstract public void setObjectFontStyle(int style, boolean addStyle) throws MyException;

	abstract public void setTextFillColor(Color color);

	abstract public void setTextLineColor(Color color);

	abstract public void setVisible(boolean visible);

	abstract public void unselect() throws MyException;

}
