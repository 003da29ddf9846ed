/*
 * Hooks GridLayer calls: canSelect false blocks selection; selected and deselected report changes.
 */
package com.solvetor.gamebase.game.grid;

public interface Selectable {
    boolean canSelect();
    void selected();
    void deselected();
}
