/*
 * Lets an item expose the FallableHelper holding its falling state.
 */
package com.solvetor.gamebase.game.grid;

public interface FallableAdapter {

    FallableHelper getFallableHelper();

}
