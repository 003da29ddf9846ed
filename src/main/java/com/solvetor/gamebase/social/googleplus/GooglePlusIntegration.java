/*
 * Abstract hook for showing or hiding a Google +1 button.
 */
package com.solvetor.gamebase.social.googleplus;

public abstract class GooglePlusIntegration {
	public abstract void showPlus1Button(boolean show);
}
