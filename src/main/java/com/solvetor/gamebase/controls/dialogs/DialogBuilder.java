package com.solvetor.gamebase.controls.dialogs;

/**
 * Used to build dialogs using the builder pattern
 */
public final class DialogBuilder extends DialogBuilderGeneric<DialogBuilder>
{
	@Override
	public Dialog build()
	{
		// The background texture is set even when a nine patch is given, and paintDialog then
		// prefers the image.
		Dialog dialog = new Dialog(this);
		dialog.dialogImage = this.backgroundTexture;
		return dialog;
	}
}
