/*
 * String keys that label payment kinds (free, coins, in-app purchase) and the language setting.
 */
package com.solvetor.gamebase.global;

@SuppressWarnings("WeakerAccess")
public class Consts {

    public static final String FREE = "free";
    public static final String COINS = "coin";
    public static final String IN_APP_PURCHASE = "iap";
    public static final String LANGUAGE = "lang";
}
