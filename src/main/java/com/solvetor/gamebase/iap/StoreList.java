/*
 * Singleton catalogue of StoreItems keyed by product id and kept in insertion order. The
 * constructor registers the new object as the instance and calls createItems, which subclasses can
 * override to add or replace entries through addItem. Because this runs inside the constructor, a
 * subclass's own fields are not yet initialised when createItems runs. Store price results arrive
 * through addProductPrice, and setDefaultPrices fills fixed GBP prices in debug or desktop builds.
 * getMoneyItems builds its list of MONEY items on the first call and caches it.
 */
package com.solvetor.gamebase.iap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.logging.Logger;

public class StoreList {

   public static final String REMOVE_ADVERTS = "remove_adverts";
   /**
    * The constant names give the coins granted, while the values are the product ids. For example,
    * COINS_550 is "coins_2", and createItems gives it 550 coins.
    */
   public static final String COINS_100 = "coins_1";
   public static final String COINS_550 = "coins_2";
   public static final String COINS_1200 = "coins_3";
   public static final String COINS_2500 = "coins_4";
   public static final String COINS_6000 = "coins_5";

   private static final String TAG = "IOSIapHandler";
   private static StoreList instance;

   private final OrderedMap<String, StoreItem> items = new OrderedMap<String, StoreItem>();

   protected StoreList() {
      instance = this;
      // BaseAssets must be loaded before construction, because createItems reads the item textures
      // from it.
      createItems();
   }

   public static StoreList get() {
      if (!isInitialised()) {
         throw new RuntimeException("No StoreList has been initialised. Create a StoreList instance in the loadingComplete method of your game class.");
      }
      return instance;
   }

   public static boolean isInitialised() {
      return instance != null;
   }

   protected void createItems() {
      // In release builds ad removal is NEVER, so it is not consumed at the store and stays owned.
      // In other builds it is INSTANT, so it is consumed and can be bought again.
      addItem(REMOVE_ADVERTS, PurchaseType.MONEY, CommonSettings.isRelease() ? ConsumptionType.NEVER : ConsumptionType.INSTANT, "shop-Remove-Adverts", null, BaseAssets.get().noAds, 0, true);
      addItem(COINS_100, PurchaseType.MONEY, ConsumptionType.INSTANT, "shop-100-coins", null, BaseAssets.get().coins100, 100, false);
      addItem(COINS_550, PurchaseType.MONEY, ConsumptionType.INSTANT, "shop-550-coins", null, BaseAssets.get().coins550, 550, true);
      addItem(COINS_1200, PurchaseType.MONEY, ConsumptionType.INSTANT, "shop-1200-coins", null, BaseAssets.get().coins1200, 1200, true);
      addItem(COINS_2500, PurchaseType.MONEY, ConsumptionType.INSTANT, "shop-2500-coins", null, BaseAssets.get().coins2500, 2500, true);
      addItem(COINS_6000, PurchaseType.MONEY, ConsumptionType.INSTANT, "shop-6000-coins", null, BaseAssets.get().coins6000, 6000, true);
   }

   protected void addItem(String id, PurchaseType purchaseType, ConsumptionType consumeType, String nameKey, String descriptionKey, TextureRegion texture, int coinsToReceive, boolean removeAdverts) {
      // Adding an existing id replaces its item, and the OrderedMap keeps the id's original
      // position.
      items.put(id, new StoreItem(id, purchaseType, consumeType, nameKey, descriptionKey, texture, coinsToReceive, removeAdverts));
   }

   public StoreItem getItem(String productId) {
      return items.get(productId);
   }

   public void addProductPrice(String productId, String price, double priceDouble, String currencyCode) {
      StoreItem item = items.get(productId);
      // Prices for ids missing from the catalogue are logged and dropped.
      if (item != null) {
         Logger.log(TAG, "set price " + productId + " " + price);
         item.setPrice(price, priceDouble, currencyCode);
      } else {
         Logger.log(TAG, "Not found item " + productId);
      }
   }

   /**
    * Once built, the cache is never rebuilt, so items added after the first getMoneyItems call are
    * left out of it.
    */
   private Array<StoreItem> moneyItems;

   public Array<StoreItem> getMoneyItems() {
      if (moneyItems == null) {
         moneyItems = new Array<StoreItem>();
         for (StoreItem item: items.values()) {
            if (item.getPurchaseType() == PurchaseType.MONEY) {
               moneyItems.add(item);
            }
         }
      }
      return moneyItems;
   }

   public void setDefaultPrices() {
      // Outside debug and desktop builds this does nothing, and prices come only from
      // addProductPrice.
      if (!GdxUtils.isDebugOrDesktop()) {
         return;
      }

      for (StoreItem item: getMoneyItems()) {
         // An id with no case here keeps whatever price it already has.
         switch (item.getId()) {
         case StoreList.REMOVE_ADVERTS:
            item.setPrice("£1.99", 1.99, "GBP");
            break;
         case StoreList.COINS_100:
            item.setPrice("£0.99", 0.99, "GBP");
            break;
         case StoreList.COINS_550:
            item.setPrice("£4.99", 4.99, "GBP");
            break;
         case StoreList.COINS_1200:
            item.setPrice("£9.99", 9.99, "GBP");
            break;
         case StoreList.COINS_2500:
            item.setPrice("£19.99", 19.99, "GBP");
            break;
         case StoreList.COINS_6000:
            item.setPrice("£39.99", 39.99, "GBP");
            break;
         }
      }
   }
}
