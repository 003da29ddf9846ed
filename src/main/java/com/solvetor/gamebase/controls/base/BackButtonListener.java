/*
 * Base for back-button handlers; keyDown gets a key code and does nothing unless overridden.
 */
package com.solvetor.gamebase.controls.base;

public abstract class BackButtonListener
{
	// -------------------------------------------- Constructor -------------------------------------------- //
	public BackButtonListener()
	{
	}

	// -------------------------------------------- Methods -------------------------------------------- //
	public void keyDown(int keycode)
	{
		
	}
}
