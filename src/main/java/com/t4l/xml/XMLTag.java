package com.t4l.xml;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.Stack;
import java.util.Vector;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * One tag of a parsed XML text: its name, its text and the tags inside it, in order.
 * Names are kept as written; getTag(String) finds a tag whatever the case of its name.
 */
public class XMLTag {
	private String name;
	private String value;
	private Vector tags = new Vector();

	public XMLTag(String name) {
		this.name = name;
	}

	/**
	 * Parses XML text.  The result is an unnamed tag holding the top-level tags of the text,
	 * so a text with several top-level tags can be read too.  An XML declaration or a
	 * document type at the start is skipped.
	 */
	public static XMLTag parse(String text) throws IOException {
		// Drop a byte order mark, the declaration and the document type, then wrap the rest in
		// one root so the parser accepts any number of top-level tags.
		if (text.length() > 0 && text.charAt(0) == '\uFEFF') text = text.substring(1);
		text = text.trim();
		while (text.startsWith("<?") || text.startsWith("<!DOCTYPE")) {
			int end = text.indexOf('>');
			if (end == -1) break;
			text = text.substring(end + 1).trim();
		}
		final XMLTag main = new XMLTag(null);
		final Stack open = new Stack();
		final Stack texts = new Stack();
		DefaultHandler handler = new DefaultHandler() {
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				XMLTag tag = open.isEmpty() ? main : new XMLTag(qName);
				if (!open.isEmpty()) ((XMLTag) open.peek()).tags.add(tag);
				open.push(tag);
				texts.push(new StringBuffer());
			}
			public void characters(char[] ch, int start, int length) {
				((StringBuffer) texts.peek()).append(ch, start, length);
			}
			public void endElement(String uri, String localName, String qName) {
				XMLTag tag = (XMLTag) open.pop();
				String s = ((StringBuffer) texts.pop()).toString();
				// A tag holding other tags keeps only its text that is not white space around
				// them; a tag holding only text keeps it exactly.
				if (tag.tags.size() > 0) s = s.trim();
				if (s.length() > 0) tag.value = s;
			}
		};
		try {
			SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
			parser.parse(new InputSource(new StringReader("<main>" + text + "</main>")), handler);
		} catch (SAXException e) {
			throw new IOException("The XML could not be read: " + e.getMessage());
		} catch (javax.xml.parsers.ParserConfigurationException e) {
			throw new IOException(e.getMessage());
		}
		return main;
	}

	/**
	 * Reads the stream to its end as UTF-8 text and parses it.  The stream is not closed.
	 */
	public static XMLTag parse(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) out.write(b, 0, n);
		return parse(new String(out.toByteArray(), "UTF-8"));
	}

	public String getName() {
		return name;
	}

	/**
	 * Returns the text of this tag, or null if it has none.
	 */
	public String getValue() {
		return value;
	}

	/**
	 * Returns the first tag inside this one with the given name, ignoring case, or null.
	 */
	public XMLTag getTag(String name) {
		for (int i = 0; i < tags.size(); i++) {
			XMLTag t = (XMLTag) tags.get(i);
			if (t.name != null && t.name.equalsIgnoreCase(name)) return t;
		}
		return null;
	}

	public XMLTag getTag(int index) {
		return (XMLTag) tags.get(index);
	}

	public int getTagCount() {
		return tags.size();
	}

	/**
	 * The same as getTag(int).
	 */
	public XMLTag getChild(int index) {
		return getTag(index);
	}

	/**
	 * The same as getTagCount().
	 */
	public int getChildCount() {
		return getTagCount();
	}

	/**
	 * Returns the text of this tag, or "" if it has none.
	 */
	public String toString() {
		if (value == null) return "";
		return value;
	}
}
