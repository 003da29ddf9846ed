package com.solvetor.gamebase.wordlist.languages;

public interface LocalLanguage
{
    /* Different languages have different gender types for ordered numbers */
    int NEUTRAL = 0;
    /**
     * These are the int types the gendered implementations take; NEUTRAL is what they fall back to
     * for an unmapped word type.
     */
    int MASCULINE = 1;
    int FEMININE = 2;

    /** Whether a word represents a place or thing (eg. the french number suffix VARIES based on the word) */
    public enum TranslationWord
    {
        PLACE,
        WORD
    }

    /** Get number suffix for the given language */
    String getNumberSuffix(final int number, final TranslationWord type);
}
