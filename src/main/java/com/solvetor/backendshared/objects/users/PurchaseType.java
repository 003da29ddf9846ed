/*
 * Purchase kinds, either none, money or coins, as stored in Order.
 */
package com.solvetor.backendshared.objects.users;

public enum PurchaseType
{
    NONE,
    MONEY,
    COINS
}
