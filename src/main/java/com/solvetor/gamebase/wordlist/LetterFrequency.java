/*
 * Pairs a letter with its occurrence count, which WordList sorts most-common first to grade
 * letters.
 */
package com.solvetor.gamebase.wordlist;

public class LetterFrequency{

	public Character letter;
	public Integer frequency;
	
	public LetterFrequency( char letter, int frequency ) {
		super(  );
		this.letter = letter;
		this.frequency = frequency;
	}
	
}
