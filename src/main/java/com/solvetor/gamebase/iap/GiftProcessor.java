/*
 * Marks a user's unconsumed gifts as consumed and applies their rewards. handleGifts walks the
 * user's gift list and passes each gift to processGift, which asks processGiftInternal whether the
 * gift applies. When it does, processGift sets status 1, stamps the consume time, logs an
 * analytics event and calls the overridable giftConsumed hook. The constructor stores the new
 * object as the static instance that get() returns.
 */
package com.solvetor.gamebase.iap;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.backendshared.objects.users.UserGift;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;

public class GiftProcessor {

   private static GiftProcessor instance;

   private final int invitationReward;

   public GiftProcessor(int invitationReward) {
      instance = this;
      this.invitationReward = invitationReward;
   }

   public static GiftProcessor get() {
      return instance;
   }

   private boolean processGiftInternal(UserGift gift) {
      // Only gifts still at status 0 are handled, and processGift moves a handled gift to status
      // 1, so calling handleGifts twice never credits the same gift again.
      if (gift.status != 0) {
         return false;
      }

      Logger.log("Gifts", "Processing " + gift.type);

      // 9001 is the invitation reward gift
      if (gift.type == 9001) {
         ScribbleGame.appCurrency.addCoins(invitationReward, "invite_reward", "gift", true);
         return true;
      }

      return false;
   }

   public void handleGifts(User user) {
      Array<UserGift> gifts = user.getUserGifts();
      for (int i = 0; i < gifts.size; i++) {
         UserGift gift = gifts.get(i);
         // setUpdated is called once for each gift that was applied. A list with no applicable
         // gifts leaves the user untouched.
         if (processGift(gift)) {
            user.setUpdated();
         }
      }
   }

   public boolean processGift(UserGift gift) {
      if (processGiftInternal(gift)) {
         gift.status = 1;
         gift.setDateConsumed(TimeUtils.millis());
         ScribbleGame.analyticsManager.logEvent("gift", "processed", gift.getType(), 0L);
         giftConsumedInternal(gift);
         return true;
      }
      return false;
   }

   private void giftConsumedInternal(UserGift gift) {
      // Exceptions thrown by a subclass hook are logged here, so one failing hook cannot stop the
      // remaining gifts in handleGifts.
      try {
         giftConsumed(gift);
      } catch (Exception e) {
         ErrorHandler.logError(e, true);
      }
   }

   protected void giftConsumed(UserGift gift) {

   }
}
