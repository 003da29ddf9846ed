package com.solvetor.utils;

import com.badlogic.gdx.math.MathUtils;

public class TrigUtils {

    /**
     * The direction of a velocity in degrees, counter-clockwise from the x axis.
     */
    public static float getVelocityAngle(float vx, float vy) {
        return MathUtils.atan2(vy, vx) * MathUtils.radiansToDegrees;
    }
}
