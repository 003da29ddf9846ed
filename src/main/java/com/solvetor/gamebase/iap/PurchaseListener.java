/*
 * PurchaseManager calls these when an order is granted or when a purchase fails.
 */
package com.solvetor.gamebase.iap;

import com.solvetor.backendshared.objects.users.Order;

public interface PurchaseListener {
   void purchaseSucceeded(Order order);

   void purchaseFailed();
}
