/*
 * Checks that adding and deducting coins moves the balance and the user's "coin" inventory count
 * together: 50 in and 20 out leaves 30 in both.
 */
package com.solvetor.gamebase.currency;

import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.game.ScribbleGame;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AppCurrencyTest {

    @Test
    public void addsAndDeductsCoins() throws Exception {
        GameBaseTestSupport.start();
        AppCurrency coins = ScribbleGame.appCurrency;

        coins.addCoins(50, AppCurrency.PURCHASE, "shop", false);
        coins.deductCoins(20, AppCurrency.PURCHASE, "hint");

        assertEquals(30, coins.getCurrentBalance());
        assertEquals(30, ScribbleGame.userManager.getMe().getInventoryItemCount("coin"));
    }
}
