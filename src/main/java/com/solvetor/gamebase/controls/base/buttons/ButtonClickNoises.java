/*
 * Sound hooks that Button calls on press and on release.
 */
package com.solvetor.gamebase.controls.base.buttons;

public interface ButtonClickNoises {

	void clickUp();

	void clickDown();

}
