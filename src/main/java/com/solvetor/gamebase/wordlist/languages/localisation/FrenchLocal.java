/*
 * Gives French ordinal suffixes by first mapping the TranslationWord to a gender, then checking
 * the number. Only the number 1 differs by gender ("er" or "ère"); every other number gets "ème".
 */
package com.solvetor.gamebase.wordlist.languages.localisation;

import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.wordlist.languages.LocalLanguage;

public class FrenchLocal implements LocalLanguage
{
    @Override
    public String getNumberSuffix(final int number, final TranslationWord type)
    {
        return getNumberSuffix(number, getType(type));
    }

    /**
     * WORD maps to masculine and PLACE to feminine. A null type throws NullPointerException at the
     * switch. The default branch throws outside release builds and returns NEUTRAL in release.
     */
    private int getType(final TranslationWord wordType)
    {
        switch(wordType)
        {
            /* Male */
            case WORD:
                return MASCULINE;

            /* Female */
            case PLACE:
                return FEMININE;

            default:

                if(!CommonSettings.isRelease())
                {
                    throw new RuntimeException("Conversion error. No word type provided");
                }

                return NEUTRAL;
        }
    }

    public String getNumberSuffix(final int number, final int type)
    {

        // NEUTRAL takes the masculine path. Only exactly 1 is special, so 21 gives "ème".
        if(type == FEMININE)
        {
            if(number == 1)
            {
                return "ère";
            }

            return "ème";
        }

        if(number == 1)
        {
            return "er";
        }

        return "ème";
    }
}
