/*
 * Per-frame update contract taking elapsed time and returning a flag.
 */
package com.solvetor.gamebase.game.flowcontrol;

public interface Updatable {
    boolean update(float delta);
}
