/*
 * Converts a script item read from the stream into the text of a `mouseClick` sub, which
 * `setAction` later attaches to a site action as a script editor. The constructor reads the item
 * header and looks for an optional script header that chooses between two encodings. In the plain
 * encoding the bytes are copied as text. In the tokenized encoding, marker bytes expand into
 * keywords from `tokenStrings` with per-letter case restored. Each source line becomes a `REM`
 * line, so the original text is kept as comments inside the generated sub.
 */
package Wolf.io.hyperStudio;

import Wolf.actions.ScriptActionEditor;
import Wolf.site.SiteAction;
import Wolf.site.SiteBase;
import Wolf.utils.MyException;

import java.io.IOException;

import localization.Local;
import localization.LocalizationKeys;

public class HSScriptItem implements HSItem, LocalizationKeys {
    /**
     * Id that, read right after a zero tag word, marks the start of a script header; any other
     * pair means the text follows directly.
     */
    private static final int logoScriptID = 0xCCCFC7CF;
    private static final int formatMac = 0;
    private static final int formatTokenized = 1;
    private static final char newlineCh = '\n';
    private static final char returnCh = '\r';
    /**
     * Byte value that introduces a token in the tokenized encoding: it is followed by a token
     * index and a case mask.
     */
    private static final char tokenCh = 24;
    private static final String scriptAppend = "end sub\n";
    /**
     * Together with `scriptAppend`, wraps every decoded script, including the error text, so the
     * result is always one complete sub.
     */
    private static final String scriptPrepend = "sub mouseClick (e as MouseEvent)\n";
    /**
     * Keyword table indexed by the token numbers stored in tokenized scripts, so the position of
     * each string is part of the format. Inserting, removing or reordering an entry changes how
     * every later index decodes; for example, index 0 is "ABS" and index 3 is "AND".
     */
    private static final String tokenStrings[] = {
        "ABS",  "ADDFRAME",  "ALLOPEN",  "AND",  "ARCCOS",  "ARCSIN",
            "ARCTAN",  "ARCTAN2",  "ASCII",  "BACK",  "BACKGROUND",
            "BACKGROUNDRGB",  "BEFOREP",  "BF",  "BG",  "BK",  "BL",
            "BURY",  "BURYALL",  "BURYNAME",  "BURYPLIST",  "BUTFIRST",
            "BUTLAST",  "BUTTONP",  "CALLBACK",  "CALLNBA",  "CATALOG",
            "CATCH",  "CBDISPOSEPARAMH",  "CBGETPARAMINT",
            "CBGETPARAMPOINT",  "CBGETPARAMRECT",  "CBGETPARAMSTR",
            "CBGETPARAMSTRH",  "CBSETCMD",  "CBSETPARAMINT",
            "CBSETPARAMPOINT",  "CBSETPARAMRECT",  "CBSETPARAMSTR",
            "CBSETPARAMSTRH",  "CHAR",  "CLEAN",  "CLEARSCREEN",
            "CLEARSCREEN3D",  "CLOSE",  "CLOSEALL",  "COPYDEF",  "COS",
            "COUNT",  "COUNTCARDS",  "CREATEDIRECTORY",  "CS",  "CS3D",
            "DATE",  "DEFINE",  "DEFINEDP",  "DELETECARD",  "DELETEFRAME",
            "DELETEITEM",  "DICT",  "DIFFERENCE",  "DIR",  "DOALERT",
            "DOBUTTON",  "DOGRAPHIC",  "DOTEXT",  "DOMENU",  "DONEP",
            "DOT",  "DOTP",  "DOUNTIL",  "DRAWTOOFFSCREEN",  "DRAWTOSCREEN",
            "EDIT",  "EDITS",  "EMPTYP",  "ERPROPS",  "ERALL",  "ERASE",
            "ERASEARC",  "ERASEFILE",  "ERASEOVAL",  "ERASERECT",
            "ERASERRECT",  "ERDICT",  "ERN",  "ERNS",  "ERPS",  "ERROR",
            "EQUALP",  "EXP",  "FD",  "FENCE",  "FILELEN",  "FILEP",  "FILL",
            "FINDTEXT",  "FIRST",  "FLOAT",  "FLOATP",  "FORM",  "FORWARD",
            "FPUT",  "FRAMEARC",  "FRAMEOVAL",  "FRAMERECT",  "FRAMERRECT",
            "GETACTIVEFIELD",  "GETBACKCOLOR",  "GETBUTTONNAME",
            "GETCARDNAMES",  "GETCURRENTCARD",  "GETCURRENTSCORE",
            "GETFIELDTEXT",  "GETFONTINFO",  "GETFORECOLOR",
            "GETGRAPHICNAME",  "GETITEMNAMES",  "GETITEMPOS",
            "GETITEMRECT",  "GETSELECTEDTEXT",  "GETSTACKNAME",
            "GETTEXTNAME",  "GO",  "GPROP",  "HEADING", "HIDEITEM",
            "HIDETURTLE",  "HOME",  "HT",  "IF",  "IFF",  "IFFALSE",
            "IFT",  "IFTRUE",  "INSERT",  "INSERTFRAME",  "INSTRUMENTS",
            "INT",  "INTEGERP",  "INTQUOTIENT",  "INVERTARC",
            "INVERTITEM",  "INVERTOVAL",  "INVERTRECT",  "INVERTRRECT",
            "ITEM",  "KEYP",  "LABEL",  "LAST",  "LASTFRAME",  "LEFT",
            "LIST",  "LISTP",  "LN",  "LOAD",  "LOCAL",  "LOCKSCREEN",
            "LOWERCASE",  "LPUT",  "LT",  "MAKE",  "MAKESTACKDIRTY",
            "MATCH",  "MATCHP",  "MEMBER",  "MEMBERP",  "MOUSE",  "MOVENEXT",
            "MOVEPREV",  "MOVETOCARD",  "MOVETOFIRST",  "MOVETOHOME",
            "MOVETOLAST",  "MOVETOSTACK",  "MOVIEACTION",  "NAME",
            "NAMEALLCARDS",  "NAMEALLITEMS",  "NAMEP",  "NEXTFIELD",
            "NEXTFRAME",  "NODES",  "NOT",  "NUMBERP",  "ON",  "ONLINE",
            "OP",  "OPEN",  "OR",  "OUTPUT",  "PAINTARC",  "PAINTOVAL",
            "PAINTRECT",  "PAINTRRECT",  "PARSE",  "PC",  "PD",  "PE",
            "PEN",  "PENCOLOR",  "PENCOLORRGB",  "PENDOWN",  "PENERASE",
            "PENREVERSE",  "PENUP",  "PHONETIC",  "PITCH",  "PLAY",  "PLIST",
            "PO",  "POALL",  "POFILE",  "PON",  "PONS",  "POPS",  "POS",
            "POT",  "POTS",  "POWER",  "PPROP",  "PPS",  "PR",  "PREFIX",
            "PRIMITIVEP",  "PRINT",  "PRINTFIELD",  "PRODUCT",  "PU",  "PX",
            "QUIT",  "QUOTIENT",  "RANDOM",  "RANDOMIZE",  "RC",  "RCS",
            "READCHAR",  "READCHARS",  "READER",  "READLIST",  "READPOS",
            "READWORD",  "RECYCLE",  "REDRAWCARD",  "REMAINDER",  "REMOVE",
            "REMPROP",  "RENAME",  "REPEAT",  "REPLACE",  "RERANDOM",  "RI",
            "RIGHT",  "RL",  "RLL",  "RLR",  "RO",  "ROLLLEFT",  "ROLLRIGHT",
            "ROTATEIN",  "ROTATEOUT",  "ROUND",  "RT",  "RUN",  "SAVE",  "SAY",
            "SCROLLFIELD",  "SCRUNCH",  "SE",  "SENDEVENT",  "SENTENCE",
            "SETACTIVEFIELD",  "SETBACKCOLOR",  "SETBG",  "SETBGRGB",
            "SETBKGDDIRTY",  "SETFIELDTEXT",  "SETFONTFAMILY",
            "SETFONTSIZE",  "SETFONTSTYLE",  "SETFORECOLOR",  "SETH",
            "SETH3D", "SETHEADING",  "SETHEADING3D",  "SETITEMPOS",
            "SETITEMRECT",  "SETPC",  "SETPCRGB",  "SETPENSIZE",  "SETPLIST",
            "SETPOS",  "SETPREFIX",  "SETREAD",  "SETREADPOS",  "SETRWPROMPT",
            "SETRWRECT",  "SETSCRUNCH",  "SETTRANSITION",  "SETWRITE",
            "SETWRITEPOS",  "SETX",  "SETY",  "SETZ",  "SHOW",  "SHOWITEM",
            "SHOWNP",  "SHOWTURTLE",  "SHOWTURTLE3D",  "SIMILARP",  "SIN",
            "SORTCARDS",  "SPEED",  "SQRT",  "ST",  "ST3D",  "STACKDIRTYP",
            "STOP",  "SUM",  "SWAPCARDS",  "SWAPITEMS",  "TAN",  "TEST",
            "TEXT",  "TEXTIO",  "TEXTWIDTH",  "THING", "THROW",  "TIME",
            "TO",  "TOOT",  "TOPLEVEL",  "TOWARDS",  "TURTLEIO",  "TYPE",
            "UNBURY",  "UNBURYALL",  "UNBURYNAME",  "UNBURYPLIST",
            "UNLOCKSCREEN",  "UNPARSE",  "UPPERCASE",  "VERSION",  "VISIBLEP",
            "VOICE",  "VOICES",  "VOLUME",  "WAIT",  "WHILE",  "WINDOW",
            "WORD",  "WORDP",  "WRAP",  "WRITEPOS",  "WRITER",  "XCOR",  "YCOR",
            "ZCOR",

            "IDLE", "KEYDOWN", "KEYREPEAT", "KEYUP",
            "MOUSECLICK", "MOUSEDOUBLECLICK", "MOUSEDOWN", "MOUSEMOVE",
            "MOUSEOFFITEM", "MOUSEONITEM", "MOUSEUP",

            "MOVIE", "SOUND", "ANIMATION", "VIDEO",

            "EVERYTHING", "ABOUT", "PARAM", "NONE", "NOTE", "CAUTION",
            "ADDY", "BUTTON", "GRAPHIC", "PAUSE", "REWIND", "STEPFRAME",
            "BACKFRAME", "PIXELS", "LINES", "TOP",

            "KEYPRESS",

            "SHIFT", "CONTROL", "OPTION", "COMMAND",

            "ALT",

            "FAST", "MEDIUM", "SLOW",

            "ASCENDING", "DESCENDING", "DELETE", "WHITESPACE",

            "TRUE", "FALSE", "END"
    };
    /**
     * Stays null when the item is too short to hold text, in which case `setAction` adds nothing.
     */
    private String script;
    public HSScriptItem(HSInputStream stream) throws IOException {
        long startMark = stream.getFilePointer();
        stream.readMacInt();
        stream.skip(10);
        // `size` counts the whole item from `startMark`, so `startMark + size` is where the next
        // item begins and is the target of each exit seek.
        int size = stream.readMacLong();
        // Bytes left after the header fields just read; it is reduced by 16 below, and the loops
        // compare offsets measured from past those 16 bytes against it.
        int dataSize = size - (int)(stream.getFilePointer() - startMark);
        long scriptStartMark = stream.getFilePointer();
        int headerSize = 16;
        int format = formatMac;
        // Fewer than 16 bytes cannot hold the fixed block that precedes the text, so the item is
        // skipped and `script` stays null.
        if (dataSize < 16) {
            stream.seek(startMark + size);
            return;
        }
        stream.skip(16);
        dataSize -= 16;
        // At least 14 bytes must remain for the tag, id and header fields to be worth probing;
        // otherwise decoding falls through as plain text, with `format` still `formatMac`.
        if (dataSize >= 14) {
            int idTag = stream.readMacLong();
            int id = stream.readMacLong();
            // Only a zero tag followed by the expected id counts as a script header; `headerSize`
            // then comes from the file instead of the default 16.
            if (idTag == 0 && id == logoScriptID) {
                int version = stream.readMacInt();
                int count = stream.readMacInt();
                headerSize = stream.readMacInt();
                format = stream.readMacInt();
                stream.readMacLong();
                // Unsupported version, a count under 6 or an unknown format still yields a valid
                // sub, whose body is the localized error text instead of the script.
                if (version > 1 || count < 6 ||
                    (format != formatMac && format != formatTokenized)) {
                    stream.seek(startMark + size);
                    script = scriptPrepend;
                    script += Local.get("scrHSErr");
                    script += scriptAppend;
                    return;
                }
                // Skips past the 16-byte block and the declared header, whatever its length, so
                // newer headers with extra fields still line up on the text.
                stream.seek(scriptStartMark + headerSize + 16);
            }
            else {
                // No header was found, so the tag and id just read are text; seeking back puts
                // them into the decoded output.
                stream.seek(scriptStartMark + 16);
            }
        }
        if (format == formatMac) {
            // Bytes already consumed past the 16-byte block: equal to `headerSize` when a header
            // was read, and 0 when the code seeked back.
            int offset = (int)(stream.getFilePointer() - scriptStartMark) - 16;
            // Capacity estimate only; the extra 15% leaves room for the "REM " prefixes.
            StringBuffer buff = new StringBuffer(dataSize * 115 / 100);
            boolean newLine = true;
            while (offset < dataSize) {
                if (newLine) {
                    newLine = false;
                    // Prefixing each line turns it into a comment, so text in the original
                    // language cannot break the generated sub. For example, the bytes "FD 10\rRT
                    // 90" become "REM FD 10\nREM RT 90\n".
                    buff.append("REM ");
                }
                // Each byte maps directly to the char with the same value 0–255; no character-set
                // conversion is applied.
                char ch = (char)(stream.read() & 0xFF);
                offset++;
                if (ch == returnCh) {
                    ch = newlineCh;
                    newLine = true;
                }
                buff.append(ch);
            }
            // Ensures the last line ends before `scriptAppend`, even when the data did not end
            // with a carriage return.
            if (!newLine) {
                buff.append(newlineCh);
            }
            script = scriptPrepend + buff + scriptAppend;
        }
        else {  // formatTokenized
            // Starts at `headerSize`, which matches the position the stream was seeked to past the
            // 16-byte block and the header.
            int offset = headerSize;
            StringBuffer buff = new StringBuffer(dataSize * 150 / 100);
            boolean newLine = true;
            while (offset < dataSize) {
                if (newLine) {
                    newLine = false;
                    buff.append("REM ");
                }
                char ch = (char)(stream.read() & 0xFF);
                // A token needs the marker plus four more bytes, hence the `offset + 4 < dataSize`
                // check and the advance of 5. A marker too close to the end is handled as an
                // ordinary byte and then dropped, because 24 is not printable.
                if (ch == tokenCh && offset + 4 < dataSize) {
                    int tokenNumber = stream.readMacInt();
                    int letterCase = stream.readMacInt();
                    offset += 5;
                    // An index outside the table drops the token; its five bytes have already been
                    // counted, so decoding continues with the next byte.
                    if (tokenNumber < 0 || tokenNumber >= tokenStrings.length) {
                        continue;
                    }
                    StringBuffer token =
                        new StringBuffer(tokenStrings[tokenNumber]);
                    // Bit 15 of the mask governs the current letter and the mask shifts left for
                    // each letter: a set bit keeps the table's uppercase letter and a clear bit
                    // lowercases it. For token "ABS", mask 0x8000 gives "Abs", 0xE000 gives "ABS"
                    // and 0 gives "abs".
                    for (int t = 0; t < token.length(); t++) {
                        if ((letterCase & 0x8000) == 0) {
                            token.setCharAt(t, Character.toLowerCase(
                                token.charAt(t)));
                        }
                        letterCase <<= 1;
                    }
                    buff.append(token);

                }
                else {
                    offset++;
                    if (ch == returnCh) {
                        ch = newlineCh;
                        newLine = true;
                    }
                    // Apart from the newline, only printable ASCII 32–126 is kept; other control
                    // bytes and bytes above 126 are dropped.
                    if (ch == newlineCh || ch >= ' ' && ch <= '~') {
                        buff.append(ch);
                    }
                }
            }
            if (!newLine) {
                buff.append(newlineCh);
            }
            script = scriptPrepend + buff + scriptAppend;
        }
        // Leaves the stream at the end of the item however much of it the decoding consumed.
        stream.seek(startMark + size);
    }
    /**
     * Does nothing for an item that produced no script. A `MyException` from building or adding
     * the editor is swallowed rather than passed to the caller.
     */
    public void setAction(SiteBase site, SiteAction action) {
        try {
            if (script != null) {
                ScriptActionEditor scriptEditor =
                    new ScriptActionEditor(site);
                scriptEditor.setEnabled(true);
                scriptEditor.setScript(script);
                action.addAction(scriptEditor);
            }
        } catch (MyException ignore) {
        }
    }
}
