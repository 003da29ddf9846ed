/*
 * RandomWobble produces a drifting random value. On each update, velocity gets a random kick
 * scaled by wobbleAggression and is then damped. It is then pulled back toward zero in proportion
 * to the current displacement and added to that displacement. All tuning fields are public and can
 * be changed while the value runs.
 */
package com.solvetor.gamebase.positioning;

import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.utils.global.GlobalRand;

public class RandomWobble implements Updatable {

  public float wobbleAggression = 0.1f, wobbleAdjustment, wobbleVelocity, wobbleCorrection = 0.0025f;
  public boolean alwaysPositive = false;

  public float currentValue;

  public RandomWobble() {

  }

  public RandomWobble(float wobbleAggression, float wobbleCorrection, boolean alwaysPositive) {
      this.wobbleAggression = wobbleAggression;
      this.wobbleCorrection = wobbleCorrection;
      this.alwaysPositive = alwaysPositive;
  }

  @Override
    public boolean update(float elapsedTime) {

    wobbleVelocity += (GlobalRand.nextFloat(1) - 0.5f) * wobbleAggression * elapsedTime;
    // With a 0.1 step, about 0.9 of the velocity is kept.
    wobbleVelocity *= 1 - (0.999f * elapsedTime);

    // This acts like a spring, pulling the value back toward zero more strongly the further it has
    // drifted.
    wobbleVelocity -= wobbleCorrection * wobbleAdjustment * elapsedTime;

    wobbleAdjustment += wobbleVelocity;
    currentValue = alwaysPositive ? Math.abs(wobbleAdjustment) : wobbleAdjustment;

    // The result is always true, so the wobble never reports that it has finished.
    return true;

  }

  public float getCurrentValue() {
    return currentValue;
  }

}
