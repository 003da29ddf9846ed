/*
 * Returns an empty suffix for every number and word type, so ordinals get no added mark.
 */
package com.solvetor.gamebase.wordlist.languages.localisation;

import com.solvetor.gamebase.wordlist.languages.LocalLanguage;

public class RussianLocal implements LocalLanguage
{
    @Override
    public String getNumberSuffix(final int number, final TranslationWord type)
    {
        return "";
    }
}
