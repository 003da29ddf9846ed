/*
 * Holds one language's settings in final fields: its code, the display name looked up from that
 * code once in the constructor, the alphabet with per-letter counts, and the provider of ordinal
 * suffixes.
 */
package com.solvetor.gamebase.wordlist.languages;

public class LanguageSettings
{
    public final String languageCode;
    public final String languageName;

    public final char[] alphabet;
    public final int[] letterOccurrence;

    public final int minWordLength = 3; //Words below this length should NOT be considered
    public final boolean useBlanks = false;

    public final LocalLanguage local;

    public LanguageSettings(final String languageCode,
                            final char[] alphabet, final int[] letterOccurrence,
                            final LocalLanguage local)
    {
        super();
        this.languageCode = languageCode;
        this.languageName = Languages.getNameForCode(languageCode);

        // Both arrays are kept as passed in, without copying, so later changes the caller makes to
        // them show through here.
        this.alphabet = alphabet;
        this.letterOccurrence = letterOccurrence;

        this.local = local;
    }

    public LocalLanguage getLocal()
    {
        return local;
    }
}
