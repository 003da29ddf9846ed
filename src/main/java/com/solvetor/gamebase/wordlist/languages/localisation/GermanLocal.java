/*
 * Always returns a period as the ordinal suffix, ignoring both the number and the word type.
 */
package com.solvetor.gamebase.wordlist.languages.localisation;

import com.solvetor.gamebase.wordlist.languages.LocalLanguage;

public class GermanLocal implements LocalLanguage
{
    @Override
    public String getNumberSuffix(final int number, final TranslationWord ignore)
    {
        return ".";
    }
}
