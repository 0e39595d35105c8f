/*
 * Holds the raw data of one button action record and turns it into site actions. The constructor
 * reads a short header that includes the record's total size, then keeps the remaining bytes.
 * setAction reads a big-endian action id from the first two bytes. By that id it decodes a URL, a
 * single hide/show entry, a text list of hide/show lines, a quit action or a scroll action, mostly
 * from byte 16 on. Each editor it builds is enabled and added to the given SiteAction, while
 * unknown ids only produce a debug dump.
 */
package Wolf.io.hyperStudio;

import Wolf.WolfBase;
import Wolf.actions.HideShowAction;
import Wolf.actions.HideShowActionEditor;
import Wolf.actions.QuitActionEditor;
import Wolf.actions.ScrollTextActionEditor;
import Wolf.pageObjects.PageObjectInterface;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.io.IOException;
import java.util.Vector;

public class HSNBAItem implements HSItem {

    /**
     * Action ids, compared with the first two data bytes in setAction.
     */
    private static final int MultipleHideShowNBA = 3280;
    private static final int NewHideShw2NBA = 3105;
    private static final int NewQuitNBA = 3230;
    private static final int NewRollNBA = 3120;
    private static final int NetPageNBA = 4280;

    private byte[] data;

    public HSNBAItem (HSInputStream stream) throws IOException {
	long startMark = stream.getFilePointer();
	stream.readMacInt();
	stream.skip(10);
	// The size counts from startMark, so the bytes already read (2 + 10 + 4 = 16) are subtracted;
	// e.g. a size of 40 leaves 24 data bytes. A negative size, or one past end of file, is
	// rejected.
	int size = stream.readMacLong();

	int dataSize = size - (int) (stream.getFilePointer() - startMark);
	if (dataSize < 0 || dataSize > stream.getEOF() - stream.getFilePointer())
	    throw new IOException("Invalid NBA data size: " + dataSize);
	data = new byte[dataSize];
	stream.readBytes(data);
    }

    /**
     * Splits the bytes from offset into space-separated tokens, turning each byte into a char.
     * Runs of spaces produce no empty tokens, and carriage returns stay inside tokens.
     */
    private String[] getList (int offset) {
	Vector list = new Vector();
	while (offset < data.length) {
	    while (offset < data.length && (char)data[offset] == ' ')
		++offset;
	    StringBuffer buff = new StringBuffer();
	    while (offset < data.length && (char)data[offset] != ' ')
		buff.append((char)data[offset++]);
	    if (buff.length() > 0)
		list.addElement(buff.toString());
	    
	}
	String[] strings = new String[list.size()];
	for (int i=0; i<list.size(); i++)
	    strings[i] = (String)list.elementAt(i);
	return strings;
    }

    /**
     * Token separator for the multi-line hide/show text, where carriage returns end lines.
     */
    private boolean isWhite (char ch) {
	if (ch == ' ' || ch == '\r')
	    return true;
	return false;
    }

