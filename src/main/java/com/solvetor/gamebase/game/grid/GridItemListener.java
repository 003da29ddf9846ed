/*
 * Told by GameGrid when a grid item's state is about to change.
 */
package com.solvetor.gamebase.game.grid;

public interface GridItemListener {
    void stateChanged(GridItem item, ItemState oldState, ItemState newState);
}
