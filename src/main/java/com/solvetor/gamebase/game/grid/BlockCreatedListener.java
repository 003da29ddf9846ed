/*
 * Callback told about each new grid item a BlockCreator makes.
 */
package com.solvetor.gamebase.game.grid;

public interface BlockCreatedListener {
    void blockCreated(GridItem newItem);
}
