package com.t4l.doc;

/**
 * An object the user can select in a document.
 */
public interface Selectable {
	public boolean isSelected();
	public void setSelected(boolean b);
}
