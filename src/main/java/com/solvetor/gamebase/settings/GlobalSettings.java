/*
 * Static facade over whichever settings subclass was constructed last. Each constructor replaces
 * the shared instance. getBoolean and getString delegate to that instance's hooks, or return the
 * caller's default when no instance exists yet.
 */
package com.solvetor.gamebase.settings;

public abstract class GlobalSettings {

	private static boolean isTest;
	private static GlobalSettings currentSettings;
	
	public GlobalSettings()
	{
		currentSettings = this;
	}
	
	public static void setIsTest(boolean isTest) 
	{
		GlobalSettings.isTest = isTest;
	}

	//Gets a boolean settings from the current settings
	public static boolean getBoolean(String key, boolean defaultValue)
	{
		if (currentSettings == null) {
			return defaultValue;
		}
		return currentSettings.getBooleanInternal(key, defaultValue);
	}
	
	//Gets a String from the current settings
	public static String getString(String key, String defaultValue)
	{
		if (currentSettings == null) {
			return defaultValue;
		}
		return currentSettings.getStringInternal(key, defaultValue);
	}
	
	public static boolean isTest() 
	{
		return isTest;
	}

	/**
	 * Returns the shared instance, which may differ from this object if another subclass was
	 * constructed later.
	 */
	public GlobalSettings getSettings() 
	{
		return currentSettings;
	}
	
	protected abstract boolean getBooleanInternal(String key, boolean defaultValue);
	protected abstract String getStringInternal(String key, String defaultValue);
}
