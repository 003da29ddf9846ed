package com.solvetor.backendshared.requests;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.objects.users.gardenparty.GardenPartyUserLevel;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;

public class GardenPartySyncUserRequest extends SyncUserRequest {

   static
   {
      // Declares String-to-GardenPartyUserLevel element types for a "levels" field when this
      // request is read from JSON.
      JsonTypeRegistrations.registerType(GardenPartySyncUserRequest.class, "levels", ObjectMap.class, String.class, GardenPartyUserLevel.class);
   }
}
