/*
 * Holds debug and release switches as static fields, read through static getters. setSettings
 * fills each field from the GlobalSettings lookup, with a fixed default. The static initializer
 * runs setSettings on first use of the class, so with no GlobalSettings instance yet every field
 * takes its default; ClientSettings calls setSettings again after loading its file. Two getters
 * adjust their values: encryption is reported off on desktop, and the App Engine URL may be
 * downgraded to http once.
 */
package com.solvetor.gamebase.settings;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.logging.Logger;

//These are settings defined in from settings files
public class CommonSettings 
{
	/**
	 * Keys shared with the JSON settings file and with ClientSettings.writeSettings.
	 */
	public static final String USE_ENCRYPTION 				= "use-encryption";
	public static final String USE_STRICT_MODE 				= "use-strict-mode";
    public static final String IS_RELEASE 					= "is-release";
	public static final String ALWAYS_RENDER 				= "always-render";
	public static final String SHOW_DEBUG_INFO 				= "show-debug-info";
	public static final String APP_ENGINE_URL 				= "app-engine-url";
	public static final String ALL_WORDS_VALID 				= "all-words-valid";
    public static final String ALL_LEVELS_ENABLED 			= "all-levels-enabled";
	public static final String ALWAYS_SHOW_ADS				= "always-show-ads";
	public static final String UNLOCK_ALL_ITEMS				= "unlock-all-items";

    private static boolean useEncryption;
    private static boolean useStrictMode;
    private static boolean isRelease;
	private static boolean alwaysRender;
	private static boolean showDebugInfo;
	private static String appEngineUrl;
	private static boolean allWordsValid;
	private static boolean allLevelsEnabled;
	private static boolean alwaysShowAds;
	private static boolean unlockAllItems;

	/**
	 * Set on the first getAppEngineURL call. setSettings never clears it, so the rewrite check
	 * runs at most once per class load.
	 */
	private static boolean appEngineUrlChecked = false;
	
	public static boolean isRelease()
	{
		return isRelease;
	}

	public static boolean alwaysRender()
	{
		return alwaysRender;
	}

	public static boolean showDebugInfo()
	{
		return showDebugInfo;
	}

	public static boolean useEncryption()
	{
	    // The stored field is left untouched; the desktop override applies only to the returned
	    // value.
	    boolean useEncryption = CommonSettings.useEncryption;

        //Desktop versions do not encrypt
        if (Gdx.app != null && Gdx.app.getType() == Application.ApplicationType.Desktop)
        {
            useEncryption = false;
        }

		return useEncryption;
	}

	public static boolean useStrictMode()
	{
		return useStrictMode;
	}

	public static String getAppEngineURL()
	{
		if (!appEngineUrlChecked)
		{
			//Revert to http if we're using a version specific url on debug or desktop builds - these dont support https
			if (appEngineUrl.toLowerCase().contains("-dot-") && appEngineUrl.toLowerCase().contains("https:") && GdxUtils.isDebugOrDesktop())
			{
				Logger.log("WARNING", "Version specific App Engine URLs can't not be used with https connections. Reverting to http");
				appEngineUrl = appEngineUrl.replace("https:", "http:");
			}

			appEngineUrlChecked = true;
		}

		return appEngineUrl;
	}

	public static boolean allWordsValid()
	{
		return allWordsValid;
	}

	public static boolean allLevelsEnabled()
	{
		return allLevelsEnabled;
	}

	public static boolean alwaysShowAds()
	{
		return alwaysShowAds;
	}

	public static boolean unlockAllItems()
	{
		return unlockAllItems;
	}

    public static void setSettings()
	{
		alwaysRender = GlobalSettings.getBoolean(ALWAYS_RENDER, false);
		alwaysShowAds = GlobalSettings.getBoolean(ALWAYS_SHOW_ADS, false);
		// The defaults lean toward release behaviour: release, encryption and strict mode are on,
		// and the debug aids are off.
		isRelease = GlobalSettings.getBoolean(IS_RELEASE, true);
		showDebugInfo = GlobalSettings.getBoolean(SHOW_DEBUG_INFO, false);
		useEncryption = GlobalSettings.getBoolean(USE_ENCRYPTION, true);
		useStrictMode = GlobalSettings.getBoolean(USE_STRICT_MODE, true);
		// The fallback URL is taken from the current game instance, so getGame must return one
		// whenever this runs, including during class loading.
		appEngineUrl = GlobalSettings.getString(APP_ENGINE_URL, ScribbleGame.getGame().getDefaultAppEngineUrl());
		allWordsValid = GlobalSettings.getBoolean(ALL_WORDS_VALID, false);
		allLevelsEnabled = GlobalSettings.getBoolean(ALL_LEVELS_ENABLED, false);
		unlockAllItems = GlobalSettings.getBoolean(UNLOCK_ALL_ITEMS, false);
	}

    static
	{
		setSettings();
	}
}
