/*
 * Picks the English ordinal suffix from the last two digits, so the teens get "th" even though
 * their last digit is 1, 2 or 3.
 */
package com.solvetor.gamebase.wordlist.languages.localisation;

import com.solvetor.gamebase.wordlist.languages.LocalLanguage;

public class EnglishLocal implements LocalLanguage
{
    @Override
    public String getNumberSuffix(final int number, final TranslationWord type)
    {
        /*Comparison order is critical. Check specific exceptions before
          anything else is checked */
        int hundred = number % 100;
        int unit = number % 10;
        // The difference is 10 only when the tens digit is 1: 112 gives 12 - 2 = 10 and "th",
        // while 22 gives 20 and goes on to "nd".
        if(((hundred - unit) == 10))
        {
            return "th";
        }

        switch(unit)
        {
            case 1: return "st";
            case 2: return "nd";
            case 3: return "rd";
            default: return "th";
        }
    }
}
