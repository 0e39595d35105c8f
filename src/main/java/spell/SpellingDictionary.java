/*
 * Loads a binary spelling dictionary and answers word lookups and suggestions from it. Words of
 * one or two characters are held in small arrays in memory. Longer words sit in buckets indexed by
 * their first two characters, and each bucket is a run of front-coded words whose characters are
 * bit codes resolved through a prefix tree. loadDictionary reads the header, tree and index once;
 * load reads a bucket from the file on first use, caches it, and resets a shared bit cursor that
 * nextWord consumes. Because of that shared cursor, load must precede each scan and two scans
 * cannot be interleaved.
 */
package spell;

import Wolf.WolfBase;
import Wolf.io.FileNames;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.Vector;

public class SpellingDictionary {
	/**
	 * Return codes of hasWord; CASECONVERTED means the word matched only after its first letter
	 * was lowercased.
	 */
	public static final int NOT_IN_DICTIONARY = 0;
	public static final int IN_DICTIONARY = 1;
	public static final int CASECONVERTED = 2;

	/**
	 * The file must start with this version number; loadDictionary rejects any other value with a
	 * SpellingException.
	 */
	private static final int dictionaryVersion = 3;

	/**
	 * Decoding tree node: an inner node has both children, and a leaf has left null and carries
	 * its decoded value in ch.
	 */
	private class Node {
		Node left, right;
		int ch;
	}

	/**
	 * The dictionary file that was resolved; it is reopened for every bucket read and by dictSize.
	 */
	private File file;
	private Node nodes;
	/**
	 * Index characters searched by hash, which needs them in ascending order; the bucket offsets
	 * in the file and the word counts are indexed [first char][second char].
	 */
	private int[] hashChars;
	private int[][] hashOffsets, hashWordCounts;
	/**
	 * Per-bucket byte cache, filled lazily by load; an entry stays null until its bucket is first
	 * read.
	 */
	private byte[][][] buffer;
	/**
	 * hashSize is the number of index characters; hashSize2 is the smallest power of two not below
	 * it (26 gives 32) and seeds the binary search step.
	 */
	private int hashSize, hashSize2;
	/**
	 * The previous decoded word, whose prefix nextWord reuses; load resets it to empty at each
	 * bucket start.
	 */
	private String lastWord;
	/**
	 * Spaces suggested after sentence punctuation; only the value 2 adds the second space, and
	 * this class never changes it.
	 */
	private int spaces = 2;

	private char[] oneCharWords;
	private char[][] twoCharWords;

	/**
	 * Uses the first dictionary found, in this order: Dict_<language>_<country>.bin (only when
	 * country is non-empty), Dict_<language>.bin, then Dict_en.bin. Each is resolved against the
	 * applet code base and passed through the cache; a null cached URL or a missing local file
	 * moves on to the next candidate.
	 */
	public SpellingDictionary(String language, String country) throws SpellingException, FileNotFoundException,
			IOException {
		if (country != null && country.length() > 0) {
			String dictionary = "media/dictionaries/" + "Dict_" + language + "_" + country + ".bin";
			URL dictionaryURL = FileNames.toURL(FileNames.concatPath(WolfBase.getApplet().getCodeBase().toString(),
					dictionary));
			dictionaryURL = WolfBase.getCache().cacheURL(dictionaryURL);
			if (dictionaryURL != null) {
				file = new File(FileNames.stripProtocol(dictionaryURL.toString()));
				if (!file.exists()) {
					file = null;
				}
			}
		}
		if (file == null) {
			String dictionary = "media/dictionaries/" + "Dict_" + language + ".bin";
			URL dictionaryURL = FileNames.toURL(FileNames.concatPath(WolfBase.getApplet().getCodeBase().toString(),
					dictionary));
			dictionaryURL = WolfBase.getCache().cacheURL(dictionaryURL);
			if (dictionaryURL != null) {
				file = new File(FileNames.stripProtocol(dictionaryURL.toString()));
				if (!file.exists()) {
					file = null;
				}
			}
		}
		// The last fallback is not checked for existence; only a null URL throws here, so a
		// missing file fails later when loadDictionary opens it.
		if (file == null) {
			String dictionary = "media/dictionaries/" + "Dict_en.bin";
			URL dictionaryURL = FileNames.toURL(FileNames.concatPath(WolfBase.getApplet().getCodeBase().toString(),
					dictionary));
			dictionaryURL = WolfBase.getCache().cacheURL(dictionaryURL);
			if (dictionaryURL == null) {
				throw new FileNotFoundException(dictionary);
			}
			file = new File(FileNames.stripProtocol(dictionaryURL.toString()));

		}
		loadDictionary();
	}

