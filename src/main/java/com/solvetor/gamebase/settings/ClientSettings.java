/*
 * Loads client settings from a bundled JSON file into a string-keyed map and answers
 * GlobalSettings lookups from it. The superclass constructor registers this instance first, so
 * CommonSettings.setSettings reads the freshly parsed map. writeSettings then rebuilds the map
 * from the resulting CommonSettings values and, on desktop, saves it to local storage.
 */
package com.solvetor.gamebase.settings;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gdxjson.JsonManager;

import java.util.HashMap;

public class ClientSettings extends GlobalSettings {

	public final static String SETTINGS_FILE = "data/settings.json";
	protected HashMap<String, Object> settings;
	
	public ClientSettings()
	{
		if (Gdx.files != null)
		{
			FileHandle f = Gdx.files.internal(SETTINGS_FILE);
			if (f.exists())
			{
				try 
				{
					// The map must be assigned before setSettings runs, because getBooleanInternal
					// and getStringInternal read it. Any read or parse failure is rethrown as a
					// RuntimeException.
					settings = (HashMap<String, Object>) JsonManager.getObject(f.readString(), HashMap.class);
					//We've got some client settings - set the client settings
					CommonSettings.setSettings();
					writeSettings();
				}
				catch (Exception e) 
				{
					throw new RuntimeException("No client settings - this is expected for release versions");
				}
			}
			else
			{
				createFile();
			}
		}

		// Covers the case where Gdx.files is null, so later lookups never meet a null map.
		if (settings == null)
		{
			settings = new HashMap<String, Object>();
		}
	}

	private void createFile()
	{
		settings = new HashMap<String, Object>();
		if (GdxUtils.isDesktop())
		{
			writeSettings();
		}
	}

	protected void writeSettings() 
	{
		// Values come from the CommonSettings getters, so the saved file carries their
		// adjustments, such as useEncryption reporting false on desktop.
		settings.put(CommonSettings.USE_ENCRYPTION, CommonSettings.useEncryption());
		settings.put(CommonSettings.IS_RELEASE, CommonSettings.isRelease());
		settings.put(CommonSettings.ALWAYS_RENDER, CommonSettings.alwaysRender());
		settings.put(CommonSettings.SHOW_DEBUG_INFO, CommonSettings.showDebugInfo());
		settings.put(CommonSettings.APP_ENGINE_URL, CommonSettings.getAppEngineURL());
		settings.put(CommonSettings.ALL_WORDS_VALID, CommonSettings.allWordsValid());
		settings.put(CommonSettings.ALL_LEVELS_ENABLED, CommonSettings.allLevelsEnabled());
		settings.put(CommonSettings.ALWAYS_SHOW_ADS, CommonSettings.alwaysShowAds());
        settings.put(CommonSettings.UNLOCK_ALL_ITEMS, CommonSettings.unlockAllItems());
        settings.put(CommonSettings.USE_STRICT_MODE, CommonSettings.useStrictMode());

		if (GdxUtils.isDesktop()) Gdx.files.local(SETTINGS_FILE).writeString(JsonManager.getString(settings, true), false);
	}

	@Override
	protected boolean getBooleanInternal(String key, boolean defaultValue) 
	{
		// A present key must hold a Boolean or the cast throws; an absent key gives the caller's
		// default.
		return settings.containsKey(key) ? (boolean)settings.get(key) : defaultValue;
	}

	@Override
	protected String getStringInternal(String key, String defaultValue) 
	{
		return settings.containsKey(key) ? (String) settings.get(key) : defaultValue;
	}
}
