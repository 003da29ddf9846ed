/*
 * Holds the golden ratio and its reciprocal, the ratio minus one, for layout proportions.
 */
package com.solvetor.gamebase.controls;

public class LayoutConstants
{
	// -------------------------------------------- Properties -------------------------------------------- //
	public static final float GOLDEN_RATIO = 1.618034f;
	public static final float INV_GOLDEN_RATIO = 0.618034f;
}
