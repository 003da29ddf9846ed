/*
 * Tests for WordList, each loading a dictionary for a language through GameBaseTestSupport and
 * checking word lookup, letter scores and letter grades.
 */
package com.solvetor.gamebase.wordlist;

import com.solvetor.gamebase.GameBaseTestSupport;
import org.junit.BeforeClass;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class WordListTest {

    @BeforeClass
    public static void start() throws Exception {
        GameBaseTestSupport.start();
    }

    @Test
    public void loadsTheLanguageDictionaryAndScoresLetters() throws Exception {
        WordList wordList = GameBaseTestSupport.loadWordList("en", "CAT", "CATS", "DOG");

        assertEquals("CAT", wordList.getValidWord("CAT"));
        // A space in the query stands for any letter, so "D G" matches DOG. CA is only a prefix
        // and COT is not listed, so both give null.
        assertEquals("DOG", wordList.getValidWord("D G"));
        assertNull(wordList.getValidWord("CA"));
        assertNull(wordList.getValidWord("COT"));
        assertTrue(wordList.getScore('Q') > wordList.getScore('E'));
        int letters = wordList.getScore('C') + wordList.getScore('A') + wordList.getScore('T');
        // A word's score is nine times the sum of its letter scores; for example, letters summing
        // to 5 would give 45.
        assertEquals(letters * 9, wordList.getScore("CAT"));
    }

    @Test
    public void vowelsAreGradeZeroInTheirLanguage() throws Exception {
        WordList wordList = GameBaseTestSupport.loadWordList("ru", "\u041a\u041e\u0422");

        // The Cyrillic vowels О and А have grade 0 in the "ru" list, and the consonant Т is above
        // 0.
        assertEquals(0, wordList.getGrade('\u041e'));
        assertEquals(0, wordList.getGrade('\u0410'));
        assertTrue(wordList.getGrade('\u0422') > 0);
    }
}
