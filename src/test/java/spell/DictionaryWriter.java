package spell;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Collections;
import java.util.PriorityQueue;
import java.util.TreeSet;
import java.util.Vector;

/**
 * Makes a dictionary file in the layout SpellingDictionary reads (version 3) from a plain word
 * list, one word a line. Not a test: run it by hand to make the shipped dictionary again:
 * <pre>
 * java spell.DictionaryWriter /usr/share/dict/words media/dictionaries/Dict_en.bin
 * </pre>
 * The word list is Debian's wamerican (/usr/share/dict/american-english).
 * <p>
 * Layout, all big-endian: int version 3; int N; N tree nodes of two ints (a leaf has -1 and its
 * symbol, another node the offsets of its left and right children from the start of the tree);
 * the one-letter words; the two-letter words; the hash characters a-z; the file offset and the
 * word count of each block of longer words, by their first two characters; the blocks. A word in
 * a block is the number of leading characters it shares with the word before it, its other
 * characters and a 0, each as a Huffman code, most significant bit first, a 1 bit going left.
 * Each block starts on a byte. One byte of padding ends the file, as in the shipped dictionary,
 * and an empty block gets the offset where it would start, never 0.
 */
public class DictionaryWriter {
	private static final int version = 3;

	/**
	 * The hash characters; every character a word can start with either is one of them or falls
	 * outside the range, so SpellingDictionary.hash always ends.
	 */
	private static final int[] hashChars = new int[26];

	static {
		for (int i = 0; i < 26; i++)
			hashChars[i] = 'a' + i;
	}

	private static class Node implements Comparable {
		int symbol = -1;
		long weight;
		Node left, right;
		int index;

		public int compareTo(Object o) {
			Node other = (Node) o;
			if (weight != other.weight)
				return weight < other.weight ? -1 : 1;
			return symbol - other.symbol;
		}
	}

	public static void main(String[] args) throws IOException {
		String in = args.length > 0 ? args[0] : "/usr/share/dict/words";
		String out = args.length > 1 ? args[1] : "media/dictionaries/Dict_en.bin";
		Vector words = readWords(new File(in));
		File outFile = new File(out);
		if (outFile.getParentFile() != null)
			outFile.getParentFile().mkdirs();
		write(words, outFile);
		System.out.println(words.size() + " words, " + outFile.length() + " bytes: " + outFile);
	}

