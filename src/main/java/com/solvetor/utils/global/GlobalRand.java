package com.solvetor.utils.global;

import java.util.Random;

/**
 * One random source for every thread.
 */
public class GlobalRand {

    private static final Random random = new Random();

    /** A value in [0, n). */
    public static synchronized int nextInt(int n) {
        return random.nextInt(n);
    }

    /** A value in [0, max). */
    public static synchronized float nextFloat(float max) {
        return random.nextFloat() * max;
    }
}
