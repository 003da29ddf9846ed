/*
 * Order kinds: either none or money.
 */
package com.solvetor.backendshared.objects.users;

public enum OrderType
{
    NONE,
    MONEY
}
