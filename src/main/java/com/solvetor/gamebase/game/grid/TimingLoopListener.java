/*
 * Single callback that receives a time step, delta, from its caller.
 */
package com.solvetor.gamebase.game.grid;

public interface TimingLoopListener {
    void timerUpdate(float delta);
}
