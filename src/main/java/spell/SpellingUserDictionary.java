package spell;

import Wolf.WolfBase;
import Wolf.io.FileNames;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Vector;

//Class to handle a user dictionary. The user dictionary may be permanent or temporary.
//Saves are delayed until save() is called.
//Permanent dictionaries load Dict_user.bin, falling back to userdictionary.bin if it can't be read.

public class SpellingUserDictionary {
	public static final int IN_DICTIONARY = 1;
	public static final int CASECONVERTED = 2;
	public static final int NOT_IN_DICTIONARY = 0;
	private static final int EOF = -1;

	private boolean dirty;
	private File file;
	private boolean permanent;
	/**
	 * Holds words in insertion order, keeps duplicates, and is searched linearly.
	 */
	Vector words = new Vector();

	//Create a user dictionary. Permanent dictionaries save and load the user dictionary.
	//Temporary dictionaries only keep words for the current session
	public SpellingUserDictionary(boolean permanent) throws IOException {
		this.permanent = permanent;
		boolean readDictionary = false;
		if (permanent) {
			//Handle one or the other
			try {
				String dictionary = "media/dictionaries/Dict_user.bin";
				URL url = FileNames.toURL(FileNames.concatPath(WolfBase.getApplet().getCodeBase().toString(), dictionary));
				URL cached = WolfBase.getApplet().getSite().getCache().cacheURL(url);
				// If the cache returns null, the dictionary is read and saved in its own place.
				if (cached != null) url = cached;
				file= new File(FileNames.stripProtocol(url.toString()));
				if (file != null) {
					DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
					try {
						// Set once the file opens, so even an empty or partly read file prevents
						// the fallback.
						readDictionary = true;
						//Skip the byte order mark
						nextCh(in);
						String word = nextWord(in);
						// An empty word marks the end of the input.
						while (word.length() != 0) {
							add(word);
							word = nextWord(in);
							}
						}
					catch (EOFException e) {
						// do nothing
						}
					finally {
						in.close();
						}
					}
				}
			catch (FileNotFoundException e1) {
				//ignore
				}

			// The fallback holds readUTF records, each a two-byte length followed by modified
			// UTF-8.
			if (!readDictionary) try {
				//Read userdictionary.bin
				File f = new File("media/dictionaries/userdictionary.bin");
				DataInputStream in = new DataInputStream(new FileInputStream(f));
				try {
					while (true) {
						String word = in.readUTF();
						add(word);
						}
					}
				catch (EOFException e) {
					// do nothing
					}
				finally {
					in.close();
					}
				}
			catch (FileNotFoundException e1) {
				//ignore
				}
			}
		// Loading called add(), which set dirty. Clearing it here means only later additions are
		// saved.
		dirty = false;
		}

	//Add a word to the user dictionary
	public void add(String word) {
		dirty = true;
		words.addElement(word);
		}

	//Return IN_DICTIONARY if a word is in the user dictionary. Common capitalizations return CASECONVERTED.
	public int hasWord(char word[], int length) {
		String s = new String(word, 0, length);
		for (int i=0; i<words.size(); ++i) {
			if (s.equals(words.elementAt(i))) return IN_DICTIONARY;
			}
		// Lowercases only the first character, so "Hello" matches a stored "hello". The length
		// must be at least 1.
		String lcstr = Character.toLowerCase(word[0])+new String(word, 1, length-1);
		// If the first character is already lowercase, this scan would repeat the exact match, so
		// it is skipped.
		if (!s.equals(lcstr)) {
			for (int i=0; i<words.size(); ++i) {
				if (lcstr.equals(words.elementAt(i))) return CASECONVERTED;
				}
			}
		return NOT_IN_DICTIONARY;
		}

	//Get the next unicode character. Reads in big-endian order.
	//Return EOF if there are no more characters
	private int nextCh(DataInput in) throws IOException {
		try {
			int b1 = in.readUnsignedByte();
			int b2 = in.readUnsignedByte();
			if (b1 == SpellingUserDictionary.EOF || b2 == SpellingUserDictionary.EOF)
				return SpellingUserDictionary.EOF;
			// Two bytes form one big-endian char. For example, 0x00 then 0x41 gives 0x0041, 'A'.
			int c = ((b1&0xff)<<8)|(b2&0xff);
			return c;
			}
		catch (EOFException e) {
			return SpellingUserDictionary.EOF;
			}
		}

	//Get the next word from the dictionary. Reads in big-endian order.
	//Return an empty word if there are no more words
	private String nextWord(DataInput in) throws IOException {
		StringBuffer buffer = new StringBuffer();
		int ch = nextCh(in);
		while (Character.isWhitespace((char)ch)) ch = nextCh(in);
		// EOF cast to char is 0xFFFF, which is not whitespace, so the leading skip ends at end of
		// input.
		while (ch != SpellingUserDictionary.EOF && !Character.isWhitespace((char)ch)) {
			buffer.append((char)ch);
			ch = nextCh(in);
		}
		return buffer.toString();
		}

	//Save changes to the dictionary. Changes are only saved if the file is marked as permanent
	public void save() throws IOException {
		if (dirty && permanent) {
			dirty = false;
			RandomAccessFile out = new RandomAccessFile(file, "rw");
			// Writes the layout that nextCh and nextWord read: a byte order mark, then big-endian
			// chars, with one word per newline.
			out.writeShort(0xFEFF);
			for (int i=0; i<words.size(); ++i) {
				String word = (String)words.elementAt(i);
				for (int j=0; j<word.length(); ++j) {
					out.writeShort(word.charAt(j));
					}
				out.writeShort('\n');
				}
			out.close();
			}
		}
	}
