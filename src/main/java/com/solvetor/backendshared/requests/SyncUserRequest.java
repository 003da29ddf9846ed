/*
 * Pairs a game ID with a User to send for syncing; the no-argument constructor leaves both fields
 * null.
 */
package com.solvetor.backendshared.requests;

import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.User;

public class SyncUserRequest extends BaseRequest {

   private GameId gameId;
   private User user;

   public SyncUserRequest()
   {
   }

   public SyncUserRequest(GameId gameId, User user)
   {
      this.gameId = gameId;
      this.user = user;
   }

   public GameId getGameId()
   {
      return gameId;
   }

   public User getUser()
   {
      return user;
   }
}