	/**
	 * Orders two words character by character over their common length, and puts the shorter first
	 * when one is a prefix of the other. The first-character test lets a case-only difference fall
	 * through to the raw comparison: 'T' against 't' enters the loop and returns -1 because 84 is
	 * below 116.
	 */
	private int compare(char[] w1, int len1, char[] w2, int len2) {
		if (w1[0] != w2[0] && Character.toLowerCase(w1[0]) != w2[0]) {
			if (w1[0] < w2[0]) {
				return -1;
			} else {
				return 1;
			}
		} else {
			int len0 = Math.min(len1, len2);
			for (int i = 0; i < len0; i++) {
				if (w1[i] != w2[i]) {
					if (w1[i] < w2[i]) {
						return -1;
					} else {
						return 1;
					}
				}
			}
			if (len1 == len2) {
				return 0;
			}
			if (len1 < len2) {
				return -1;
			} else {
				return 1;
			}
		}
	}

	/**
	 * Bucket byte length: the next bucket's offset (row-major, wrapping to the next row) minus
	 * this one's. For the very last bucket, or when the next offset is zero while this one is not,
	 * the end is the file length, counted by reading the whole file in 256-byte chunks.
	 */
	private int dictSize(int dm1, int dm2) throws FileNotFoundException, IOException {
		int pos1 = hashOffsets[dm1][dm2];
		int pos2 = 0;
		dm2++;
		if (dm2 == hashSize) {
			dm2 = 0;
			dm1++;
		}
		if (dm1 == hashSize || (hashOffsets[dm1][dm2] == 0 && pos1 != 0)) {
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[256];
			int read = 0;
			while (read >= 0) {
				read = in.read(buffer, 0, buffer.length);
				if (read > 0) {
					pos2 += read;
				}
			}
			in.close();
		} else {
			pos2 = hashOffsets[dm1][dm2];
		}
		return pos2 - pos1;
	}

