package com.t4l.html;

import java.awt.Cursor;
import java.io.File;
import java.net.URL;

/**
 * The kinds of links a member or a run of text can have.  A navigation link stores its own
 * type as its link (the link "next" goes to the next page), a page link stores the page, and
 * the other links store their target: a web address, a mail address, a file or a script.
 * The type strings are stored in documents, so they must not change.
 */
public class Links {
	public static final String LINK_URL = "url";
	public static final String LINK_MAILTO = "mailto";
	public static final String LINK_FILE = "file";
	public static final String LINK_JAVASCRIPT = "javascript";
	public static final String LINK_PAGE = "page";
	public static final String LINK_NEXT = "next";
	public static final String LINK_PREVIOUS = "previous";
	public static final String LINK_FIRST = "first";
	public static final String LINK_LAST = "last";
	public static final String LINK_BACK = "back";
	public static final String LINK_FORWARD = "forward";

	/**
	 * True for the link types whose target is worked out when the link is followed: next,
	 * previous, first, last, back and forward.
	 */
	public static boolean isNavigationLinkType(String type) {
		if (type == null) return false;
		return type.equals(LINK_NEXT) || type.equals(LINK_PREVIOUS) ||
			type.equals(LINK_FIRST) || type.equals(LINK_LAST) ||
			type.equals(LINK_BACK) || type.equals(LINK_FORWARD);
	}

	/**
	 * Returns the type of a link, or null when there is no link.  A navigation type stands for
	 * itself; a string starting with "mailto:" or "javascript:" is a mail or script link and any
	 * other string or URL a web address; a file is a file link and anything else, such as a
	 * page, a page link.
	 */
	public static String getLinkType(Object link) {
		if (link == null || link.equals("")) return null;
		if (link instanceof String) {
			String s = (String) link;
			if (isNavigationLinkType(s)) return s;
			String lower = s.toLowerCase();
			if (lower.startsWith("mailto:")) return LINK_MAILTO;
			if (lower.startsWith("javascript:")) return LINK_JAVASCRIPT;
			return LINK_URL;
		}
		if (link instanceof URL) return LINK_URL;
		if (link instanceof File) return LINK_FILE;
		return LINK_PAGE;
	}

	/**
	 * The cursor shown over a link.
	 */
	public static Cursor getLinksCursor() {
		return Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
	}
}
