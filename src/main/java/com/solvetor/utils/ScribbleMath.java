package com.solvetor.utils;

import com.badlogic.gdx.math.MathUtils;

public class ScribbleMath {

    public static int min(int a, int b) {
        return a < b ? a : b;
    }

    public static int max(int a, int b) {
        return a > b ? a : b;
    }

    public static long min(long a, long b) {
        return a < b ? a : b;
    }

    public static long max(long a, long b) {
        return a > b ? a : b;
    }

    public static float min(float a, float b) {
        return a < b ? a : b;
    }

    public static float max(float a, float b) {
        return a > b ? a : b;
    }

    public static float pow(float value, int power) {
        float result = 1;
        for (int i = 0; i < power; i++) {
            result *= value;
        }
        return result;
    }

    /**
     * The smallest absolute difference of two atan2 angles, wrapping across plus and minus pi.
     */
    public static float getRadiansDifference(float a1, float a2) {
        float difference = Math.abs(a1 - a2) % MathUtils.PI2;
        return difference > MathUtils.PI ? MathUtils.PI2 - difference : difference;
    }

    /**
     * The largest whole square tile side such that count tiles fit in width by height, 0 when
     * none does.
     */
    public static int getTileSize(float width, float height, int count) {
        for (int size = (int) Math.min(width, height); size > 0; size--) {
            if ((long) (int) (width / size) * (int) (height / size) >= count) {
                return size;
            }
        }
        return 0;
    }
}
