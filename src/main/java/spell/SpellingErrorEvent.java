/*
 * Immutable record of one spelling problem: the text, the word concerned, an offset and a message
 * code. The code is one of the constants below, from NONE through NOT_IN_DICTIONARY.
 */
package spell;

public class SpellingErrorEvent {
	/**
	 * Message codes stored in message and returned by getMessage.
	 */
	public static final int NONE= 0;
	public static final int LEADING_WHITESPACE= 1;
	public static final int TOO_FEW_SPACES= 2;
	public static final int TOO_MANY_SPACES= 3;
	public static final int REPEATED= 4;
	public static final int CAPITALIZATION= 5;
	public static final int NOT_IN_DICTIONARY= 6;
	
	private String text;
	private String word;
	private int offset;
	private int message;
	
	public SpellingErrorEvent(String text,String word,int offset,int message) {
		this.text= text;
		this.word= word;
		this.offset= offset;
		this.message= message;
	}
	
	public int getMessage() {
		return message;
	}
	
	public int getOffset() {
		return offset;
	}
	
	public String getText() {
		return text;
	}
	
	public String getWord() {
		return word;
	}	
}
