/*
 * Runs PlayStorePurchaseHandler under a PurchaseManager with a one-item StoreList and a billing
 * client fed by static test hooks, and checks that nothing is granted. A purchase flow answers
 * cancelled, and an owned purchase whose signature does not verify against the RSA key is refused.
 * Errors shown by the PurchaseProcessor are collected in order and compared whole after each step.
 * Teardown clears the billing hooks, destroys the handler and nulls the static instance fields of
 * PurchaseManager and StoreList.
 */
package com.solvetor.androidcore.iap;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.games.GamesConstants;
import com.solvetor.backendshared.objects.users.PurchaseType;
import com.solvetor.backendshared.objects.users.User;
import com.solvetor.device.Device;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.iap.ConsumptionType;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.iap.PurchaseProcessor;
import com.solvetor.gamebase.iap.StoreList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PlayStorePurchaseHandlerTest {
    private final Device device = new Device(null);
    /**
     * Kept as a field so close can destroy it; it stays null if the test failed before creating
     * it.
     */
    private PlayStorePurchaseHandler handler;

    @After
    public void close() throws ReflectiveOperationException {
        BillingClient.setPurchasesForTest(null);
        BillingClient.setSkuDetailsForTest(null);
        if (handler != null) handler.destroy();
        // The game has no store: later tests in this class loader start without this one's
        for (Class<?> type : new Class<?>[] {PurchaseManager.class, StoreList.class}) {
            // getDeclaredField throws NoSuchFieldException if either class stops declaring a field
            // named instance, and setAccessible lets a private one be cleared.
            Field instance = type.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        device.close();
    }

    @Test
    public void anUnpaidStoreGrantsNothing() throws Exception {
        device.launch(Device.launchIntent(null));
        // Creating the anonymous StoreList is enough: StoreList.get below returns it, with the one
        // COINS_100 item defined here.
        new StoreList() {
            @Override protected void createItems() {
                addItem(COINS_100, PurchaseType.MONEY, ConsumptionType.INSTANT, "shop-100-coins", null, null, 100, false);
            }
        };
        // A CopyOnWriteArrayList lets showError add messages from any thread while the test reads
        // the list.
        List<String> errors = new CopyOnWriteArrayList<>();
        // A published key whose private half the test does not have: no signature it makes can verify.
        handler = new PlayStorePurchaseHandler(device.controller.get(), GamesConstants.GARDEN_PARTY_RSA_KEY, GameId.EXQUISITE_CORPSE);
        PurchaseManager manager = new PurchaseManager(handler, new PurchaseProcessor() {
            @Override public void showError(String message) {
                errors.add(message);
            }
        });
        shadowOf(Looper.getMainLooper()).idle(); // connects, then restores the owned purchases: none
        device.await();
        // No error after connecting shows that the empty restore completed without failing.
        assertEquals(List.of(), errors);

        // The flow for an item whose price the store gave answers cancelled
        BillingClient.setSkuDetailsForTest(List.of(new SkuDetails(
                "{\"productId\":\"coins_1\",\"price\":\"£0.99\",\"price_amount_micros\":990000,\"price_currency_code\":\"GBP\"}")));
        manager.forceLoadPrices();
        device.await();
        // The SKU details for product coins_1 set this item's price string, so the price loaded
        // from the store reached COINS_100.
        assertEquals("£0.99", StoreList.get().getItem(StoreList.COINS_100).getPriceString());
        manager.handlePurchase(StoreList.get().getItem(StoreList.COINS_100), 1);
        device.await();
        assertEquals(List.of("Cancelled."), errors);

        // An owned purchase whose signature does not verify is refused
        Purchase forged = new Purchase("{\"orderId\":\"GPA.1234\",\"productId\":\"coins_1\",\"purchaseToken\":\"token-1\",\"purchaseState\":0}",
                Base64.getEncoder().encodeToString(new byte[256]));
        assertFalse(handler.isPurchaseValid(forged));
        BillingClient.setPurchasesForTest(List.of(forged));
        manager.restorePurchases();
        device.await();
        // Restoring the forged purchase adds two generic purchase errors after "Cancelled."; the
        // list is compared whole, so both count and order matter.
        assertEquals(List.of("Cancelled.", "An error occurred while buying the item.", "An error occurred while buying the item."), errors);

        User me = ScribbleGame.userManager.getMe();
        assertEquals(0, me.getInventoryItemCount("coin"));
        assertFalse(me.orders().iterator().hasNext());
        // No purchase request reached the server, so the refusal happened on the device before
        // anything was sent.
        assertFalse(Device.server().served().stream().anyMatch(s -> s.contains("/service/purchase")));
    }
}
