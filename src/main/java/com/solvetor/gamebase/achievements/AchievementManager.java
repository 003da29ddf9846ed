package com.solvetor.gamebase.achievements;

import com.badlogic.gdx.utils.Array;

import java.util.HashMap;

/**
 * Holds every registered achievement in registration order, plus a per-group index; both lists are
 * filled only through registerAchievement.
 */
public class AchievementManager {
	
	
    // <editor-fold defaultstate="collapsed" desc=" Fields ">
	
	protected Array<ScribbleAchievement> achievements = new Array<ScribbleAchievement>();
	/** A map to store lists of achievements for fast lookup of achievements in a given group */
	private HashMap<String, Array<ScribbleAchievement>> achievementGroups = new HashMap<String, Array<ScribbleAchievement>>();

	// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Getters and setters ">

	/**
	 * @return all the registered achievements
	 */
	public Array<ScribbleAchievement> getAchievements() {
		return achievements;
	}

	/**
	 * @return the registered achievements in the given group, or null if the group is unknown
	 */
	public Array<ScribbleAchievement> getAchievements(String achievementGroup) {
		return achievementGroups.get(achievementGroup);
	}


	// </editor-fold>

    // <editor-fold defaultstate="collapsed" desc=" Functions ">

	/**
	 * called by events throughout the game to see if any achievements have been achieved as a result of the event
	 * @return an array of the achievements the object did achieve, empty for none
	 */
	public Array<ScribbleAchievement> checkAchievements(Object data) {

		Array<ScribbleAchievement> achievementsFound= new Array<ScribbleAchievement>();
		ScribbleAchievement currentAchievement;
		for (int i = 0; i < achievements.size; i++) {
			currentAchievement =achievements.get(i);
			// Already achieved entries are skipped before checkAchievement runs, so an achievement
			// is reported at most once while its stored progress stays at target.
			if (!currentAchievement.isAchieved()&&currentAchievement.checkAchievement(data)) {
				currentAchievement.setAchieved();
				achievementsFound.add(currentAchievement);
			}
		}
		return achievementsFound;
	}

	/**
	 * adds an achievement to the list
	 *
	 * @param achievement the achievement to add
	 */
	public void registerAchievement(ScribbleAchievement achievement) {
		achievements.add(achievement);

		// Groups are created on first use. Registering the same achievement twice adds it twice to
		// both lists.
		Array<ScribbleAchievement> group = achievementGroups.get(achievement.getGroupId());
		if (null == group) {
			group = new Array<ScribbleAchievement>();
			achievementGroups.put(achievement.getGroupId(), group);
		}
		group.add(achievement);
	}


	/**
	 * should be implemented by user. does nothing here
	 */
	public void populateAchievements() {}

	// </editor-fold>
}
