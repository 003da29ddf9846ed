/*
 * Keeps per-game player preferences (music, sound and language) in a libGDX Preferences store and
 * mirrors them in fields. The constructor registers the newest instance for the static get
 * accessor and passes the lower-cased language list to LanguageManager. load copies stored values
 * into the fields, and each setter writes through and flushes at once. Language codes pass through
 * getValidLanguageCode, so they resolve to an allowed entry or to "en".
 */
package com.solvetor.gamebase.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.string.StringUtils;

public class GameSettings
{
	protected static GameSettings settings = null;

	public static GameSettings get()
    {
        return settings;
    }

    private final String gameName;
    private Preferences preferences;
    private boolean musicOn = true;
    private boolean soundOn = true;
    private static final String MUSIC = "music";
    private static final String SOUND = "sound";
    private final String[] allowedLanguages;
	private static final String LANGUAGE_CODE = "language-code";
	private String languageCode;

    public GameSettings(String gameName, String[] allowedLanguages)
    {
        this.gameName = gameName;
        this.allowedLanguages = allowedLanguages;
        settings = this;

		for (int i = 0; i < allowedLanguages.length; ++i)
		{
			// The caller's array is lowered in place and kept as is, so later matching compares
			// against lower-case entries.
			allowedLanguages[i] = allowedLanguages[i].toLowerCase();
		}

		LanguageManager.setSupportedLanguages(allowedLanguages);
    }

    public boolean isMusicOn()
    {
        return musicOn;
    }

    public void setMusicOn(boolean musicOn)
    {
        // Returning early on an unchanged value avoids a needless flush and a repeated play or
        // pause of the music player.
        if (musicOn == this.musicOn) return;
        
		this.musicOn = musicOn;
        setBoolean(MUSIC, this.musicOn);

        // Toggling music takes effect at once on the shared music player, not just at the next
        // load.
        if (this.musicOn) ScribbleGame.musicPlayer.play();
        else ScribbleGame.musicPlayer.pause();
    }

    public boolean isSoundOn()
    {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn)
    {
        setBoolean(SOUND, soundOn);
        this.soundOn = soundOn;
    }

    protected Preferences getPrefs()
    {
        if (preferences == null)
        {
            // The store is created on first use; for example, a game named "Word_Game" gets the
            // store "word-game.prefs".
            preferences = Gdx.app.getPreferences(gameName.toLowerCase().replace("_", "-") + ".prefs");
        }

        return preferences;
    }

    public String getLanguageCode()
	{
		// Once resolved, the code is cached and later calls skip every lookup.
		if (languageCode != null)
		{
			return languageCode;
		}

		// Resolution order: the stored preference, then the GwtHelper language, then "en" when
		// that is null or empty, then validation against the allowed list.
		languageCode = getPrefs().getString(LANGUAGE_CODE, null);

		if (languageCode == null)
		{
			languageCode = GwtHelper.get().getLanguageCode();
		}

		if (StringUtils.isNullOrEmpty(languageCode))
		{
			languageCode = "en";
		}

		languageCode = getValidLanguageCode(languageCode);
		setLanguageCode(languageCode.toLowerCase());

		return languageCode;
	}

	public void setLanguageCode (String languageCode)
	{
		this.languageCode = languageCode;
		// The argument must be non-null, since it is lower-cased before validation.
		this.languageCode = getValidLanguageCode(this.languageCode.toLowerCase());

		setString(LANGUAGE_CODE, this.languageCode);
	}

	private String getValidLanguageCode(String languageCode)
	{
		if (languageCode != null)
		{
			// Matching is exact and case-sensitive; null or an unmatched code yields "en".
			for (int i = 0; i < allowedLanguages.length; ++i)
			{
				if (languageCode.equals(allowedLanguages[i]))
				{
					return languageCode;
				}
			}
		}
		return "en";
	}

    protected void setString(String name, String value)
    {
        getPrefs().putString(name, value);
        getPrefs().flush();
    }

	protected void setBoolean(String name, boolean value)
    {
        getPrefs().putBoolean(name, value);
        getPrefs().flush();
    }
    
    public void load()
    {
        musicOn = getPrefs().getBoolean(MUSIC, musicOn);
        soundOn = getPrefs().getBoolean(SOUND, soundOn);
		// Unlike getLanguageCode, the GwtHelper value here is not checked for empty before
		// validation; an empty code still resolves to "en".
		languageCode = getPrefs().getString(LANGUAGE_CODE, GwtHelper.get().getLanguageCode());
		languageCode = getValidLanguageCode(languageCode);
    }
}
