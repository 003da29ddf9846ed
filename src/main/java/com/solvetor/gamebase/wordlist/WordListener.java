package com.solvetor.gamebase.wordlist;

/** Implement this to be notified of when words are both correct and completed */
public interface WordListener {

	/** Notifies the implementor that the given word matches the target word at the given length */
	void wordCompleted( String intermediateWord, String targetWord, int numberOfLetters );
	
	/** Notifies the implementor that the given word is attempting to complete the given target word.
	 * Return true if you want the given word to match the target, so that wordCompleted() is notified 
	 */
	boolean canCompleteWord( String intermediateWord, String targetWord, int numberOfLetters );
	
}
