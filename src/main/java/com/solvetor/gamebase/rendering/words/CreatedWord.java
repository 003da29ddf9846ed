/*
 * Holds a created word in two parallel forms of equal length: every letter, and the same text with
 * a space at each blank position. A third markup form marks each blank by putting '_' before its
 * real letter, and createFromMarkup parses that form back. Score, timing, tutorial and paid flags
 * are carried unchanged, and copy rebuilds the object from them.
 */
package com.solvetor.gamebase.rendering.words;

import com.solvetor.utils.string.StringUtils;

public class CreatedWord {
    /**
     * Marks the next character in markup as a letter that filled a blank.
     */
    public static final char BLANK_CHAR_INDICATOR = '_';

    private StringBuilder wordBuilder = new StringBuilder();

    private String wordWithoutBlanks;
    private String wordWithBlanks;
    private String wordWithBlankMarkup;
    private int score;

    private float secondsToCreate;
    private boolean hasBlanks;
    private boolean paidWord;
    private boolean inTutorial;

    public CreatedWord(String wordWithoutBlanks, String wordWithBlanks, int score, float secondsToCreate, boolean inTutorial, boolean paidWord) {
        this.score = score;
        this.wordWithoutBlanks = wordWithoutBlanks;
        this.wordWithBlanks = wordWithBlanks;
        this.inTutorial = inTutorial;
        this.paidWord = paidWord;
        // Any difference between the two forms counts as having blanks. An identical pair, such as
        // two empty strings, gives false.
        hasBlanks = !StringUtils.stringsEqual(wordWithoutBlanks, wordWithBlanks);
        this.secondsToCreate = secondsToCreate;
    }

    public boolean isInTutorial() {
        return inTutorial;
    }

    public boolean isPaidWord() {
        return paidWord;
    }

    public boolean isHasBlanks() {
        return hasBlanks;
    }

    public float getSecondsToCreate() {
        return secondsToCreate;
    }

    public boolean containsBlanks() {
        return hasBlanks;
    }

    public int getScore() {
        return score;
    }

    public String getWordWithoutBlanks() {
        return wordWithoutBlanks;
    }

    public String getWordWithBlanks() {
        return wordWithBlanks;
    }

    /**
     * Built on first call and cached, since both source strings never change. Example: "CAT" with
     * blanks "C T" gives "C_AT". The wordWithoutBlanks string must be at least as long as
     * wordWithBlanks.
     */
    public String getWordWithBlankMarkup() {
        if (wordWithBlankMarkup == null) {
            wordBuilder.setLength(0);
            for (int i = 0; i < wordWithBlanks.length(); i++) {
                char c = wordWithBlanks.charAt(i);
                if (c == ' ') {
                    wordBuilder.append(BLANK_CHAR_INDICATOR);
                    wordBuilder.append(wordWithoutBlanks.charAt(i));
                } else {
                    wordBuilder.append(c);
                }
            }

            wordWithBlankMarkup = wordBuilder.toString();
        }

        return wordWithBlankMarkup;
    }

    /**
     * Inverse of getWordWithBlankMarkup: "C_AT" gives letters "CAT" and blanks "C T". Each '_'
     * must be followed by a character, or charAt(i + 1) throws. The created word has zero seconds
     * and is neither tutorial nor paid.
     */
    public static CreatedWord createFromMarkup(String markup, int score) {
        StringBuilder word = new StringBuilder();
        StringBuilder wordWithBlanks = new StringBuilder();

        int i = 0;
        while (i < markup.length()) {
            char c = markup.charAt(i);
            if (c == BLANK_CHAR_INDICATOR) {
                char realChar = markup.charAt(i + 1);
                word.append(realChar);

                wordWithBlanks.append(" ");

                // Skips the letter already consumed after the marker; the shared i++ below then
                // moves past the marker pair.
                i++;
            } else {
                word.append(c);
                wordWithBlanks.append(c);
            }

            i++;
        }

        return new CreatedWord(word.toString(), wordWithBlanks.toString(), score, 0, false, false);
    }

    public CreatedWord copy() {
        return new CreatedWord(wordWithoutBlanks, wordWithBlanks, score, secondsToCreate, inTutorial, paidWord);
    }

    public int length() {
        return wordWithoutBlanks.length();
    }
}
