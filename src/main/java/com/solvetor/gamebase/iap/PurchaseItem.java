/*
 * Describes a buyable thing, with its id, coin cost, title, description, icon and success and
 * failure callbacks.
 */
package com.solvetor.gamebase.iap;

import com.badlogic.gdx.graphics.g2d.TextureRegion;

public interface PurchaseItem {
   void handPurchaseSucceeded();

   void handlePurchaseFailed();

   String getId();

   int getCoinCost();

   String getPurchaseTitle();

   String getPurchaseDescription();

   TextureRegion getPurchaseIcon();
}