	/**
	 * Builds candidates according to the input: a lone punctuation mark, a one- or two-character
	 * word checked against the small arrays, or a longer word scored against buckets. Returns null
	 * when nothing qualifies; otherwise returns the candidates ordered by
	 * SpellingSuggestion.compareTo.
	 */
	public SpellingSuggestion[] getSuggestions(char[] word, int length) throws IOException {

		String suggestion = null;
		Vector suggestions = new Vector();
		if (isPunctuation(word, length)) {
			int i;
			for (i = 0; i < length && Character.isSpaceChar(word[i]); i++)
				;
			// All-space text, which isPunctuation also accepts, has no mark to suggest.
			if (i == length) {
				return null;
			}
			// Suggests the mark plus a space, with a second space after . ! ? : when spaces is 2;
			// for example " ?" yields "?  ".
			suggestion = word[i] + " ";
			switch (word[i]) {
			case '.':
			case '!':
			case '?':
			case ':':
				if (spaces == 2) {
					suggestion += " ";
				}
			}
			suggestions.addElement(new SpellingSuggestion(suggestion, 100));
		} else if (hasLetterOrDigit(word, length)) {
			boolean uppercase = Character.isUpperCase(word[0]);
			// Single characters: every case-insensitive match scores 100, and an uppercase input
			// letter stays uppercase.
			if (length == 1) {
				for (int i = 0; i < oneCharWords.length; i++) {
					if (Character.toUpperCase(word[0]) == Character.toUpperCase(oneCharWords[i])) {
						if (uppercase) {
							suggestions.addElement(new SpellingSuggestion(
									new StringBuffer().append(Character.toUpperCase(oneCharWords[i])).toString(), 100));
						} else {
							suggestions.addElement(new SpellingSuggestion(new StringBuffer().append(oneCharWords[i])
									.toString(), 100));
						}
					}

				}
			} else if (length == 2) {
				for (int i = 0; i < twoCharWords.length; i++) {
					// Two-character words keep any positive similarity score.
					int score = scoreSimilarities(word, length, twoCharWords[i], 2);
					if (score > 0) {
						String s = null;
						if (uppercase) {
							s = new StringBuffer().append(Character.toUpperCase(twoCharWords[i][0])).append(
									twoCharWords[i][1]).toString();
						} else {
							s = new StringBuffer().append(twoCharWords[i][0]).append(twoCharWords[i][1]).toString();
						}
						suggestions.addElement(new SpellingSuggestion(s, score));
					}
				}
			} else {
				// Longer words: scans the bucket of the word's own first two characters, then, for
				// every index character, the buckets with the first or the second character
				// replaced. This lets one wrong letter in either leading position still be found.
				suggestions = getSuggestions2(word[0], word[1], word, length, uppercase);
				for (int c = 0; c < hashSize; c++) {
					char ch = Character.toUpperCase((char) hashChars[c]);

					if (ch != Character.toUpperCase(word[0])) {
						Vector suggestions2 = getSuggestions2(ch, word[1], word, length, uppercase);
						for (int i = 0; i < suggestions2.size(); i++) {
							suggestions.addElement(suggestions2.elementAt(i));
						}
					}

					if (ch != Character.toUpperCase(word[1])) {
						Vector suggestions2 = getSuggestions2(word[0], ch, word, length, uppercase);
						for (int i = 0; i < suggestions2.size(); i++) {
							suggestions.addElement(suggestions2.elementAt(i));
						}
					}
				}
			}
		}
		if (suggestions.size() == 0) {
			return null;
		}
		SpellingSuggestion[] s = new SpellingSuggestion[suggestions.size()];
		for (int i = 0; i < s.length; i++) {
			s[i] = (SpellingSuggestion) suggestions.elementAt(i);
		}
		// Exchange sort that moves the smallest remaining element, by compareTo, into each
		// position i.
		for (int i = 0; i < s.length - 1; i++) {
			for (int j = i + 1; j < s.length; j++) {
				if (s[i].compareTo(s[j]) > 0) {
					SpellingSuggestion temp = s[i];
					s[i] = s[j];
					s[j] = temp;
				}
			}

		}

		return s;
	}

	/**
	 * Decodes every word of bucket (c1, c2) and keeps those scoring at least four points per input
	 * character, for example 20 for a five-letter word; an uppercase input capitalizes each
	 * suggestion's first letter.
	 */
	private Vector getSuggestions2(char c1, char c2, char[] word, int length, boolean uppercase) throws IOException {
		Vector suggestions = new Vector();

		int minScore = length * 4;

		int dm1 = hash(c1);
		int dm2 = hash(c2);

		// The stored word count sets how many words nextWord decodes from this bucket.
		int maxWC = hashWordCounts[dm1][dm2];
		load(dm1, dm2);
		while (maxWC > 0) {
			char[] word2 = nextWord();
			int score = scoreSimilarities(word, length, word2, word2.length);
			if (score >= minScore) {
				if (uppercase) {
					suggestions.addElement(new SpellingSuggestion(Character.toUpperCase(word2[0]) + new String(word2, 1,
							word2.length - 1), score));

				} else {
					suggestions.addElement(new SpellingSuggestion(new String(word2, 0, word2.length), score));
				}
			}
			maxWC--;
		}
		return suggestions;
	}

