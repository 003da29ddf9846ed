/*
 * WobblyNumberCos moves a value from a start to a target over a set time, overshooting along a
 * damped cosine. setTargetValue takes the currently shown value as the new start and resets the
 * clock. update only advances time, and getCurrentValue works out the value from the progress. A
 * timeToChangeValue of -1 marks the number as resting at its target.
 */
package com.solvetor.gamebase.positioning;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.MathUtils;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.utils.ScribbleMath;

 public class WobblyNumberCos implements Updatable {

  private float timeToChangeValue, animationTime;

  private int powerIndex = 2;

  private float startingValue;
  private float targetValue;

  private float defaultTime;

  private float numberOfOscillations;

  public WobblyNumberCos(int numberOfOscillations, float defaultTime) {

    this.numberOfOscillations = numberOfOscillations;
    this.defaultTime = defaultTime;

  }

  public float getTargetValue() {return targetValue;}

  public void setTargetValue(float targetValue) {
    if (this.targetValue != targetValue) {
      // The animation restarts only when the target actually changes, so setting the same target
      // every frame does not reset it.
      setTargetValue(targetValue, defaultTime, numberOfOscillations);
    }
  }

  public float getNumberOfOscillations() {
      return numberOfOscillations;
  }

  public void setNumberOfOscillations(int oscillations) {
      this.numberOfOscillations = oscillations;
  }

  public void setTargetValue(float targetValue, float timeToTake, float numberOfOscillations) {

    // The start is captured before any field changes, so retargeting mid-animation carries on from
    // the value currently shown.
    startingValue = getCurrentValue();

    this.numberOfOscillations = numberOfOscillations;
      // The duration is never shorter than timeToTake and is at least 0.001. This guards the
      // division in getProgress and getCurrentValue when timeToTake is 0.
      this.timeToChangeValue = Math.max(timeToTake, Math.max(0.001f, timeToTake - animationTime));
    this.targetValue = targetValue;
    animationTime = 0;

  }

  @Override
  public boolean update(float elapsedTime) {

    animationTime += elapsedTime;
    return animationTime < timeToChangeValue;

  }

  public float getTimeRemaining() {
      return animationTime >= timeToChangeValue ? 0 : timeToChangeValue - animationTime;
  }

  public float getProgress() {
    return animationTime >= timeToChangeValue ? 1 : (animationTime/ timeToChangeValue);
  }

  public float getCurrentValue() {

    if (animationTime >= timeToChangeValue) {
      return targetValue;
    } else {

      float percentage = animationTime / timeToChangeValue;

      // At percentage 0 the cosine factor is -1, so the result is the start value times the
      // damping term. The cosine factor reaches zero at percentage 1/(2n). With n = 2 that happens
      // at 0.25, where the value equals the target, and it then overshoots with a shrinking
      // amplitude.
      return targetValue + (MathUtils.cos(numberOfOscillations * MathUtils.PI * percentage) * -1) * (targetValue - startingValue) * ScribbleMath.pow(1 - percentage, powerIndex);

    }

  }

  public void setCurrentValue(float targetValue) {
    this.targetValue = targetValue;
    // A duration of -1 is always below animationTime, so the value jumps straight to the target
    // and counts as static.
    timeToChangeValue = -1;

  }

  /**
   * A higher power makes the oscillation die out sooner.
   */
  public void setDampening(int power) {
      this.powerIndex = power;
  }


  public boolean isStatic() {
      return animationTime >= timeToChangeValue;
  }

  public void copy(WobblyNumberCos wobblyNumber) {

    timeToChangeValue = wobblyNumber.timeToChangeValue;
    animationTime =  wobblyNumber.animationTime;
    startingValue = wobblyNumber.startingValue;
    numberOfOscillations = wobblyNumber.numberOfOscillations;
    targetValue = wobblyNumber.targetValue;

    defaultTime = wobblyNumber.defaultTime;

  }

  public void clear() {

    timeToChangeValue = -1;
    animationTime = 0;
    startingValue = 0;
    targetValue = 0;

  }

  /**
   * Writes the current state to the libGDX application log.
   */
  public void writeValues() {

    Gdx.app.log("CURRENT VALUE", getCurrentValue() + "");
    Gdx.app.log("animationTime", animationTime + "");
    Gdx.app.log("timeToChangeValue", timeToChangeValue + "");
    Gdx.app.log("startingValue", startingValue + "");
    Gdx.app.log("targetValue", targetValue + "");
    Gdx.app.log("numberOfOscillations", numberOfOscillations + "");

  }

}