    public void setAction (SiteBase site, SiteAction action) throws MyException {
	// The first two bytes, high byte first; e.g. 0x0C and 0xD0 give 3280.
	int nbaID = (((data[0] & 0xff) << 8) | (data[1] & 0xff));
	// The card being read is the last page so far; hide/show names are looked up on it.
	long pageID = site.getPage(site.getPageCount() - 1).getID();

	switch (nbaID) {

	case NetPageNBA:
	    // Get URL...
	    StringBuffer netUrl = new StringBuffer();
	    // The URL runs from byte 16 to the first zero byte or the end of data, each byte becoming
	    // the char of the same value.
	    for (int i = 16; i < data.length && data[i] != 0; i++)
		netUrl.append((char) (data[i] & 0xff));
			
	    // Set the action...
	    action.setMoveAction(SiteAction.ma_URL);
	    action.setURLString(netUrl.toString());
	    break;
	
	case NewHideShw2NBA:
	    // Get the kind...
	    int kind = -1;
	    // An unrecognised code leaves kind or actionNumber at -1, and then no action is added.
	    switch (data[17] & 0xff) {
	    case 0:
		kind = PageObjectInterface.oButton;
		break;
	    case 1:
		kind = PageObjectInterface.oText;
		break;
	    case 2:
		kind = PageObjectInterface.oGraphic;
		break;
	    }

	    // Get the action...
	    int actionNumber = -1;
	    switch (data[19] & 0xff) {
	    case 0:
		actionNumber = HideShowAction.HIDE;
		break;
	    case 1:
		actionNumber = HideShowAction.SHOW;
		break;
	    case 2:
		actionNumber = HideShowAction.FLIP;
		break;
	    }

	    // Get a name...
	    int nameLength = Math.min(data[20] & 0xff, data.length - 21);
	    StringBuffer nameBuffer = new StringBuffer(nameLength);
	    for (int i=0; i<nameLength; i++)
		nameBuffer.append((char)(data[21+i] & 0xff));
	    String name = nameBuffer.toString();
	    
	    if (kind != -1 && actionNumber != -1) {
		// Create the action...
		HideShowActionEditor hideShowAction = new HideShowActionEditor(site);
		hideShowAction.setEnabled(true);
		hideShowAction.addHideShowAction(name, kind, actionNumber, pageID);

		// Add action to the list...
		action.addAction(hideShowAction);
	    }
	    break;

	case MultipleHideShowNBA:
	    HideShowActionEditor hideShowAction = new HideShowActionEditor(site);
	    hideShowAction.setEnabled(true);

	    // Force a carriage return at the end unless the last byte is printable...
	    int lch = (data[data.length - 1] & 0xff);
	    if (lch != 13 && (lch < 33 || lch > 127))
		data[data.length - 1] = 13; 
	    
	    // Read 0 or more triplets...
	    for (int offset = 16; offset < data.length; offset++) {

		// Read an action...
		while (offset < data.length && (char)data[offset] == ' ')
		    ++offset;
		StringBuffer buff = new StringBuffer();
		while (offset < data.length && ! isWhite((char)data[offset]))
		    buff.append((char)data[offset++]);
		String str = buff.toString().toLowerCase();
		actionNumber = -1;
		// Only the first letter of the action word counts, so "hide" and "h" both mean hide.
		if (str.length() > 0)
		    switch (str.charAt(0)) {
		    case 'h':
			actionNumber = HideShowAction.HIDE;
			break;
		    case 's':
			actionNumber = HideShowAction.SHOW;
			break;
		    case 't':
			actionNumber = HideShowAction.FLIP;
			break;
		    }

		// Read a kind...
		while (offset < data.length && (char)data[offset] == ' ')
		    ++offset;
		buff = new StringBuffer();
		while (offset < data.length && ! isWhite((char)data[offset]))
		    buff.append((char)data[offset++]);
		str = buff.toString().toLowerCase();
		kind = -1;
		if (str.equals("button"))
		    kind = PageObjectInterface.oButton;
		else if (str.equals("graphic"))
		    kind = PageObjectInterface.oGraphic;
		else if (str.equals("field"))
		    kind = PageObjectInterface.oText;

		// Read a name...
		while (offset < data.length && (char)data[offset] == ' ')
		    ++offset;
		buff = new StringBuffer();
		while (offset < data.length && ! isWhite((char)data[offset]))
		    buff.append((char)data[offset++]);
		name = buff.toString();

		// Lines with an unknown word are ignored, but the editor is still added below even if no
		// line matched.
		if (kind != -1 && actionNumber != -1)
		    hideShowAction.addHideShowAction(name, kind, actionNumber, pageID);
		
		// Skip the rest of the line...
		for (; offset < data.length && (data[offset] & 0xff) != 13; offset++);
	    }
	    action.addAction(hideShowAction);
	    break;

	case NewQuitNBA:
	    // Add a quit action...
	    QuitActionEditor quitAction = new QuitActionEditor(site);
	    quitAction.setEnabled(true);
	    action.addAction(quitAction);
	    break;

	case NewRollNBA:
	    // With at least four tokens, the first is the scroll item name and the numbers start at
	    // token 1; otherwise they start at token 0.
	    String[] list = getList (16);

	    // Create a ScrollTextAction...
	    ScrollTextActionEditor scrollAction = new ScrollTextActionEditor(site);
	    scrollAction.setEnabled(true);
	    scrollAction.setScrollByLines(false);

	    // Set scroll name...
	    int numOffset = 1;
	    if (list.length >= 4) {
		scrollAction.setScrollItemName(list[0]);
	    } else {
		scrollAction.setScrollItemName(null);
		numOffset = 0;
	    }

	    // Set scroll rate...
	    try {
		// The rate is the product of tokens numOffset and numOffset+2; e.g. "3" and "20" give 60.
		// Non-numeric tokens, or too few tokens, throw and fall back to 60.
		scrollAction.setScrollRate(Integer.parseInt(list[numOffset]) * Integer.parseInt(list[numOffset + 2]));
	    } catch (Exception e) {
		Session.logIgnoredException(e);
		scrollAction.setScrollRate(60.0);
	    }

	    // Add action to the list...
	    action.addAction(scrollAction);
	    break;

	// Unknown ids add nothing to the action.
	default:
	    if (WolfBase.getDebug()) {
		System.out.println();
		System.out.println(new StringBuffer("Unknown NBA: nbaID = ").append(nbaID).toString());
		System.out.println(new StringBuffer("NBA data; length = ").append(data.length).toString());
		Utils.dump(System.out, data);
	    }
	}
    }

}
