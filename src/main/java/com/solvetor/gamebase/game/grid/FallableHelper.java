/*
 * Plain holder for an item's falling state: x and y offsets, x and y momentum, and whether it may
 * fall off the bottom. All of these can be changed through setters. canFall is always true, and
 * acceleration 0.03 and resistance 0.995 are fixed constants.
 */
package com.solvetor.gamebase.game.grid;

public class FallableHelper implements Fallable {

    private float yOffset;
    private float xOffset;
    private float xMomentum;
    private float yMomentum;
    private boolean canFallOffBottom = false;

    public void setCanFallOffBottom(boolean canFallOffBottom) {
        this.canFallOffBottom = canFallOffBottom;
    }

    @Override
    public float getYOffset() {
        return yOffset;
    }

    @Override
    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    @Override
    public float getXOffset() {
        return xOffset;
    }

    @Override
    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    @Override
    public float getXMomentum() {
        return xMomentum;
    }

    @Override
    public void setXMomentum(float xMomentum) {
        this.xMomentum = xMomentum;
    }

    @Override
    public float getYMomentum() {
        return yMomentum;
    }

    @Override
    public void setYMomentum(float yMomentum) {
        this.yMomentum = yMomentum;
    }

    @Override
    public boolean canFallOffBottom() {
        return canFallOffBottom;
    }

    /**
     * Restores exactly the field defaults, so a reset helper behaves like a newly constructed one.
     */
    public void reset() {
        xOffset = 0;
        yOffset = 0;
        xMomentum = 0;
        yMomentum = 0;
        canFallOffBottom = false;
    }

    @Override
    public boolean canFall() {
        return true;
    }

    @Override
    public float getAcceleration() {
        return 0.03f;
    }

    @Override
    public float getResistance() {
        return 0.995f;
    }

}
