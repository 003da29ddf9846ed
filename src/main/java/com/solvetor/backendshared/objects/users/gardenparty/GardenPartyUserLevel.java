/*
 * Level progress type for the word game; its static block registers it as the "levels" value type
 * of the sync response, and UserLevels reaches its String constructor reflectively when creating a
 * new level.
 */
package com.solvetor.backendshared.objects.users.gardenparty;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.objects.users.UserLevel;
import com.solvetor.backendshared.responses.SyncUserResponse;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;

public class GardenPartyUserLevel extends UserLevel
	{
	static
		{
		JsonTypeRegistrations.registerType(SyncUserResponse.class, "levels", ObjectMap.class, String.class, GardenPartyUserLevel.class);
		}

	public GardenPartyUserLevel()
		{
		}

	public GardenPartyUserLevel(String levelName)
		{
		super(levelName);
		}
	}
