/*
 * Checks a text string for unknown words, capitalization, repeated words and spacing after
 * punctuation. It reads one character at a time through nextCh, and checkWord alternates between
 * runs of word characters and runs of other characters. Words go through inDictionary, which
 * consults a shared main dictionary and two shared user dictionaries, one for added words and one
 * for ignored words. Other runs go through checkPunctuation. Both set a message code that is
 * passed to error listeners. check resets the scan state, and resume continues until a listener
 * asks to pause or the text ends; at the end, done listeners are scheduled on the Swing event
 * thread and the added words are saved. setText must be called before check or hasErrors.
 */
package spell;

import Wolf.io.InputFrame;
import Wolf.io.OutputFrame;
import Wolf.io.RandomAccessOutputStream;
import Wolf.utils.MyException;
import Wolf.utils.PreferenceInterface;
import Wolf.utils.PreferenceManager;
import Wolf.utils.Session;
import Wolf.utils.Utils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Vector;

import javax.swing.SwingUtilities;

public class SpellingChecker implements PreferenceInterface {
    /**
     * Bits of the static flags mask tested in inDictionary and checkPunctuation. f_Capitals and
     * f_Numbers work inversely to the others: when set, all-uppercase words and words containing
     * digits are no longer accepted automatically.
     */
    public static final int         f_Capitalization = 0x00000001;
    public static final int         f_Punctuation    = 0x00000002;
    public static final int         f_Repeated       = 0x00000004;
    public static final int         f_Capitals       = 0x00000008;
    public static final int         f_Numbers        = 0x00000010;
    public static final int         f_TextItems      = 0x00000020;
    public static final int         f_Names          = 0x00000040;
    public static final int         f_PaintedText    = 0x00000080;

    // capitals and numbers are not checked by default
    private static final int        f_default        = f_Capitalization |
                                                        f_Punctuation |
                                                        f_Repeated |
                                                        f_TextItems |
                                                        f_Names |
                                                        f_PaintedText
                                                        ;

    /**
     * Together with language, this identifies the loaded dictionaries; the constructor reloads
     * them when either value changes.
     */
    private static String           country;
    private static SpellingDictionary dict;
    /**
     * Parallel to toWords: the same index pairs a word with its replacement, as added by
     * addChange.
     */
    private Vector                  fromWords = new Vector();
    private static int              flags     = f_default;
    private static SpellingUserDictionary ignore;
    private static String           language;
    /**
     * Number of spaces expected after '.', '?', '!' or ':'; ',' and ';' always expect one.
     */
    private static int              prefSpaces = 1;
    /**
     * True at a sentence start: check and hasErrors set it, and checkPunctuation sets it after a
     * sentence terminator or line break and clears it after any other separator run.
     */
    private boolean                 capsAllowed;
    private char                    ch;
    /**
     * The previous word, used for repeated-word detection; checkPunctuation zeroes its length at a
     * sentence end, so a repetition across two sentences is not flagged.
     */
    private char[]                  lastCheckTextWord = new char[maxWord];
    private int                     lastCheckTextWordLength;
    private char[]                  lastCheckTextToken = new char[maxWord];

    /**
     * Size of the word buffers; longer runs are cut to this length, and inDictionary accepts an
     * 80-character word without a lookup.
     */
    private static final int        maxWord   = 80;
    /**
     * Set by inDictionary or checkPunctuation before an error is reported;
     * notifySpellingErrorListenersOfError copies it into the event.
     */
    private int                     message = SpellingErrorEvent.NONE;
    /**
     * Index of the next character to read; ch is always the character at offset - 1, or '\000' at
     * the end.
     */
    private int                     offset;
    private Vector                  spellingErrorListeners = new Vector();
    private Vector                  spellingDoneListeners  = new Vector();
    private String                  text;
    private char[]                  word      = new char[maxWord];
    private static SpellingUserDictionary words;
    private Vector                  toWords = new Vector();

