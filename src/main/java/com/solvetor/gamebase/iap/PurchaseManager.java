/*
 * Singleton that ties the store handler, the purchase processor and the purchase listeners
 * together. handlePurchase grants NONE-type items straight through the processor; for other items
 * it asks the store handler to buy and processes orders when the buy completes. processOrders
 * handles each CREATED order of the current user: it finds the StoreItem, consumes the order at
 * the store when needed, grants the product, marks the order consumed and tells the listeners.
 * forceLoadPrices bypasses the five-second throttle on price loading. get() returns the most
 * recently constructed instance.
 */
package com.solvetor.gamebase.iap;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.backendshared.objects.users.OrderStatus;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.utils.logging.Logger;

public class PurchaseManager {
   private static PurchaseManager instance;

   private final InAppPurchaseHandler inAppPurchaseHandler;
   /**
    * Holds the millisecond time of the last price request. Its initial value of 0 lets the first
    * call through.
    */
   private long lastPriceLoadTime;
   private final PurchaseProcessor purchaseProcessor;
   private final Array<PurchaseListener> purchaseListeners = new Array<PurchaseListener>();

   public PurchaseManager(InAppPurchaseHandler inAppPurchaseHandler, PurchaseProcessor purchaseProcessor) {
      this.inAppPurchaseHandler = inAppPurchaseHandler;
      this.purchaseProcessor = purchaseProcessor;
      instance = this;
   }

   public static boolean supportsPurchases() {
      return instance != null && instance.inAppPurchaseHandler != null && instance.inAppPurchaseHandler.supportsPurchases();
   }

   public static boolean isCreated() {
      return instance != null;
   }

   public static PurchaseManager get() {
      if (instance == null) {
         throw new RuntimeException("A purchase manager has not been created");
      }
      return instance;
   }

   public void addPurchaseListener(PurchaseListener listener) {
      purchaseListeners.add(listener);
   }

   public void removePurchaseListener(PurchaseListener listener) {
      purchaseListeners.removeValue(listener, true);
   }

   public void loadPrices() {
      // For example, with a last load at 10000 ms, a call at 14000 returns early because 15000 >
      // 14000, while a call at 15001 loads again.
      if (lastPriceLoadTime + 5000 > TimeUtils.millis()) {
         return;
      }

      inAppPurchaseHandler.loadPrices(StoreList.get());
      lastPriceLoadTime = TimeUtils.millis();
   }

   public void handlePurchase(StoreItem item, int qty) {
      if (item.getPurchaseType() == PurchaseType.NONE) {
         // Free items bypass the store. The processor's result is ignored and no listener is
         // called on this path.
         purchaseProcessor.processPurchase(item.getId(), qty);
      } else {
         inAppPurchaseHandler.buyItem(item.getId(), qty, new ASyncCompletionListener() {
            @Override
            public void completed(Object response) {
               processOrders();
            }
         });
      }
   }

   public void processOrders() {
      // Posting the work to the app's main loop means orders are handled there even when this is
      // called from a network or store callback.
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            if (ScribbleGame.userManager.getMe() != null) {
               for (Order order : ScribbleGame.userManager.getMe().orders()) {
                  if (order.status == OrderStatus.CREATED) {
                     processOrder(order);
                  }
               }
            }
         }
      });
   }

   private void processOrder(Order order) {
      StoreItem item = StoreList.get().getItem(order.productCode);
      // An order whose product code is unknown to StoreList stays CREATED and is skipped again on
      // every later processOrders.
      if (item == null) {
         return;
      }

      Logger.log("PurchaseManager", "Processing order " + order.toString());

      boolean consumedOrder = true;

      //Coin purchases and never consumed items don't need consuming at the store
      if (order.purchaseType != PurchaseType.COINS && item.getConsumptionType() != ConsumptionType.NEVER) {
         // When consumeOrder returns false, nothing is granted and the order stays CREATED for the
         // next pass.
         consumedOrder = inAppPurchaseHandler.consumeOrder(order);
      }

      if (consumedOrder) {
         // The order is marked consumed on the user only if the processor grants the product;
         // otherwise it stays pending.
         if (purchaseProcessor.processPurchase(order.productCode, order.quantity)) {
            ScribbleGame.userManager.getMe().consumeOrder(order.orderId);
            purchaseComplete(order);
         }
      }
   }

   private void purchaseComplete(Order order) {
      for(int i = 0; i < purchaseListeners.size; i++) {
         purchaseListeners.get(i).purchaseSucceeded(order);
      }
   }

   public void purchaseFailed(String message) {
      purchaseProcessor.showError(message);
      for(int i = 0; i < purchaseListeners.size; i++) {
         purchaseListeners.get(i).purchaseFailed();
      }
   }

   public void restorePurchases() {
      // Without a store handler this method does nothing.
      if (inAppPurchaseHandler != null) {
         inAppPurchaseHandler.restorePurchases();
      }
   }

   public void forceLoadPrices() {
      // Resetting the timestamp to 0 makes the throttle check in loadPrices pass.
      lastPriceLoadTime = 0;
      loadPrices();
   }

   public void onResume() {
      inAppPurchaseHandler.onResume();
   }
}
