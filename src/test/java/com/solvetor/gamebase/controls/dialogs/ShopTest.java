/*
 * Drives the coin shop and the purchase dialog on a simulated device, stepping frames and tapping
 * buttons, then checks what reached the store, the error list and the coin balance. Each test must
 * call createStore first. It builds the store list and a PurchaseManager whose handler records
 * each product id it is asked for and whose processor records each error shown. The tests compare
 * those two lists. Shop exposes its listed buy buttons. BuyHint keeps the coin shop it opens, and
 * Hint counts how often a purchase of it succeeds or fails.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.androidcore.iap.PlayStorePurchaseHandler;
import com.solvetor.backendshared.GameId;
import com.solvetor.backendshared.objects.users.Order;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.OnDevice;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.CurrencyDisplay;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.iap.PurchaseItem;
import com.solvetor.gamebase.iap.PurchaseListener;
import com.solvetor.gamebase.iap.PurchaseManager;
import com.solvetor.gamebase.iap.PurchaseProcessor;
import com.solvetor.gamebase.iap.StoreList;
import com.solvetor.gamebase.screens.ContainerScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The coin shop and the purchase dialog with the game's real Play Store handler, whose billing stand-in
 * answers as for an unpaid user; coins a test adds are the game's own.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ShopTest {
    /**
     * Gives each test its device, screen, frame stepping, taps and key presses; createStore also
     * hands its device controller to the Play Store handler.
     */
    @Rule public final OnDevice d = new OnDevice();
    /**
     * Filled by the handler and the processor built in createStore. JUnit makes a new instance for
     * each test, so each test starts with both lists empty.
     */
    private final List<String> askedStore = new ArrayList<>(), errors = new ArrayList<>();

    /**
     * Coin shop built from the game's dialog assets and fonts, listing the money items of the
     * current StoreList. coinsRequired is passed through: opened with 0 it lists six buttons,
     * opened by a dialog needing 50 it lists five.
     */
    static class Shop extends CoinShop {
        Shop(ContainerScreen screen, int coinsRequired) {
            super(screen, "Coins", ECAssets.get().dialog, ECAssets.get().blueButton, ECAssets.get().dialog, Fonts.DIALOG_TITLE,
                    Fonts.DIALOG_DISPLAY_TEXT_SMALL, Fonts.DIALOG_DISPLAY_TEXT, Fonts.BLUE_TEXT_BUTTON, Fonts.DIALOG_DISPLAY_TEXT,
                    0.9f, 1.3f, StoreList.get().getMoneyItems(), coinsRequired);
        }

        /** The buy buttons of the items listed, in list order. */
        Array<TextButton> buyButtons() {
            // Looks only one level down, into ScrollPanels held directly by the dialog's
            // container, so buttons outside such a panel are not counted.
            Array<TextButton> buttons = new Array<>();
            for (BaseControl c : getContainer().getChildren())
                if (c instanceof ScrollPanel)
                    for (BaseControl b : ((ScrollPanel) c).getContainer().getChildren())
                        if (b instanceof TextButton) buttons.add((TextButton) b);
            return buttons;
        }
    }

    /**
     * A 50-coin item whose callbacks only count, so a test reads succeeded and failed to see which
     * path the dialog took.
     */
    static class Hint implements PurchaseItem {
        int succeeded, failed;

        @Override public void handPurchaseSucceeded() { succeeded++; }
        @Override public void handlePurchaseFailed() { failed++; }
        @Override public String getId() { return "hint"; }
        @Override public int getCoinCost() { return 50; }
        @Override public String getPurchaseTitle() { return "Hint"; }
        @Override public String getPurchaseDescription() { return "Shows where to draw next."; }
        @Override public TextureRegion getPurchaseIcon() { return ECAssets.get().infoIcon; }
    }

    /**
     * Purchase dialog for a Hint that keeps in shop the coin shop it opens, so the test can reach
     * that shop's buttons.
     */
    static class BuyHint extends PurchaseDialog {
        Shop shop;

        BuyHint(ContainerScreen screen, Hint hint) {
            super(screen, hint, ECAssets.get().dialog, Fonts.DIALOG_TITLE, Fonts.DIALOG_DISPLAY_TEXT, Fonts.BLUE_TEXT_BUTTON,
                    Fonts.DIALOG_DISPLAY_TEXT, ECAssets.get().crossButton, 0.12f, ECAssets.get().blueButton, 0.3f, 0.9f);
        }

        /**
         * Stores the new shop and returns it; shop is still null until the dialog asks for a shop.
         */
        @Override protected CoinShop openCoinShop(int coinsNeeded) {
            return shop = new Shop(getScreen(), coinsNeeded);
        }
    }

    /**
     * The anonymous StoreList and the manager are built only for their side effects, as neither is
     * kept. The buyItem override records the id and then still calls the real handler, so its own
     * failure path runs and ends in showError.
     */
    private void createStore() {
        new StoreList() { };
        new PurchaseManager(new PlayStorePurchaseHandler(d.device.controller.get(), "no-key", GameId.EXQUISITE_CORPSE) {
            @Override public void buyItem(String id, int quantity, ASyncCompletionListener<?> listener) {
                askedStore.add(id);
                super.buyItem(id, quantity, listener);
            }
        }, new PurchaseProcessor() {
            @Override public void showError(String message) { errors.add(message); }
        });
        d.frames(2);
    }

    @Test
    public void coinShopListsItsItemsAndHandsABuyToTheStore() {
        createStore();
        Shop shop = new Shop(d.screen, 0);
        // One-element array so the anonymous listener can count failures; any success fails the
        // test at once.
        int[] failed = {0};
        shop.purchaseListener = new PurchaseListener() {
            @Override public void purchaseSucceeded(Order order) { fail(); }
            @Override public void purchaseFailed() { failed[0]++; }
        };
        // Lets the shop open for 40 frames before its buttons are read.
        d.frames(40);
        Array<TextButton> buy = shop.buyButtons();
        assertEquals(6, buy.size); // remove adverts and five coin packs
        assertEquals("$....", buy.get(0).getText()); // no prices from an unpaid store
        // Index 1 is the first coin pack, after the remove-adverts entry at index 0, so the store
        // is asked for COINS_100.
        d.tap(buy.get(1));
        d.frames(2);
        assertEquals(List.of(StoreList.COINS_100), askedStore);
        // One tap gives one store request, one error message and one purchaseFailed call, and no
        // coins are added.
        assertEquals(List.of("An error occurred while buying the item."), errors);
        assertEquals(1, failed[0]);
        assertEquals(0, ScribbleGame.appCurrency.getCurrentBalance());
        // The back key closes the shop, and 30 frames let it leave the screen's children.
        d.device.phone.key(android.view.KeyEvent.KEYCODE_BACK);
        d.frames(30);
        assertFalse(d.screen.getChildren().contains(shop, true));
    }

    @Test
    public void purchaseDialogOpensTheShopWhenCoinsAreShortAndBuysWithCoins() {
        createStore();
        Hint hint = new Hint();
        BuyHint dialog = new BuyHint(d.screen, hint);
        d.frames(40);
        // Kept from before any coins change; the same display later reads 80 and then 30, so it
        // follows the balance.
        CurrencyDisplay coins = dialog.currencyDisplay;
        assertEquals("0", coins.getText());
        // With a balance of 0 the 50-coin hint cannot be paid for, so the tap opens the shop
        // instead of buying.
        d.tap(dialog.buyButton);
        d.frames(40);
        assertNotNull(dialog.shop);
        assertEquals(5, dialog.shop.buyButtons().size); // only packs giving at least the 50 coins needed
        // With coins short the remove-adverts entry is not listed, so button 0 is the 100-coin
        // pack. The failed store purchase grants nothing, so the hint is neither bought nor
        // stocked.
        d.tap(dialog.shop.buyButtons().get(0));
        d.frames(2);
        assertEquals(List.of(StoreList.COINS_100), askedStore);
        assertEquals(0, hint.succeeded + ScribbleGame.userManager.getMe().getInventoryItemCount("hint"));
        d.device.phone.key(android.view.KeyEvent.KEYCODE_BACK);
        d.frames(30);

        // 80 coins cover the 50-coin cost, so the next tap buys with coins: 80 − 50 leaves 30, the
        // hint is stocked once and the dialog closes.
        ScribbleGame.appCurrency.addCoins(80, "test", "gift", false);
        assertEquals("80", coins.getText());
        d.tap(dialog.buyButton);
        d.frames(30);
        assertEquals(1, hint.succeeded);
        assertEquals(0, hint.failed);
        assertEquals(1, ScribbleGame.userManager.getMe().getInventoryItemCount("hint"));
        assertEquals("30", coins.getText());
        assertFalse(d.screen.getChildren().contains(dialog, true));

        // A second dialog closed with its cross counts as a failure, moving failed from 0 to 1.
        BuyHint again = new BuyHint(d.screen, hint);
        d.frames(40);
        d.tap(again.closeButton);
        d.frames(30);
        assertEquals(1, hint.failed);
    }
}
