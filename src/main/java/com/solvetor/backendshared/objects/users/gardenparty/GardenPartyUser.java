/*
 * User type for the word game. Its static block registers GardenPartyUserLevel as the value type
 * of the "levels" map on this user, the sync response and the sync request, so level objects built
 * from those types, including by UserLevels.createLevelInstance, are of that subclass. The
 * registrations exist only once this class has been initialized.
 */
package com.solvetor.backendshared.objects.users.gardenparty;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.requests.GardenPartySyncUserRequest;
import com.solvetor.backendshared.responses.SyncUserResponse;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;

public class GardenPartyUser extends User
	{
	public static final String	WORDS_CREATED			= "words-created";

	public static final String	WORD_LENGTH_RATING= "word-length-rating";
	public static final String	WORD_TIME_RATING	= "word-time-rating";

	static
		{
		JsonTypeRegistrations.registerType(GardenPartyUser.class, "levels", ObjectMap.class, String.class, GardenPartyUserLevel.class);
		JsonTypeRegistrations.registerType(SyncUserResponse.class, "levels", ObjectMap.class, String.class, GardenPartyUserLevel.class);
		JsonTypeRegistrations.registerType(GardenPartySyncUserRequest.class, "levels", ObjectMap.class, String.class, GardenPartyUserLevel.class);
		}

	public GardenPartyUser()
		{
		}

	@Override
	public GameId getGameId()
		{
		return GameId.GARDEN_PARTY;
		}
	}
