package com.solvetor.gamebase.trie.wordfinder;

/**
 * isValidWord gets board cell indices in word order, as column + row * columnCount, for every
 * complete word of at least the minimum length.
 */
public interface WordFinderListener {
   /**Reports the progress of the search.
    * @param progress
    * @param wordsFound
    * @param word - The highest scoring word so far.
    * @param highestScore - The score of the highest scoring word so far.
    * @param longestWord
    * @param longestWordScore
    */
   public void progressUpdate(float progress, int wordsFound, String word, int highestScore, String longestWord, int longestWordScore);
   /**If this returns false, this word won't be considered part of the "words found so far", this is useful
    * for not finding words the user would be unable to make.
    */
   public boolean isValidWord(int[] blocks);
}
