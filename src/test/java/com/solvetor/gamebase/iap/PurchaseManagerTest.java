/*
 * Runs a money purchase end to end with a store that completes at once. The manager asks the
 * store, the store reports a finished order and the processor grants the item. The order is then
 * consumed and recorded as processed. The test checks that each step happened exactly once and
 * that the user's coins reflect it.
 */
package com.solvetor.gamebase.iap;

import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.backendshared.objects.users.OrderStatus;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class PurchaseManagerTest {

    /** A store that completes every purchase at once as order "order-1". */
    static class Store extends InAppPurchaseHandler {
        final List<String> bought = new ArrayList<>();
        int consumed;

        Store() {
            super(GameId.TEST_GAME);
        }

        /**
         * purchaseComplete runs before listener.completed, so the order already exists when the
         * caller hears the buy finished.
         */
        @Override public void buyItem(String id, int quantity, ASyncCompletionListener<?> listener) {
            bought.add(id);
            purchaseComplete("data", "signature", id, "order-1");
            listener.completed(null);
        }

        /**
         * Counts consumptions and reports success; one order should be consumed exactly once.
         */
        @Override public boolean consumeOrder(Order order) { consumed++; return true; }
        @Override public boolean supportsPurchases() { return true; }
        @Override public void destroy() { }
        @Override protected String getStore() { return "test"; }
        @Override public void loadPrices(StoreList storeList) { }
        @Override public void restorePurchases() { }
    }

    @Test
    public void processesACreatedOrderOnceIntoTheInventory() throws Exception {
        GameBaseTestSupport.start();
        // A store list holding only the 100-coin item as an instant money purchase; the test
        // expects 100 coins from it.
        new StoreList() {
            @Override protected void createItems() {
                addItem(COINS_100, PurchaseType.MONEY, ConsumptionType.INSTANT, "coins", null, null, 100, false);
            }
        };
        Store store = new Store();
        List<String> processed = new ArrayList<>();
        PurchaseManager manager = new PurchaseManager(store, new PurchaseProcessor() {
            // Records each product, then runs the normal processing, which is what adds the coins.
            @Override public boolean processPurchase(String productId, int qty) {
                processed.add(productId);
                return super.processPurchase(productId, qty);
            }

            @Override public void showError(String message) { }
        });

        manager.handlePurchase(StoreList.get().getItem(StoreList.COINS_100), 1);
        // Runs what is queued for the app thread before the results are read.
        GameBaseTestSupport.drainAppThread();

        User me = ScribbleGame.userManager.getMe();
        assertEquals(List.of(StoreList.COINS_100), store.bought);
        assertEquals(List.of(StoreList.COINS_100), processed);
        assertEquals(1, store.consumed);
        assertEquals(OrderStatus.PROCESSED, me.getOrder("order-1").status);
        assertEquals(100, me.getInventoryItemCount("coin"));
    }
}
