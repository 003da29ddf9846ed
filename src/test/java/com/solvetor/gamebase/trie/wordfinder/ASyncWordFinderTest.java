/*
 * Tests for ASyncWordFinder on small letter grids built from a tiny word list. Each test loads the
 * list, turns a string into board bytes row by row, and passes the board to initialise with a
 * listener that accepts every block path. It then calls continueSearch until it reports true and
 * checks the counts and words found. One test passes an ignore list; the other runs without a new
 * thread and checks the listener's last progress report.
 */
package com.solvetor.gamebase.trie.wordfinder;

import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.wordlist.WordList;
import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class ASyncWordFinderTest {

    @Test
    public void findsTheWordsOfTheBoardExceptIgnoredOnes() throws Exception {
        GameBaseTestSupport.start();
        WordList wordList = GameBaseTestSupport.loadWordList("en", "CAT", "CATS", "ACT", "DOG");
        // C A
        // S T  (every cell touches every other)
        byte[] board = new byte[4];
        // "CAST" fills the 2 by 2 board row by row, giving the grid drawn above.
        wordList.wordToBytes("CAST", board);
        ASyncWordFinder finder = new ASyncWordFinder(wordList, 2, 2);
        finder.setStoreAllFoundWords(true);
        // CATS is in the ignore array, so only CAT and ACT count; DOG has no letters on the board.
        finder.initialise(board, new Array<>(new String[]{"CATS"}), 3, 4, new WordFinderListener() {
            @Override public void progressUpdate(float progress, int wordsFound, String word, int highestScore, String longestWord, int longestWordScore) { }
            @Override public boolean isValidWord(int[] blocks) { return true; }
        });

        // waitUntil keeps calling continueSearch; the assert fails if it never returns true.
        assertTrue(GameBaseTestSupport.waitUntil(finder::continueSearch));

        Set<String> found = new HashSet<>();
        for (int[] blocks : finder.getFoundWords()) found.add(finder.getWordFromBlocks(blocks));
        assertTrue(found.contains("CAT") && found.contains("ACT"));
        assertEquals(2, finder.getWordsFound());
        // CAT and ACT have the same letters and length, and the finder reports CAT for both best
        // and longest.
        assertEquals("CAT", finder.getBestWord());
        assertEquals("CAT", finder.getLongestWord());
    }

    @Test
    public void theLastReportHoldsTheWordsOfTheLastStartCell() throws Exception {
        GameBaseTestSupport.start();
        WordList wordList = GameBaseTestSupport.loadWordList("en", "CAT", "ORE", "SNORE", "SNORT");
        // C A T
        // O R E
        // D N S  (SNORE and SNORT start from the last cell)
        byte[] board = new byte[9];
        wordList.wordToBytes("CATOREDNS", board);
        ASyncWordFinder finder = new ASyncWordFinder(wordList, 3, 3);
        finder.setRunInNewThread(false);
        int[] reported = {-1};
        // A null ignore list is accepted here.
        finder.initialise(board, null, 3, 5, new WordFinderListener() {
            @Override public void progressUpdate(float progress, int wordsFound, String word, int highestScore, String longestWord, int longestWordScore) { reported[0] = wordsFound; }
            @Override public boolean isValidWord(int[] blocks) { return true; }
        });

        assertTrue(GameBaseTestSupport.waitUntil(finder::continueSearch));

        // The four words are CAT and ORE along rows, and SNORE and SNORT, which go from S through
        // N diagonally to O, then R, then E or diagonally to T.
        assertEquals(4, finder.getWordsFound());
        // The last progress report, made after the search from the S cell, already counts all four
        // words.
        assertEquals(4, reported[0]);
    }
}
