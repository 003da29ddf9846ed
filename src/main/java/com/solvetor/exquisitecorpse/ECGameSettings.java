/*
 * Configures the base GameSettings with the string form of GameId.EXQUISITE_CORPSE and with "en"
 * as the only allowed language.
 */
package com.solvetor.exquisitecorpse;

import com.solvetor.backendshared.GameId;
import com.solvetor.gamebase.settings.GameSettings;

public class ECGameSettings extends GameSettings
{
    public static final String[] ALLOWED_LANGUAGES = new String[]{"en"};


    public ECGameSettings()
    {
        super(GameId.EXQUISITE_CORPSE.toString(),
              ALLOWED_LANGUAGES);
    }
}