	/**
	 * Reads the list as UTF-8, one word a line, without blanks and duplicates.
	 */
	public static Vector readWords(File list) throws IOException {
		TreeSet set = new TreeSet();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(list), "UTF-8"));
		try {
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() > 0)
					set.add(line);
			}
		} finally {
			reader.close();
		}
		return new Vector(set);
	}

	/**
	 * The same binary search as SpellingDictionary.hash over the table a-z.
	 */
	static int hash(char ch) {
		int hashSize = hashChars.length;
		int hashSize2 = 1;
		while (hashSize2 < hashSize)
			hashSize2 = hashSize2 << 1;
		int h = Character.toLowerCase(ch);
		int step = hashSize2 / 2;
		int i = step;
		while (i >= hashSize || hashChars[i] != h) {
			step /= 2;
			if (step == 0)
				step = 1;
			if (i < hashSize && hashChars[i] <= h) {
				i += step;
				if (i >= hashSize && step == 1)
					return 0;
			} else {
				i -= step;
				if (i < 0)
					return 0;
			}
		}
		return i;
	}

	/**
	 * Writes the dictionary. Of the one-letter words only "a" and "I" are kept, since a list has
	 * every letter; two-letter words are kept as they are.
	 */
	public static void write(Vector words, File file) throws IOException {
		int hashSize = hashChars.length;
		Vector oneCharWords = new Vector();
		Vector twoCharWords = new Vector();
		Vector[][] blocks = new Vector[hashSize][hashSize];
		for (int i = 0; i < hashSize; i++)
			for (int j = 0; j < hashSize; j++)
				blocks[i][j] = new Vector();

		for (int i = 0; i < words.size(); i++) {
			String word = (String) words.elementAt(i);
			if (word.length() == 1) {
				if (word.equals("a") || word.equals("I"))
					oneCharWords.addElement(word);
			} else if (word.length() == 2)
				twoCharWords.addElement(word);
			else
				blocks[hash(word.charAt(0))][hash(word.charAt(1))].addElement(word);
		}

		// The symbols of each block: the shared length, the other characters, then 0.
		long[] counts = new long[0x10000];
		Vector[][] symbols = new Vector[hashSize][hashSize];
		for (int i = 0; i < hashSize; i++) {
			for (int j = 0; j < hashSize; j++) {
				Vector block = blocks[i][j];
				Collections.sort(block);
				Vector s = new Vector();
				String last = "";
				for (int w = 0; w < block.size(); w++) {
					String word = (String) block.elementAt(w);
					int shared = 0;
					while (shared < last.length() && shared < word.length() - 1
							&& last.charAt(shared) == word.charAt(shared))
						shared++;
					s.addElement(new Integer(shared));
					for (int c = shared; c < word.length(); c++)
						s.addElement(new Integer(word.charAt(c)));
					s.addElement(new Integer(0));
					last = word;
				}
				for (int k = 0; k < s.size(); k++)
					counts[((Integer) s.elementAt(k)).intValue()]++;
				symbols[i][j] = s;
			}
		}

		// The Huffman tree and the code of each symbol.
		PriorityQueue queue = new PriorityQueue();
		for (int c = 0; c < counts.length; c++) {
			if (counts[c] > 0) {
				Node n = new Node();
				n.symbol = c;
				n.weight = counts[c];
				queue.add(n);
			}
		}
		while (queue.size() > 1) {
			Node n = new Node();
			n.left = (Node) queue.poll();
			n.right = (Node) queue.poll();
			n.weight = n.left.weight + n.right.weight;
			n.symbol = Math.min(n.left.symbol, n.right.symbol);
			queue.add(n);
		}
		Node root = (Node) queue.poll();
		Vector nodes = new Vector();
		number(root, nodes);
		String[] codes = new String[counts.length];
		makeCodes(root, "", codes);

		// The blocks' bits, each block starting on a byte.
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		int[][] blockStarts = new int[hashSize][hashSize];
		for (int i = 0; i < hashSize; i++) {
			for (int j = 0; j < hashSize; j++) {
				blockStarts[i][j] = data.size();
				Vector s = symbols[i][j];
				int current = 0;
				int bits = 0;
				for (int k = 0; k < s.size(); k++) {
					String code = codes[((Integer) s.elementAt(k)).intValue()];
					for (int b = 0; b < code.length(); b++) {
						current = (current << 1) | (code.charAt(b) == '1' ? 1 : 0);
						bits++;
						if (bits == 8) {
							data.write(current);
							current = 0;
							bits = 0;
						}
					}
				}
				if (bits > 0)
					data.write(current << (8 - bits));
			}
		}

		int header = 8 + nodes.size() * 8 + 4 + 2 * oneCharWords.size() + 4 + 4 * twoCharWords.size() + 4
				+ 2 * hashSize + 8 * hashSize * hashSize;
		DataOutputStream out = new DataOutputStream(new FileOutputStream(file));
		try {
			out.writeInt(version);
			out.writeInt(nodes.size());
			for (int n = 0; n < nodes.size(); n++) {
				Node node = (Node) nodes.elementAt(n);
				if (node.left == null) {
					out.writeInt(-1);
					out.writeInt(node.symbol);
				} else {
					out.writeInt(node.left.index * 8);
					out.writeInt(node.right.index * 8);
				}
			}
			out.writeInt(oneCharWords.size());
			for (int i = 0; i < oneCharWords.size(); i++)
				out.writeShort(((String) oneCharWords.elementAt(i)).charAt(0));
			out.writeInt(twoCharWords.size());
			for (int i = 0; i < twoCharWords.size(); i++) {
				String word = (String) twoCharWords.elementAt(i);
				out.writeShort(word.charAt(0));
				out.writeShort(word.charAt(1));
			}
			out.writeInt(hashSize);
			for (int i = 0; i < hashSize; i++)
				out.writeShort(hashChars[i]);
			for (int i = 0; i < hashSize; i++)
				for (int j = 0; j < hashSize; j++)
					out.writeInt(header + blockStarts[i][j]);
			for (int i = 0; i < hashSize; i++)
				for (int j = 0; j < hashSize; j++)
					out.writeInt(blocks[i][j].size());
			data.writeTo(out);
			// The padding byte that ends the file.
			out.writeByte(0);
		} finally {
			out.close();
		}
	}

	/**
	 * Numbers the nodes root first, so the root is the first node of the file.
	 */
	private static void number(Node node, Vector nodes) {
		node.index = nodes.size();
		nodes.addElement(node);
		if (node.left != null) {
			number(node.left, nodes);
			number(node.right, nodes);
		}
	}

	private static void makeCodes(Node node, String code, String[] codes) {
		if (node.left == null)
			codes[node.symbol] = code.length() == 0 ? "0" : code;
		else {
			makeCodes(node.left, code + "1", codes);
			makeCodes(node.right, code + "0", codes);
		}
	}
}