    static {
        try {
            PreferenceManager.addPreferenceListener(new SpellingChecker(false));
        } catch (Throwable ignore) {
            Session.logIgnoredException(ignore);
        }
    }

    /**
     * Dictionaries are static, so they are rebuilt only when none exist or the language or country
     * differs. A new language therefore also replaces the dictionaries used by existing instances.
     */
    public SpellingChecker(String language, String country) throws SpellingException, FileNotFoundException, IOException {
        if (dict == null || !Utils.stringsEqual(language, SpellingChecker.language) ||
                            !Utils.stringsEqual(country, SpellingChecker.country)) {
            SpellingChecker.language = language;
            SpellingChecker.country = country;
            dict = new SpellingDictionary(language, country);
            words = new SpellingUserDictionary(true);
            ignore = new SpellingUserDictionary(false);
        }
    }
    
    public SpellingChecker(boolean unused) {
    }

    public SpellingChecker(String language, String country, String text) throws SpellingException, FileNotFoundException, IOException {
        this(language, country);
        setText(text);
    }

    public void addChange(String word, String to) {
        fromWords.addElement(word);
        toWords.addElement(to);
    }

    public void addSpellingDoneListener(SpellingDoneListener l) {
        spellingDoneListeners.addElement(l);
    }

    public void addSpellingErrorListener(SpellingErrorListener l) {
        spellingErrorListeners.addElement(l);
    }

    public void addWord(String word) {
        words.add(word);
    }

    /**
     * Only the added-words dictionary is saved; an IOException is reported as
     * CANT_SAVE_USER_DICTIONARY.
     */
    public void cancel() throws SpellingException {
        try {
            words.save();
        } catch (IOException io) {
            throw new SpellingException(SpellingException.CANT_SAVE_USER_DICTIONARY);
        }
    }

    private boolean charsEqual(char[] w1, int l1, char[] w2, int l2) {
        if (l1 != l2)
            return false;
        for (int i = 0; i < l1; i++) {
            if (w1[i] != w2[i])
                return false;
        }
        return true;
    }

    /**
     * nextCh primes ch with the first character before resume scans; the repeated-word memory and
     * the message are cleared so a new pass does not depend on the previous one.
     */
    public void check() throws SpellingException {
        this.capsAllowed = true;
        this.offset = 0;
        this.lastCheckTextWordLength = 0;
        this.message = SpellingErrorEvent.NONE;
        nextCh();
        resume();
    }

