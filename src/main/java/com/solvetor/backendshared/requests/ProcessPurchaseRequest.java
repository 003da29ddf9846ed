/*
 * Public fields describing a store purchase to process: order, user, item, quantity, purchase data
 * with its signature, test flag, game, and a store tag such as the four constants.
 */
package com.solvetor.backendshared.requests;

import com.solvetor.backendshared.GameId;

public class ProcessPurchaseRequest extends BaseRequest {

   public static final String FACEBOOK_STORE = "facebook-store";
   public static final String PLAY_STORE = "play-store";
   public static final String IOS_APP_STORE = "ios-store";
   public static final String DESKTOP_STORE = "desktop-test";

   public String orderId;
   public String userId;
   public String itemId;
   public int quantity;
   public String purchaseData;
   public String signature;
   public String store;
   public boolean isTest;
   public GameId gameId;
}
