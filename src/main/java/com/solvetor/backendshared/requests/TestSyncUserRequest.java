/*
 * SyncUserRequest subclass whose only addition is registering levels as an ObjectMap from String
 * to TestUserLevel for JSON.
 */
package com.solvetor.backendshared.requests;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.objects.users.test.TestUserLevel;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;

public class TestSyncUserRequest extends SyncUserRequest {

   static
   {
      JsonTypeRegistrations.registerType(TestSyncUserRequest.class, "levels", ObjectMap.class, String.class, TestUserLevel.class);
   }
}
