package com.t4l.html;

/**
 * The style sheets of a page being exported as HTML; exporters pass it along to the members
 * that write styled text.
 */
public class StyleSheetManager {
}
