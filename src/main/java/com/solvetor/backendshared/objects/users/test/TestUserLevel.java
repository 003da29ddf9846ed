/*
 * A UserLevel subclass that adds only two constructors; the second passes levelName to UserLevel
 * unchanged.
 */
package com.solvetor.backendshared.objects.users.test;

import com.solvetor.backendshared.objects.users.UserLevel;

public class TestUserLevel extends UserLevel {

   public TestUserLevel()
   {
   }

   public TestUserLevel(String levelName)
   {
      super(levelName);
   }
}
