/*
 * User subclass for the test game: getGameId always returns TEST_GAME, and a static block
 * registers the levels field as an ObjectMap from String to TestUserLevel for JSON.
 */
package com.solvetor.backendshared.objects.users.test;

import com.badlogic.gdx.utils.ObjectMap;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.utils.gdxjson.JsonTypeRegistrations;

public class TestUser extends User {

   static
   {
      JsonTypeRegistrations.registerType(TestUser.class, "levels", ObjectMap.class, String.class, TestUserLevel.class);
   }

   public TestUser()
   {
   }

   @Override
   public GameId getGameId()
   {
      return GameId.TEST_GAME;
   }
}