	/**
	 * Binary search for the lowercased character in hashChars, returning its index, or 0 when
	 * absent, so unknown characters share row or column 0. With hashChars a..e (hashSize 5,
	 * hashSize2 8), 'b' probes index 4 ('e'), then 2 ('c'), then 1, where it is found.
	 */
	private int hash(char ch) {
		int h = Character.toLowerCase(ch);
		int step = hashSize2 / 2;
		int i = step;
		int prev = -1;
		// Probes at or beyond hashSize count as too high, since hashSize2 may exceed the table
		// size.
		while (i >= hashSize || hashChars[i] != h) {
			int last = i;
			step /= 2;
			if (step == 0) {
				step = 1;
			}
			if (i < hashSize && hashChars[i] <= h) {
				i += step;
				if (i >= hashSize && step == 1) {
					return 0;
				}
			} else {
				i -= step;
				if (i < 0) {
					return 0;
				}
			}
			// Landing back on the index probed two steps earlier means the search is oscillating
			// between neighbours without a match.
			if (i == prev) {
				return 0;
			}
			prev = last;
		}
		return i;
	}

	private boolean hasLetterOrDigit(char[] word, int length) {
		for (int i = 0; i < length; i++) {
			if (Character.isLetterOrDigit(word[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns IN_DICTIONARY for an exact match, CASECONVERTED when only the form with a lowercased
	 * first letter matches, and NOT_IN_DICTIONARY otherwise.
	 */
	public int hasWord(char[] word, int length) throws FileNotFoundException, IOException {
		if (length <= 2) {
			if (length == 1) {
				for (int i = 0; i < oneCharWords.length; i++) {
					if (word[0] == oneCharWords[i]) {
						return IN_DICTIONARY;
					}
					if (Character.toLowerCase(word[0]) == oneCharWords[i]) {
						return CASECONVERTED;
					}
				}
			} else {
				// The second character must match exactly; only the first may be case-converted.
				for (int i = 0; i < twoCharWords.length; i++) {
					if (word[1] == twoCharWords[i][1]) {
						if (word[0] == twoCharWords[i][0]) {
							return IN_DICTIONARY;
						} else if (Character.toLowerCase(word[0]) == twoCharWords[i][0]) {
							return CASECONVERTED;
						}
					}
				}
			}
			return NOT_IN_DICTIONARY;
		}
		int dm1 = hash(word[0]);
		int dm2 = hash(word[1]);

		// load must run before nextWord, because it places the shared bit cursor at the bucket
		// start.
		load(dm1, dm2);

		int maxWC = hashWordCounts[dm1][dm2];

		boolean lowercase = false;
		char[] lcWord = null;
		// Only a capitalized first letter gets a lowercased copy, and the rest keeps its case, so
		// "HELLO" is also tried as "hELLO".
		if (Character.isUpperCase(word[0])) {
			lowercase = true;
			lcWord = new char[length];
			lcWord[0] = Character.toLowerCase(word[0]);
			for (int i = 1; i < length; i++) {
				lcWord[i] = word[i];
			}
		}

		while (maxWC > 0) {
			char[] word2 = nextWord();
			int cmp = compare(word, length, word2, word2.length);
			if (cmp == 0) {
				return IN_DICTIONARY;
			}
			if (lowercase) {
				cmp = compare(lcWord, length, word2, word2.length);
				if (cmp == 0) {
					return CASECONVERTED;
				}
			}
			// Stops at the first dictionary word that sorts after the input, which relies on each
			// bucket being stored in ascending order as compare defines it; for a capitalized word
			// the lowercased comparison decides this.
			if (cmp < 0) {
				return NOT_IN_DICTIONARY;
			}
			maxWC--;
		}
		return NOT_IN_DICTIONARY;
	}

	/**
	 * True when the text has no letter or digit and at most one non-space character; empty or
	 * all-space text also gives true.
	 */
	private boolean isPunctuation(char[] word, int length) {
		boolean foundOne = false;
		for (int i = 0; i < length; i++) {
			if (Character.isLetterOrDigit(word[i])) {
				return false;
			}
			if (!Character.isSpaceChar(word[i])) {
				if (foundOne) {
					return false;
				}
				foundOne = true;
			}
		}
		return true;
	}

	/**
	 * Reads the bucket's bytes once and caches them, then resets the cursor: the first byte goes
	 * in curbyte, cp moves past it, no bits are used yet, and the previous word is empty.
	 */
	private void load(int dm1, int dm2) throws FileNotFoundException, IOException {
		if (buffer[dm1][dm2] == null) {
			int size = dictSize(dm1, dm2);
			// One spare byte keeps the array non-empty, so the initial bytes[cp++] works even for
			// a zero-length bucket.
			buffer[dm1][dm2] = new byte[Math.max(0, size) + 1];
			InputStream in = new FileInputStream(file);
			int offset = hashOffsets[dm1][dm2];
			// skip may skip fewer bytes than asked, so it repeats until the offset is reached.
			while (offset > 0) {
				offset -= in.skip(offset);
			}
			offset = 0;
			while (size > 0) {
				int read = in.read(buffer[dm1][dm2], offset, size);
				offset += read;
				size -= read;
			}
			in.close();
		}
		cp = 0;
		bytes = buffer[dm1][dm2];
		curbyte = bytes[cp++];
		bitpos = 0;
		lastWord = "";
	}

	/**
	 * Reads the file in this order: version int, tree entry count, tree nodes of two ints each,
	 * one-char words as a count then shorts, two-char words as a count then short pairs, hashSize,
	 * hashSize index characters as shorts, then hashSize by hashSize ints of offsets and then of
	 * word counts.
	 */
	private void loadDictionary() throws SpellingException, FileNotFoundException, IOException {
		RandomAccessFile in = new RandomAccessFile(file, "r");
		int version = in.readInt();
		if (version != dictionaryVersion) {
			in.close();
			throw new SpellingException(SpellingException.BAD_DICTIONARY_VERSION);
		}
		int entries = in.readInt();
		long mark = in.getFilePointer();
		nodes = readNode(in, mark, mark);
		// readNode seeks around inside the tree, so the pointer is set explicitly past its entries
		// * 8 bytes.
		in.seek(mark + entries * 8);
		int count = in.readInt();
		oneCharWords = new char[count];
		for (int i = 0; i < count; i++) {
			oneCharWords[i] = (char) in.readShort();
		}

		count = in.readInt();
		twoCharWords = new char[count][2];
		for (int i = 0; i < count; i++) {
			twoCharWords[i][0] = (char) in.readShort();
			twoCharWords[i][1] = (char) in.readShort();
		}

		hashSize = in.readInt();
		hashSize2 = 1;
		while (hashSize2 < hashSize) {
			hashSize2 = hashSize2 << 1;
		}
		hashChars = new int[hashSize];
		for (int i = 0; i < hashSize; i++) {
			hashChars[i] = in.readShort();
		}
		hashOffsets = new int[hashSize][hashSize];
		for (int i = 0; i < hashSize; i++) {
			for (int j = 0; j < hashSize; j++) {
				hashOffsets[i][j] = in.readInt();
			}
		}
		hashWordCounts = new int[hashSize][hashSize];
		for (int i = 0; i < hashSize; i++) {
			for (int j = 0; j < hashSize; j++) {
				hashWordCounts[i][j] = in.readInt();
			}
		}
		buffer = new byte[hashSize][hashSize][];
		in.close();
	}

	/**
	 * Bit cursor over the current bucket: bytes is the bucket, cp the next byte index, curbyte the
	 * byte being shifted, and bitpos the bits already taken from it.
	 */
	private int cp;
	private byte[] bytes;
	private int curbyte;
	private int bitpos;

	/**
	 * Returns the next bit as 0x80 or 0, most significant bit first, loading a fresh byte after
	 * eight bits.
	 */
	private int nextBit() {
		if (bitpos == 8) {
			curbyte = bytes[cp++];
			bitpos = 0;
		}
		int bit = curbyte & 0x80;
		curbyte = curbyte << 1;
		bitpos++;
		return bit;
	}

	private final static char nullCh = 0;

	/**
	 * Walks the tree from the root, a set bit going left and a clear bit going right, until
	 * reaching a leaf, and returns that leaf's value.
	 */
	private int nextCh() {
		Node tree = nodes;
		while (tree.left != null) {
			if (nextBit() != 0) {
				tree = tree.left;
			} else {
				tree = tree.right;
			}
		}
		return tree.ch;
	}

	/**
	 * Decodes one front-coded word: the first value is how many leading characters to keep from
	 * the previous word, then characters follow up to a 0 terminator. After "apple", the codes 3,
	 * 'l', 'y', 0 give "apply".
	 */
	private char[] nextWord() {
		String word = "";
		int ch = nextCh();
		if (ch != nullCh) {
			word = lastWord.substring(0, ch);
		}
		ch = nextCh();
		while (ch != nullCh) {
			word += (char) ch;
			ch = nextCh();
		}
		lastWord = word;
		return word.toCharArray();
	}

	/**
	 * Builds the tree recursively from records of two ints; a left value of -1 marks a leaf whose
	 * right value is its character, otherwise both values are child offsets relative to the tree
	 * start.
	 */
	private Node readNode(RandomAccessFile in, long startOffset, long offset) throws IOException {
		in.seek(offset);
		int leftOffset = in.readInt();
		int rightOffset = in.readInt();
		Node n = new Node();
		if (leftOffset == -1) {
			n.ch = rightOffset;
		} else {
			n.left = readNode(in, startOffset, leftOffset + startOffset);
			n.right = readNode(in, startOffset, rightOffset + startOffset);
		}
		return n;
	}

	/**
	 * Walks both words in step: +10 for an exact character, +9 for a case-only difference, -5 for
	 * a swapped pair, -6 for an extra character in either word, and -7 for one differing
	 * character. Any other mismatch costs 10 per remaining character and ends the walk; leftover
	 * characters then cost 4 each. "helo" against "hello" scores 10+10+10-6+10 = 34.
	 */
	private int scoreSimilarities(char[] word1, int length1, char[] word2, int length2) {
		int score = 0;
		int pos1 = 0;
		int pos2 = 0;
		while (pos1 < length1 && pos2 < length2) {
			if (word1[pos1] == word2[pos2]) {
				score += 10;
				pos1++;
				pos2++;
			} else if (Character.toLowerCase(word1[pos1]) == Character.toLowerCase(word2[pos2])) {
				score += 9;
				pos1++;
				pos2++;
			} else {
				if (pos1 + 1 < length1 && pos2 + 1 < length2 && word1[pos1] == word2[pos2 + 1]
						&& word1[pos1 + 1] == word2[pos2]) {
					score -= 5;
					pos1 += 2;
					pos2 += 2;
				} else if (pos1 + 1 < length1 && pos2 + 2 < length2 && word1[pos1] == word2[pos2 + 1]
						&& word1[pos1 + 1] == word2[pos2 + 2]) { // extra character in word2
					score -= 6;
					pos2++;
				} else if (pos1 + 1 == length1 && pos2 + 2 == length2 && word1[pos1] == word2[pos2 + 1]) {
					score -= 6;
					pos2++;
				} else if (pos1 + 2 < length1 && pos2 + 1 < length2 && word1[pos1 + 1] == word2[pos2]
						&& word1[pos1 + 2] == word2[pos2 + 1]) { // extra character in word1
					score -= 6;
					pos1++;
				} else if (pos1 + 2 == length1 && pos2 + 1 == length2 && word1[pos1 + 1] == word2[pos2]) {
					score -= 6;
					pos1++;
				} else if (pos1 + 2 < length1 && pos2 + 2 < length2 && word1[pos1 + 1] == word2[pos2 + 1]
						&& word1[pos1 + 2] == word2[pos2 + 2]) {
					// The next two characters agree, so this one is treated as a single wrong
					// letter.
					score -= 7;
					pos1++;
					pos2++;
				} else if (((pos1 + 2 == length1 && pos2 + 1 < length2) || (pos1 + 1 < length1 && pos2 + 2 == length2))
						&& word1[pos1 + 1] == word2[pos2 + 1]) {
					score -= 7;
					pos1++;
					pos2++;
				} else {
					// Unrecognised mismatch: penalises everything left in both words and stops.
					score -= 10 * (length1 - pos1 + length2 - pos2);
					pos1 = length1;
					pos2 = length2;
				}
			}
		}
		// For example, "cat" against "cats" scores 30 - 4 = 26.
		if (length1 != pos1 || length2 != pos2) {
			score -= 4 * (length1 - pos1 + length2 - pos2);
		}
		return score;
	}

}
