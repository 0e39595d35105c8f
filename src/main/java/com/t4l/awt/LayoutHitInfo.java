package com.t4l.awt;

import java.awt.font.TextHitInfo;
import java.awt.font.TextLayout;
import java.text.AttributedString;

/**
 * Where a hit falls among the rows of laid-out text. The rows are the TextBox layouts: line
 * breaks have no layout of their own, and an empty line is laid out as one space that stands
 * for its line break.
 */
public class LayoutHitInfo {
	/** The hit, relative to the start of its row. */
	public TextHitInfo hit;
	/** The layout of the row that was hit. */
	public TextLayout layout;
	/** The insertion index of the hit in the whole text. */
	public int index;
	/** The index in the whole text of the first character of the row. */
	public int indexAtStartOfRow;
	public boolean isLastRow;
	public int row;
	
	/**
	 * @param hit a hit relative to the whole text.
	 */
	public LayoutHitInfo(TextHitInfo hit, TextLayout[] layouts, String text) {
		int[] starts = getRowStarts(layouts, text);
		int i = hit.getInsertionIndex();
		int r = layouts.length - 1;
		for (int a = 0; a < layouts.length; a++) {
			if (i <= starts[a] + getRowLength(layouts, a, text, starts)) {
				r = a;
				break;
			}
		}
		this.row = r;
		this.layout = layouts[r];
		this.indexAtStartOfRow = starts[r];
		this.hit = hit.getOffsetHit(-starts[r]);
		this.index = i;
		this.isLastRow = (r == layouts.length - 1);
	}
	
	/**
	 * @param hit a hit relative to the start of the given row.
	 */
	public LayoutHitInfo(TextHitInfo hit, TextLayout[] layouts, int row, AttributedString string) {
		String text = MiscAWT.getString(string);
		int[] starts = getRowStarts(layouts, text);
		this.row = row;
		this.layout = layouts[row];
		this.hit = hit;
		this.indexAtStartOfRow = starts[row];
		int i = hit.getInsertionIndex();
		int length = getRowLength(layouts, row, text, starts);
		if (i > length) i = length;
		if (i < 0) i = 0;
		this.index = starts[row] + i;
		this.isLastRow = (row == layouts.length - 1);
	}
	
	/**
	 * The number of characters of text a row holds: 0 for the space that stands for an empty
	 * line, otherwise the layout's character count.
	 */
	private static int getRowLength(TextLayout[] layouts, int row, String text, int[] starts) {
		int z = layouts[row].getCharacterCount();
		if (z == 1 && starts[row] < text.length() && isLineBreak(text.charAt(starts[row]))) return 0;
		return z;
	}
	
	/**
	 * Walks the text the way TextBox.draw() does and returns where each row starts.
	 */
	static int[] getRowStarts(TextLayout[] layouts, String text) {
		int[] starts = new int[layouts.length];
		int textIndex = 0;
		for (int a = 0; a < layouts.length; a++) {
			starts[a] = textIndex;
			int z = layouts[a].getCharacterCount();
			if (z == 1 && textIndex < text.length() && isLineBreak(text.charAt(textIndex))) {
				textIndex++;
			} else {
				textIndex += z;
				if (textIndex < text.length() && isLineBreak(text.charAt(textIndex))) {
					textIndex++;
				}
			}
		}
		return starts;
	}
	
	private static boolean isLineBreak(char c) {
		return c == '\n' || c == '\r';
	}
	
	public String toString() {
		return "LayoutHitInfo[row=" + row + ", index=" + index + ", indexAtStartOfRow=" + indexAtStartOfRow + ", hit=" + hit + "]";
	}
}
