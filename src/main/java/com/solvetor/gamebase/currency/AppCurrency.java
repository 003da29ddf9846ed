/*
 * Reads and changes the player's coin balance, which is held as inventory items on the current
 * user from the UserManager. When isAmazonUnderground is set, a second item key with an Amazon
 * prefix is also used. In that mode the balance is the sum of both keys and deductions drain the
 * Amazon key first, then the core key. Adding coins credits one key only. Analytics events are
 * logged for promotional grants and for deductions.
 */
package com.solvetor.gamebase.currency;

import com.solvetor.backendshared.objects.users.User;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.users.UserManager;
import com.solvetor.utils.ScribbleMath;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;

/**
 * Class which provides access to the current Currency
 */
public class AppCurrency
{
    private static final String AMAZON_PREFIX = "amazon-";

    public static final String PURCHASE                              = "purchase";

    private final boolean isAmazonUnderground;

    private final UserManager<? extends User> userManager;
    private final String currencyKey;
    private final String amazonCurrencyKey;

    public AppCurrency(boolean isAmazonUnderground, UserManager<? extends User> userManager, String coreCurrencyKey)
    {
        this.isAmazonUnderground = isAmazonUnderground;
        this.userManager = userManager;
        this.currencyKey = coreCurrencyKey;
        // The Amazon key is the prefix plus the core key, so a core key of "coin" gives
        // "amazon-coin".
        amazonCurrencyKey = AMAZON_PREFIX + coreCurrencyKey;
    }

    public String getCurrency()
    {
        // The name reported to analytics, fixed by the mode chosen at construction.
        return isAmazonUnderground ? amazonCurrencyKey : currencyKey;
    }

    public int getCurrentBalance()
    {
        // In Amazon mode both counts are added, so 30 Amazon coins and 20 core coins give 50;
        // otherwise only the core key is counted.
        int amazonBalance = isAmazonUnderground ? userManager.getMe().getInventoryItemCount(amazonCurrencyKey) : 0;
        int playBalance = userManager.getMe().getInventoryItemCount(currencyKey);
        return amazonBalance + playBalance;
    }

    public void addCoins(int numberToAdd, String buyType, String detail, boolean isPromotional)
    {
        if (isAmazonUnderground)
        {
            userManager.getMe().addInventoryItem(amazonCurrencyKey, numberToAdd);
        }
        else
        {
            userManager.getMe().addInventoryItem(currencyKey, numberToAdd);
        }
        // Only promotional grants are logged here; false marks the event as a credit.
        if (isPromotional)
        {
            ScribbleGame.analyticsManager.logInGameCurrencyEvent(getCurrency(), numberToAdd, false, buyType, detail);
        }
    }

    public void deductCoins(int coinsReq, String buyType, String detail)
    {
        int currentBalance = userManager.getMe().getInventoryItemCount(amazonCurrencyKey);
        try
        {
            if (isAmazonUnderground)
            {
                // With an Amazon balance of 30 and a cost of 50, this removes 30 Amazon coins and
                // leaves 20 to take from the core key.
                int amazonCoinsToDeduct = ScribbleMath.min(currentBalance, coinsReq);
                userManager.getMe().removeInventoryItem(amazonCurrencyKey, amazonCoinsToDeduct);
                coinsReq -= amazonCoinsToDeduct;
            }
            userManager.getMe().removeInventoryItem(currencyKey, coinsReq);
            // The logged amount is coinsReq after the Amazon share was subtracted, and true marks
            // a debit.
            ScribbleGame.analyticsManager.logInGameCurrencyEvent(getCurrency(), coinsReq, true, buyType, detail);
        }
        catch (Exception e)
        {
            // Exceptions from removal or logging are written under the "Currency" tag and not
            // rethrown, so callers receive no failure signal.
            Logger.error("Currency", ErrorHandler.getStackTraceStr(e), false);
        }
    }

}
