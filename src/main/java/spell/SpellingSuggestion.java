/*
 * Holds one candidate replacement word together with the score used to rank it.
 */
package spell;

//A suggested word and its score; higher scores sort first
public class SpellingSuggestion implements Comparable {
	private String word;
	private int score;

	public SpellingSuggestion(String word, int score) {
		this.word = word;
		this.score = score;
		}
	/**
	 * Reverses natural order, so an ascending sort puts score 9 before 4; equal scores give 0.
	 */
	public int compareTo(Object other) {
		if (score < ((SpellingSuggestion)other).score) return 1;
		if (score > ((SpellingSuggestion)other).score) return -1;
		return 0;
		}
	public String getSuggestion() {return word;}
	public int getScore() {return score;}
	public String toString() {return word;}
	}
