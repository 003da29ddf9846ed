/*
 * Grants purchased products by product id. The remove-adverts product adds one REMOVE_ADVERTS
 * inventory entry. Each coin pack also adds that entry when its StoreItem is flagged for ad
 * removal, and credits its coins through the overridable processCoins. Unknown ids throw in debug
 * or desktop builds and are logged as errors elsewhere. Subclasses supply showError.
 */
package com.solvetor.gamebase.iap;

import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.logging.Logger;

public abstract class PurchaseProcessor {
   public boolean processPurchase(String productId, int qty) {

      switch (productId) {
      case StoreList.REMOVE_ADVERTS:
         ScribbleGame.userManager.getMe().addInventoryItem(StoreList.REMOVE_ADVERTS, 1);
         return true;
      case StoreList.COINS_100:
      case StoreList.COINS_550:
      case StoreList.COINS_1200:
      case StoreList.COINS_2500:
      case StoreList.COINS_6000:
         StoreItem coinItem = StoreList.get().getItem(productId);
         if (coinItem.isRemoveAdverts()) {
            ScribbleGame.userManager.getMe().addInventoryItem(StoreList.REMOVE_ADVERTS, 1);
         }
         if (coinItem.getCoinsToReceive() > 0) {
            return processCoins(coinItem.getCoinsToReceive(), productId);
         }
         // A pack that grants no coins returns false, so PurchaseManager leaves its order CREATED,
         // even if the ad-removal entry has already been added.
         return false;
      default:
         if (GdxUtils.isDebugOrDesktop()) {
            throw new RuntimeException("No processor for product '" + productId + "'.");
         } else {
            Logger.error("ERROR", "No processor for product '" + productId + "'.", true);
            return false;
         }
      }
   }

   protected boolean processCoins(int amount, String productId) {
      ScribbleGame.appCurrency.addCoins(amount, productId, "iap", true);
      return true;
   }

   public abstract void showError(String message);
}