    /**
     * The first pass scans the whole run for a sentence terminator to update capsAllowed; for
     * example, ", " clears it and ". " sets it. The second pass runs only with f_Punctuation set
     * and checks the spacing after the first non-whitespace character.
     */
    private boolean checkPunctuation(char[] word, int length, char next) {
        int spaces = 0;

        this.capsAllowed = false;
        boolean done = false;
        for (int i = 0; i < length && !done; i++) {
            switch (word[i]) {
                case '.':
                case '?':
                case '!':
                case ':':
                case '\n':
                case '\r':
                    this.lastCheckTextWordLength = 0;
                    this.capsAllowed = true;
                    done = true;
                    break;
            }
        }
        if ((flags & f_Punctuation) != 0) {
            int i = 0;;

            boolean leadingWhiteSpace;
            if (Character.isWhitespace(word[0])) {
                leadingWhiteSpace = true;
                while (i < length && Character.isWhitespace(word[i]))
                    i++;
            } else
                leadingWhiteSpace = false;
            // Only the first punctuation character decides the required spacing; a closing ')',
            // '"' or '\'' right after it needs no space.
            if (i < length) {
                switch (word[i]) {
                    case '?':
                    case ':':
                    case '!':
                        char ch;
                        if (i < length - 1)
                            ch = word[i + 1];
                        else
                            ch = next;
                        if (ch == ')' || ch == '"' || ch == '\'')
                            spaces = 0;
                        else
                            spaces = prefSpaces;
                        break;
                    case ',':
                    case ';':
                        spaces = 1;
                        break;
                    // For example, "3.5" has '5' after the dot, so no space is needed; for "..."
                    // the two following dots mark an ellipsis.
                    case '.':
                        if (i < length - 1)
                            ch = word[i + 1];
                        else
                            ch = next;
                        if (ch == ')' || ch == '"' || ch == '\'')
                            spaces = 0;
                        else {
                            if (ch == ',')
                                spaces = 1;
                            else if (ch == '.' && i < length - 2 && word[i + 2] == '.')
                                spaces = 0;          // ellipsis.
                            else if (Character.isDigit(ch))
                                spaces = 0;          // decimal point.
                            else
                                spaces = prefSpaces;
                        }
                        break;
                    default:
                        spaces = 0;
                        break;
                }
                // Steps past the punctuation character, so the loop below counts only the spaces
                // after it.
                i++;
            }
            // With prefSpaces 1 and the next letter 'T': the run "." leaves one space missing,
            // giving TOO_FEW_SPACES; ". " consumes that space, i reaches length and next stays
            // 'T', so the run passes; ".  " leaves next on the second space, giving
            // TOO_MANY_SPACES.
            if (spaces != 0) {
                if (leadingWhiteSpace) {
                    // whitespace before the punctuation
                    this.message = SpellingErrorEvent.LEADING_WHITESPACE;
                    return false;
                }
                while (spaces != 0 && i < length && word[i] == ' ') {
                    i++;
                    spaces--;
                }
                if (i < length)
                    next = word[i];
                if (spaces != 0 && next != '\000' && !Character.isWhitespace(next)) {
                    // too few spaces after the punctuation
                    this.message = SpellingErrorEvent.TOO_FEW_SPACES;
                    return false;
                }
                if (next == ' ') {
                    // too many spaces after the punctuation
                    this.message = SpellingErrorEvent.TOO_MANY_SPACES;
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Consumes one run starting at ch and returns true when scanning should stop. With
     * pauseAllways, the || short-circuits, so listeners are not called and the first error stops
     * the scan; otherwise a listener decides.
     */
    private boolean checkWord(boolean pauseAllways) throws SpellingException {
        boolean pause = false;
         
        int wordOffset = 0;
        int startOffset = offset;
        if (Character.isLetterOrDigit(ch)) {
            boolean wordDone = false;
            while (!wordDone) {
                if (ch != '\000' && wordOffset != maxWord) {
                    if (Character.isLetterOrDigit(ch))
                        word[wordOffset++] = ch;
                    else if ((ch == '\'' || ch == '-') && offset < text.length() && Character.isLetterOrDigit(text.charAt(offset)))
                        word[wordOffset++] = ch;
                    else {
                        wordDone = true;
                        continue;
                    }
                } else {
                    wordDone = true;
                    continue;
                }
                nextCh();
            }
            // Skips the letters that did not fit in the buffer, so an overlong word is still
            // treated as one run.
            while (Character.isLetterOrDigit(ch))
                nextCh();
            if (!inDictionary(word, wordOffset)) {
                String word = new String(this.word, 0, wordOffset);
                // startOffset - 1 is the index of the run's first character, because ch was read
                // from offset - 1.
                pause = pauseAllways || notifySpellingErrorListenersOfError(word, startOffset - 1);
            }
            // The word is remembered even when flagged, so a following identical word is reported
            // as repeated.
            copyChars(this.lastCheckTextWord, word, wordOffset);
            this.lastCheckTextWordLength = wordOffset;
        } else {
            while (ch != '\000' && !Character.isLetterOrDigit(ch) && wordOffset < maxWord) {
                word[wordOffset++] = ch;
                nextCh();
            }
            while (ch != '\000' && !Character.isLetterOrDigit(ch))
                nextCh();
            // next is the first character of the following word, or '\000' at the end of the text;
            // checkPunctuation uses it when the punctuation ends the run.
            char next = '\000';
            if (ch != '\000')
                next = ch;
            if (!checkPunctuation(word, wordOffset, next)) {
                String word = new String(this.word, 0, wordOffset);
                pause = pauseAllways || notifySpellingErrorListenersOfError(word, startOffset - 1);
            }
            copyChars(this.lastCheckTextToken, word, wordOffset);
        }
        return pause;
    }

    private void copyChars(char[] to, char[] from, int length) {
        for (int i = 0; i < length; i++)
            to[i] = from[i];
    }

    /**
     * Tries an exact match first and capitalizes a lowercase replacement when the last run left
     * capsAllowed set. Otherwise it retries with the first letter lowercased; for example, with
     * "teh" mapped to "the", "Teh" gives "The". An empty from makes charAt(0) throw.
     */
    public String getChange(String from) {
        int i = fromWords.indexOf(from);
        if (i >= 0) {
            String to = (String) toWords.elementAt(i);
            if (Character.isLowerCase(from.charAt(0)) && Character.isLowerCase(to.charAt(0)) && this.capsAllowed)
                to = Character.toUpperCase(to.charAt(0)) + to.substring(1);
            return to;
        }
        from = Character.toLowerCase(from.charAt(0)) + from.substring(1);
        i = fromWords.indexOf(from);
        if (i >= 0) {
            String to = (String) toWords.elementAt(i);
            return Character.toUpperCase(to.charAt(0)) + to.substring(1);
        }
        return null;
    }

    public static String getCountry() {
        return country;
    }

    public static int getFlags() {
        return flags;
    }

    public static String getLanguage() {
        return language;
    }

    public String getPreferenceID() {
        return "spel";
    }

    public static int getSpaces() {
        return prefSpaces;
    }

    /**
     * Repeated words get no suggestions. A capitalization error gets one suggestion with its first
     * letter's case flipped, scored 100, and everything else goes to the main dictionary.
     */
    public SpellingSuggestion[] getSuggestions(SpellingErrorEvent event) throws IOException {
        switch (event.getMessage()) {
            case SpellingErrorEvent.REPEATED:
                // repeated word
                return null;
            case SpellingErrorEvent.CAPITALIZATION:
                // capitalization: suggest the word with its first letter's case flipped
                String word;
                if (Character.isUpperCase(event.getWord().charAt(0)))
                    word = new StringBuffer(String.valueOf(Character.toLowerCase(event.getWord()
                            .charAt(0)))).append(event.getWord().substring(1)).toString();
                else
                    word = new StringBuffer(String.valueOf(Character.toUpperCase(event.getWord()
                            .charAt(0)))).append(event.getWord().substring(1)).toString();
                SpellingSuggestion suggestion = new SpellingSuggestion(word, 100);
                SpellingSuggestion[] suggestions = new SpellingSuggestion[1];
                suggestions[0] = suggestion;
                return suggestions;
            default:
                return dict.getSuggestions(event.getWord().toCharArray(), event.getWord().length());
        }
    }

    /**
     * Uses the same reset as check but stops at the first error without notifying error or done
     * listeners and without saving the added words.
     */
    public boolean hasErrors() throws SpellingException {
        this.capsAllowed = true;
        this.offset = 0;
        this.lastCheckTextWordLength = 0;
        this.message = SpellingErrorEvent.NONE;
        nextCh();
        while (true) {
            if (ch == '\000')
                break;
            if (checkWord(true))
                return true;
        }
        return false;
    }

    public void ignore(String word) {
        ignore.add(word);
    }

    /**
     * The checks run in a fixed order: length, digits, numeric form, all-uppercase, repetition,
     * then the main, added-word and ignore dictionaries, and finally hyphen splitting. Each
     * rejecting branch sets message first.
     */
    private boolean inDictionary(char[] word, int length) throws SpellingException {
        if (length > maxWord - 1)
            return true;
        if ((flags & f_Numbers) == 0) {
            for (int i = 0; i < length; i++) {
                if (Character.isDigit(word[i]))
                    return true;
            }
        }

        // Accepts digits, signs and at most one E. With f_Numbers set, "12" or "3E-5" is still
        // accepted here; only mixed words such as "a1b" go on to the dictionaries.
        boolean exponent = false;
        boolean isNumber = true;
        for (int i = 0; i < length; i++) {
            if (!exponent && Character.toUpperCase(word[i]) == 'E')
                exponent = true;
            else if (!Character.isDigit(word[i]) && word[i] != '-' && word[i] != '+') {
                isNumber = false;
                break;
            }
        }
        if (isNumber)
            return true;

        // Words without lowercase letters, such as "NASA", are accepted unless f_Capitals is set.
        if ((flags & f_Capitals) == 0) {
            boolean isUppercase = true;
            for (int i = 0; i < length; i++) {
                if (Character.isLowerCase(word[i])) {
                    isUppercase = false;
                    break;
                }
            }
            if (isUppercase)
                return true;
        }

        if ((flags & f_Repeated) != 0) {
            // The comparison is exact and case-sensitive, so "The the" is not reported as
            // repeated.
            if (charsEqual(word, length, this.lastCheckTextWord, this.lastCheckTextWordLength)) {
                // repeated word
                this.message = SpellingErrorEvent.REPEATED;
                return false;
            }
        }

        int result;
        try {
            result = dict.hasWord(word, length);
            if (result != SpellingDictionary.NOT_IN_DICTIONARY) {
                if ((flags & f_Capitalization) == 0)
                    return true;
                // At a sentence start, a known word must begin with an uppercase letter.
                if (capsAllowed) {
                    if (!Character.isUpperCase(word[0])) {
                        this.message = SpellingErrorEvent.CAPITALIZATION;
                        return false;
                    }
                    return true;
                }
                // Outside a sentence start, a main-dictionary result of CASECONVERTED is a
                // capitalization error unless a user dictionary returns neither NOT_IN_DICTIONARY
                // nor CASECONVERTED.
                if (result != SpellingDictionary.CASECONVERTED)
                    return true;
                result = words.hasWord(word, length);
                if (result != SpellingUserDictionary.NOT_IN_DICTIONARY && result != SpellingUserDictionary.CASECONVERTED)
                    return true;
                result = ignore.hasWord(word, length);
                if (result != SpellingUserDictionary.NOT_IN_DICTIONARY && result != SpellingUserDictionary.CASECONVERTED)
                    return true;
                this.message = SpellingErrorEvent.CAPITALIZATION;
                return false;
            }
        } catch (FileNotFoundException fn) {
            throw new SpellingException(SpellingException.MISSING_MAIN);
        } catch (IOException io) {
            throw new SpellingException(SpellingException.ERROR_LOADING_MAIN);
        }

        // Same capitalization rules as above, applied to words the user added.
        result = words.hasWord(word, length);
        if (result != SpellingUserDictionary.NOT_IN_DICTIONARY) {
            if ((flags & f_Capitalization) != 0) {
                if (capsAllowed) {
                    if (!Character.isUpperCase(word[0])) {
                        this.message = SpellingErrorEvent.CAPITALIZATION;
                        return false;
                    }
                } else if (result == SpellingUserDictionary.CASECONVERTED) {
                    result = ignore.hasWord(word, length);
                    if (result != SpellingUserDictionary.NOT_IN_DICTIONARY && result != SpellingUserDictionary.CASECONVERTED)
                        return true;
                    this.message = SpellingErrorEvent.CAPITALIZATION;
                    return false;
                }
            }
            return true;
        }

        result = ignore.hasWord(word, length);
        if (result != SpellingUserDictionary.NOT_IN_DICTIONARY) {
            if ((flags & f_Capitalization) != 0) {
                if (capsAllowed) {
                    if (!Character.isUpperCase(word[0])) {
                        this.message = SpellingErrorEvent.CAPITALIZATION;
                        return false;
                    }
                } else if (result == SpellingUserDictionary.CASECONVERTED) {
                    this.message = SpellingErrorEvent.CAPITALIZATION;
                    return false;
                }
            }
            return true;
        }

        // a hyphenated word is accepted when both of its parts are
        for (int i = 0; i <= length; i++) {
            if (word[i] == '-') {
                char[] word2 = new char[length - i];
                for (int j = i + 1; j < length; j++)
                    word2[j - i - 1] = word[j];
                if (i > 0) {
                    if (length - i - 1 > 0) {
                        if (inDictionary(word, i))
                            if (inDictionary(word2, length - i - 1))
                                return true;
                    }
                }
                break;
            }
        }

        // unknown word
        this.message = SpellingErrorEvent.NOT_IN_DICTIONARY;
        return false;
    }

    /**
     * '\000' serves as the end-of-text marker, so a NUL character inside the text also ends the
     * scan.
     */
    private char nextCh() {
        if (offset < text.length())
            ch = text.charAt(offset++);
        else
            ch = '\000';
        return ch;
    }

    private void notifySpellingDoneListeners() {
        for (int i = 0; i < spellingDoneListeners.size(); i++) {
            SpellingDoneListener listener = (SpellingDoneListener) spellingDoneListeners.elementAt(i);
            listener.done();
        }
    }

    /**
     * Every listener is called even after one asks to pause; a single false return is enough to
     * pause.
     */
    private boolean notifySpellingErrorListenersOfError(String word, int offset) {
        SpellingErrorEvent event = new SpellingErrorEvent(text, word, offset, this.message);
        boolean pause = false;
        for (int i = 0; i < spellingErrorListeners.size(); i++) {
            SpellingErrorListener listener = (SpellingErrorListener) spellingErrorListeners.elementAt(i);
            if (!listener.error(event))
                pause = true;
        }
        return pause;
    }

    /**
     * Expects the layout that writePreference writes (0, a second int, flags, spaces); any other
     * version leaves the current flags and spacing unchanged.
     */
    public void readPreference(InputFrame in) throws IOException, MyException {
        int version = in.readInt();
        if (version == 0) {
            // skipped value
            in.readInt();
            flags = in.readInt();
            prefSpaces = in.readInt();
        }
	}

    /**
     * The done listeners are queued with invokeLater, so they may run after this method returns.
     * The added words are saved only when the end of the text is reached, not on a pause.
     */
    public void resume() throws SpellingException {
        boolean done = false;

        while (!done) {
            if (ch == '\000') {
                done = true;
                Runnable set = new Runnable() {
                    public void run() {
                        notifySpellingDoneListeners();
                    }
                };
                SwingUtilities.invokeLater(set);
                try {
                    words.save();
                } catch (IOException io) {
                    throw new SpellingException(SpellingException.CANT_SAVE_USER_DICTIONARY);
                }
            } else
                done = checkWord(false);
        }
    }

    public void removeSpellingDoneListener(SpellingDoneListener l) {
        spellingDoneListeners.removeElement(l);
    }

    public void removeSpellingErrorListener(SpellingErrorListener l) {
        spellingErrorListeners.removeElement(l);
    }

    /**
     * Marks preferences dirty only on a real change, so an unchanged value triggers no save.
     */
    public static void setFlags(int fl) {
        if (flags != fl) {
            flags = fl;
            PreferenceManager.setDirty(true);
        }
    }

    public static void setSpaces(int spaces) {
        if (prefSpaces != spaces) {
            prefSpaces = spaces;
            PreferenceManager.setDirty(true);
        }
    }

    /**
     * Does not reset the read position; check and hasErrors do that.
     */
    public void setText(String text) {
        this.text = text;
    }

    public void writePreference(RandomAccessOutputStream out) throws IOException, MyException {
        OutputFrame frame = new OutputFrame(out, this.getPreferenceID());
        // Writes the version number 0; readPreference reads and discards the next int.
        out.writeInt(0);
        out.writeInt(2);
        out.writeInt(flags);
        out.writeInt(prefSpaces);
        frame.close();
    }
}
