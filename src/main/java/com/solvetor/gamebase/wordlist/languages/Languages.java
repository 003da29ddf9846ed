/*
 * Builds the per-language letter tables the word games use and maps language codes to display
 * names. Each setUpLanguages call builds a fresh map of seven LanguageSettings, keyed by the
 * lower-case code. The two name lookups lower-case their input, so "EN" and "en" give the same
 * name. A code they don't know comes back unchanged.
 */
package com.solvetor.gamebase.wordlist.languages;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.gamebase.wordlist.languages.localisation.EnglishLocal;
import com.solvetor.gamebase.wordlist.languages.localisation.FrenchLocal;
import com.solvetor.gamebase.wordlist.languages.localisation.GermanLocal;
import com.solvetor.gamebase.wordlist.languages.localisation.ItalianLocal;
import com.solvetor.gamebase.wordlist.languages.localisation.PortugueseLocal;
import com.solvetor.gamebase.wordlist.languages.localisation.RussianLocal;
import com.solvetor.gamebase.wordlist.languages.localisation.SpanishLocal;

/** The languages known to the word games: upper case alphabets with how often each letter occurs (tile counts). */
public class Languages
{
    /** Returns a new map of every known language's settings, keyed by lower case language code */
    public static ObjectMap<String, LanguageSettings> setUpLanguages()
    {
        // A new map on each call, so callers can change their copy without affecting other
        // callers.
        final ObjectMap<String, LanguageSettings> languages = new ObjectMap<String, LanguageSettings>();
        // Each count array has one entry per alphabet character, in the same order, so index 4
        // pairs E with 12 here. The add method doesn't check the lengths, so adding or removing a
        // letter needs the same change in both places.
        add(languages, "en", "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                new int[]{9, 2, 2, 4, 12, 2, 3, 2, 9, 1, 1, 4, 2, 6, 8, 2, 1, 6, 4, 6, 4, 2, 2, 1, 2, 1}, new EnglishLocal());
        add(languages, "fr", "ABCDEFGHIJKLMNOPQRSTUVWXYZ",
                new int[]{9, 2, 2, 3, 15, 2, 2, 2, 8, 1, 1, 5, 3, 6, 6, 2, 1, 6, 6, 6, 6, 2, 1, 1, 1, 1}, new FrenchLocal());
        // Three extra characters come after Z, so this array holds 29 counts instead of 26.
        add(languages, "de", "ABCDEFGHIJKLMNOPQRSTUVWXYZ\u00c4\u00d6\u00dc",
                new int[]{5, 2, 2, 4, 15, 2, 3, 4, 6, 1, 2, 3, 4, 9, 3, 1, 1, 6, 7, 6, 6, 1, 1, 1, 1, 1, 1, 1, 1}, new GermanLocal());
        add(languages, "it", "ABCDEFGHILMNOPQRSTUVZ",
                new int[]{14, 3, 6, 3, 11, 3, 2, 2, 12, 5, 5, 5, 15, 3, 1, 6, 6, 6, 5, 3, 2}, new ItalianLocal());
        add(languages, "pt", "ABC\u00c7DEFGHIJLMNOPQRSTUVXZ",
                new int[]{14, 3, 4, 2, 5, 11, 2, 2, 2, 10, 2, 5, 6, 4, 10, 4, 1, 6, 8, 5, 7, 2, 1, 1}, new PortugueseLocal());
        // The alphabet is split across two string parts and holds 32 characters, matching the 32
        // counts that follow.
        add(languages, "ru", "\u0410\u0411\u0412\u0413\u0414\u0415\u0416\u0417\u0418\u0419\u041a\u041b\u041c\u041d\u041e\u041f"
                        + "\u0420\u0421\u0422\u0423\u0424\u0425\u0426\u0427\u0428\u0429\u042a\u042b\u042c\u042d\u042e\u042f",
                new int[]{8, 2, 4, 2, 4, 8, 1, 2, 5, 1, 4, 4, 3, 5, 10, 4, 5, 5, 5, 4, 1, 1, 1, 1, 1, 1, 1, 2, 2, 1, 1, 2}, new RussianLocal());
        add(languages, "es", "ABCDEFGHIJLMN\u00d1OPQRSTUVXYZ",
                new int[]{12, 2, 4, 5, 12, 1, 2, 2, 6, 1, 4, 2, 5, 1, 9, 2, 1, 5, 6, 4, 5, 1, 1, 1, 1}, new SpanishLocal());
        return languages;
    }

    private static void add(final ObjectMap<String, LanguageSettings> languages, final String languageCode,
                            final String alphabet, final int[] letterOccurrence, final LocalLanguage local)
    {
        // The alphabet is passed as a char array, one element per letter.
        languages.put(languageCode, new LanguageSettings(languageCode, alphabet.toCharArray(), letterOccurrence, local));
    }

    /** Returns the name of the language in that language, as players choosing it see it. Unknown codes are returned as given */
    public static String getLanguageName(final String languageCode)
    {
        // A null code throws here, because toLowerCase is called before the switch.
        switch(languageCode.toLowerCase())
        {
            case "en": return "English";
            case "fr": return "Fran\u00e7ais";
            case "de": return "Deutsch";
            case "it": return "Italiano";
            case "pt": return "Portugu\u00eas";
            case "ru": return "\u0420\u0443\u0441\u0441\u043a\u0438\u0439";
            case "es": return "Espa\u00f1ol";
            default: return languageCode;
        }
    }

    /** Returns the English name of the language. Unknown codes are returned as given */
    public static String getNameForCode(final String languageCode)
    {
        switch(languageCode.toLowerCase())
        {
            case "en": return "English";
            case "fr": return "French";
            case "de": return "German";
            case "it": return "Italian";
            case "pt": return "Portuguese";
            case "ru": return "Russian";
            case "es": return "Spanish";
            default: return languageCode;
        }
    }
}
