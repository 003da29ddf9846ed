/*
 * Holds a store product's fixed definition: its id, purchase and consumption types, localisation
 * keys, icon, coins granted and ad-removal flag. It also holds values filled in later: the price
 * text, numeric price and currency from the store, a discount percentage and an Open Graph product
 * URL. The name and description are looked up through LanguageManager on each call, so they follow
 * the current language. Items of PurchaseType.NONE get the localised "free" label as their price
 * at construction, so hasPrice is true for them from the start.
 */
package com.solvetor.gamebase.iap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.utils.string.StringUtils;

public class StoreItem {
   private final PurchaseType purchaseType;
   private final TextureRegion texture;
   private final String id;
   /**
    * Starts at 0 until setDiscountPercentage is called. The class itself never applies it to the
    * price.
    */
   private int discountPercentage;

   private final String nameKey;
   private final String descriptionKey;
   /**
    * Stays null for paid items until the store or setDefaultPrices supplies a price.
    */
   private String priceString;
   private double priceDouble;
   private String currencyCode;
   private final int coinsToReceive;
   private final boolean removeAdverts;
   private String fbOpenGraphProductUrl;
   /**
    * PurchaseManager.processOrder reads this field. With NEVER it skips consuming the order at the
    * store.
    */
   private ConsumptionType consumptionType;

   public StoreItem(String id, PurchaseType purchaseType, ConsumptionType consumptionType, String nameKey, String descriptionKey, TextureRegion texture, int coinsToReceive, boolean removeAdverts) {
      this.id = id;
      this.purchaseType = purchaseType;
      this.consumptionType = consumptionType;
      this.nameKey = nameKey;
      this.descriptionKey = descriptionKey;
      this.texture = texture;
      this.coinsToReceive = coinsToReceive;
      this.removeAdverts = removeAdverts;

      if (purchaseType == PurchaseType.NONE) {
         setPrice(LanguageManager.getString("button-Free"), 0, "xxx");
      }
   }

   public int getDiscountPercentage() {
      return discountPercentage;
   }

   public void setDiscountPercentage(int discountPercentage) {
      this.discountPercentage = discountPercentage;
   }

   public boolean isRemoveAdverts() {
      return removeAdverts;
   }

   public int getCoinsToReceive() {
      return coinsToReceive;
   }

   public ConsumptionType getConsumptionType() {
      return consumptionType;
   }

   public String getCurrencyCode() {
      return currencyCode;
   }

   public String getPriceString() {
      return priceString;
   }

   public void setPrice(String priceString, double priceDouble, String currencyCode) {
      this.priceString = priceString;
      this.priceDouble = priceDouble;
      this.currencyCode = currencyCode;
   }

   public boolean hasPrice() {
      // An empty price string counts as no price, the same as null.
      return !StringUtils.isNullOrEmpty(priceString);
   }

   public PurchaseType getPurchaseType() {
      return purchaseType;
   }

   public TextureRegion getTexture() {
      return texture;
   }

   public String getFbOpenGraphProductUrl() {
      return fbOpenGraphProductUrl;
   }

   public void setFbOpenGraphProductUrl(String fbOpenGraphProductUrl) {
      this.fbOpenGraphProductUrl = fbOpenGraphProductUrl;
   }

   public String getId() {
      return id;
   }

   public String getName() {
      return LanguageManager.getString(nameKey);
   }

   public boolean hasDescription() {
      return descriptionKey != null;
   }

   public String getDescription() {
      return LanguageManager.getString(descriptionKey);
   }

   public double getPriceDouble() {
      return priceDouble;
   }
}
