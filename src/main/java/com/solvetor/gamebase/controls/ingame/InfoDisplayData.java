/*
 * Supplies an InfoDisplay's title at construction and its value on every update.
 */
package com.solvetor.gamebase.controls.ingame;

public interface InfoDisplayData {

    String getDisplayTitle();

    String getDisplayValue();

    String getDisplayInfo();
}
