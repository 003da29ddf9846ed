/*
 * Layout constants: menu buttons are 0.09, round buttons 0.135.
 */
package com.solvetor.exquisitecorpse.controls;

public class ECLayout
{
	public static final float MENU_BUTTON_SIZE = 0.09f;
	public static final float ROUND_BUTTON_SIZE = MENU_BUTTON_SIZE * 1.5f;
}
