/*
 * Gives Spanish ordinal suffixes from gender alone and ignores the number. The TranslationWord is
 * mapped to a gender, which yields ".ª" for feminine and ".º" for anything else.
 */
package com.solvetor.gamebase.wordlist.languages.localisation;

import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.gamebase.wordlist.languages.LocalLanguage;

public class SpanishLocal implements LocalLanguage
{
    @Override
    public String getNumberSuffix(final int number, final TranslationWord type)
    {
        return getNumberSuffix(getType(type));
    }

    /**
     * The mapping runs opposite to the French one: PLACE is masculine and WORD is feminine. In
     * release builds the default branch falls back to NEUTRAL, which gives ".º".
     */
    private int getType(final TranslationWord wordType)
    {
        switch(wordType)
        {
            /* Male */
            case PLACE:
                return MASCULINE;

            /* Female */
            case WORD:
                return FEMININE;

            default:

                if(!CommonSettings.isRelease())
                {
                    throw new RuntimeException("Conversion error. No word type provided");
                }

                return NEUTRAL;
        }
    }

    public String getNumberSuffix(final int type)
    {
        if(type == FEMININE)
        {
            return ".ª";
        }

        return ".º";
    }
}
