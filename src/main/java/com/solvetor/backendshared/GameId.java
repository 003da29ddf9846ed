/*
 * Lists the game identifiers and the language codes each game supports. getSupportedLanguages
 * picks a game's array, and supportsLanguage scans it for an exact code match. UNKNOWN and
 * WORDBUZZ have no list, so both methods throw for them.
 */
package com.solvetor.backendshared;

/**
 * Enumeration of the games we support.
 */
public enum GameId {
    UNKNOWN,
    TEST_GAME,
    GARDEN_PARTY,
    WORD_NUT,
    EXQUISITE_CORPSE,
    WORDBUZZ
    ;

    private static final String ENGLISH = "en";
    private static final String TEST_LANGUAGE = "qq";
    /**
     * Every constant holds its own copy of all four arrays, but only its own game's array is
     * returned.
     */
    private final String[] gardenPartyLanguages = {TEST_LANGUAGE, ENGLISH};
    private final String[] wordNutLanguages = {TEST_LANGUAGE, ENGLISH};
    private final String[] testGameLanguages = {TEST_LANGUAGE, ENGLISH};
    private final String[] exquisiteCorpseLanguages = {ENGLISH};

    public String[] getSupportedLanguages(){
        // UNKNOWN and WORDBUZZ match no case and reach the exception below.
        switch(this) {
            case TEST_GAME :
                return testGameLanguages;
            case GARDEN_PARTY :
                return gardenPartyLanguages;
            case WORD_NUT :
                return wordNutLanguages;
            case EXQUISITE_CORPSE :
                return exquisiteCorpseLanguages;
        }
        throw new RuntimeException("Language types not set for " + this);
    }

    /**
     * Exact, case-sensitive match, e.g. WORD_NUT with "en" gives true and "fr" gives false; a null
     * code gives false, and errors from getSupportedLanguages propagate.
     */
    public boolean supportsLanguage(String languageCode){
        boolean supported = false;
        for(String id : getSupportedLanguages()){
            if(id.equals(languageCode)) {
                supported = true;
                break;
            }
        }
        return supported;
    }

}
