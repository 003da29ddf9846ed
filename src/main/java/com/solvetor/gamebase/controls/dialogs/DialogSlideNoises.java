package com.solvetor.gamebase.controls.dialogs;

/**
 * Object designed to be attached to a dialog and get played when its sliding
 * in or out
 */
public interface DialogSlideNoises 
{
	/**
	 * Play the noise for a dialog sliding in
	 */
	public void slideIn();
	/**
	 * Play the noise for a dialog sliding out
	 */
	public void slideOut();
}
