/*
 * Offsets, momentum and fixed physics values that an item exposes so other code can move it while
 * it falls.
 */
package com.solvetor.gamebase.game.grid;

public interface Fallable {

    boolean canFall();

    boolean canFallOffBottom();

    float getYOffset();

    void setYOffset(float yOffset);

    float getXOffset();

    void setXOffset(float xOffset);

    float getAcceleration();

    float getResistance();

    float getXMomentum();

    void setXMomentum(float xMomentum);

    float getYMomentum();

    void setYMomentum(float yMomentum);

}
