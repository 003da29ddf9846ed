/*
 * WobblyNumberSin makes a value swing around a fixed base after wobble is called. It follows a
 * sine whose amplitude shrinks by (1 - progress)² to zero when the time runs out. getCurrentValue
 * caches the result, and update clears the cache with a Float.MIN_VALUE marker. Before wobble is
 * first called, timeToWobble is 0, so the value is the base.
 */
package com.solvetor.gamebase.positioning;

import com.badlogic.gdx.math.MathUtils;
import com.solvetor.gamebase.game.flowcontrol.Updatable;

/** A value that wobbles around a base value along a decaying sine wave. */
public class WobblyNumberSin implements Updatable {

    // Base value
    private float baseValue;

    private float wobbleSize;

    /**
     * Float.MIN_VALUE marks the cache as not computed. A real result equal to that value would
     * simply be recalculated on each call.
     */
    private float currentValue = Float.MIN_VALUE;

    private float timeToWobble, animationTime;

    private float numberOfOscillations;

    public WobblyNumberSin(float baseValue) {
        this.baseValue = baseValue;
    }

    @Override
    public boolean update(float elapsedTime) {

        animationTime += elapsedTime;
        // Time has moved on, so the cached value is cleared.
        currentValue = Float.MIN_VALUE;

        return animationTime < timeToWobble;

    }

    public boolean isStatic() {
        return animationTime >= timeToWobble;
    }

    public float getCurrentValue() {

        if (currentValue == Float.MIN_VALUE) {
            currentValue = calculateCurrentValue();
        }

        return currentValue;

    }

    private float calculateCurrentValue() {

        if (animationTime >= timeToWobble) {
            return baseValue;
        } else {
            float percentage = animationTime / timeToWobble;
            float reversed = (1 - percentage);

            // At progress 0 the sine is 0, so the value starts at the base. With one oscillation
            // at progress 0.5, the sine is 1 and the square of the remaining time is 0.25, giving
            // base + 0.25 × wobbleSize.
            return baseValue + MathUtils.sin(percentage * (numberOfOscillations * (float) Math.PI)) * wobbleSize * reversed * reversed;

        }

    }

    /** Wobble the value around its base value over time
      @param timeToWobble How long the wobble lasts for.
      @param wobbleSize The amplitude of the wobble.
      */
    public void wobble(float timeToWobble, float wobbleSize, float numberOfOscillations) {

        this.timeToWobble = timeToWobble;
        this.wobbleSize = wobbleSize;

        this.numberOfOscillations = numberOfOscillations;
        // Restarting the clock begins a new wobble from progress 0, replacing any wobble still
        // running.
        animationTime = 0;

    }

    public void copy(WobblyNumberSin wobblyNumber) {

        this.baseValue = wobblyNumber.baseValue;
        this.timeToWobble = wobblyNumber.timeToWobble;
        this.animationTime = wobblyNumber.animationTime;
        this.wobbleSize = wobblyNumber.wobbleSize;
        this.numberOfOscillations = wobblyNumber.numberOfOscillations;
        // The cache is cleared so the copy works out its value from the fields it just received.
        this.currentValue = Float.MIN_VALUE;

    }


}
