package com.solvetor.gamebase.controls.dialogs;

/**
 * The interface is a way of receiving notifications when a Dialog is closed.
 * @see {@link Dialog#addClosedListener(DialogListener)}
 * @see {@link Dialog#removeClosedListener(DialogListener)}
 */
public interface DialogListener 
{
	/**
	 * Called when a dialog has been closed and has finished animating
	 * @return
	 * 		A result which is not used by {@link Dialog}
	 */
	public boolean closed(Dialog dialog);
}
