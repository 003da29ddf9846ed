package com.solvetor.gamebase.achievements;

/**
 * The default callback returns null, meaning the object achieved nothing.
 */
public abstract class AchievementListener {

	/**
	 * @return the achievement an object may have achieved or null if not
	 */
	public ScribbleAchievement achievementCallback(Object o) {return null;}

}
