/*
 * Static helpers for growing, resizing, copying and filling primitive arrays with
 * System.arraycopy.
 */
package com.solvetor.utils.arrays;

public class ScribbleArrayUtils {
    /**
     * Returns the same array when it already holds suggestedSize elements, otherwise a new
     * zero-padded copy, so callers must keep the return value.
     */
    public static int[] checkBigEnough(int[] array, int suggestedSize) {
        if (suggestedSize > array.length) {
            int[] newArray = new int[suggestedSize];
            System.arraycopy(array, 0, newArray, 0, array.length);
            return newArray;
        }
        return array;
    }

    public static float[] checkBigEnough(float[] array, int suggestedSize) {
        if (suggestedSize > array.length) {
            float[] newArray = new float[suggestedSize];
            System.arraycopy(array, 0, newArray, 0, array.length);
            return newArray;
        }
        return array;
    }
    public static double[] checkBigEnough(double[] array, int suggestedSize) {
        if (suggestedSize > array.length) {
            double[] newArray = new double[suggestedSize];
            System.arraycopy(array, 0, newArray, 0, array.length);
            return newArray;
        }
        return array;
    }

    /**
     * Truncates or zero-pads to exactly newSize; for example {1,2,3} resized to 2 gives {1,2}, and
     * resized to 5 gives {1,2,3,0,0}.
     */
    public static int[] setSize(int[] array, int newSize) {
        if (array.length == newSize) {
            return array;
        }
        int[] newArray = new int[newSize];
        System.arraycopy(array, 0, newArray, 0, Math.min(array.length,newSize));
        return newArray;
    }
    public static int[] clone(int[] array) {
        if (array == null) {
            return null;
        }
        int[] newArray = new int[array.length];
        System.arraycopy(array, 0, newArray, 0, array.length);
        return newArray;
    }

    public static void setArrayValues(int[] array, int value) {
        // An empty array skips both the first write and the loop.
        int length = array.length;
        if (length > 0) {
            array[0] = value;
        }

        // Fill by doubling the already-filled prefix each pass
        for (int i = 1; i < length; i += i) {
            // Copies min(i, length - i) elements; for length 5 the filled prefix grows from 1 to 2
            // to 4, and the last pass copies just 1 element to reach 5.
            System.arraycopy(array, 0, array, i, length - i >= i ? i : length - i);
        }
    }



}
