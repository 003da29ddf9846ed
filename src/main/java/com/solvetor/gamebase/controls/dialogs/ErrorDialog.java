package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

/**
 * You can call this statically from any screen in the game and it will 
 * show an error dialog on the current screen
 */
public class ErrorDialog extends IconDialog
{
	/**
	 * These are set by getting the app to call one of the initialise methods
	 */
	private static TextureRegion backgroundTexture;
	/**
	 * These statics are shared by every error dialog; showError needs at least one of the two
	 * backgrounds.
	 */
	private static NinePatchControl.Textures backgroundTexture9Patch; 
	private static StrokeFontHelper.Settings titleFontSettings, messageFontSettings;
	private static TextureRegion iconTexture;

	private ErrorDialog(ContainerScreen screen, 
						 float width, 
						 NinePatchControl.Textures backgroundTexture, 
						 TextureRegion iconTexture,
						 String title,
						 String message,
						 IconLayout iconLayout,
						 StrokeFontHelper.Settings titleFontSettings, 
						 StrokeFontHelper.Settings messageFontSettings,
						 boolean modal) 
	{
		// Only the width is passed, so the height keeps the builder default.
		super(new IconDialogBuilder()
				.setParent(screen)
				.setWidth(width)
				.setNinPatchTexture(backgroundTexture)
				.setIcon(iconTexture)
				.setIconLayout(iconLayout)
				.setTitle(title)
				.setTitleFontSettings(titleFontSettings)
				.setMessage(message)
				.setMessageFontSettings(messageFontSettings)
				.setModal(modal)
				);
	}

	public static void initialise(NinePatchControl.Textures backgroundTexture, 
									TextureRegion iconTexture, 
									StrokeFontHelper.Settings titleFontSettings,
									StrokeFontHelper.Settings messageFontSettings) 
	{
		ErrorDialog.backgroundTexture9Patch = backgroundTexture;
		ErrorDialog.iconTexture = iconTexture;
		ErrorDialog.titleFontSettings = titleFontSettings;
		ErrorDialog.messageFontSettings = messageFontSettings;
	}
	
	public static void initialise(TextureRegion backgroundTexture, 
			TextureRegion iconTexture, 
			StrokeFontHelper.Settings titleFontSettings,
			StrokeFontHelper.Settings messageFontSettings) 
	{
		ErrorDialog.backgroundTexture = backgroundTexture;
		// The cast picks the nine-patch overload. The nine patch is cleared, so the image is used.
		ErrorDialog.initialise((NinePatchControl.Textures)null, iconTexture, titleFontSettings, messageFontSettings);
	}

	/**
	 * Show a modal error message on the current {@link ContainerScreen}. This
	 * uses the values set for {@link #titleFontSettings} and {@link #messageFontSettings} and the default settings for background texture or ninpatch
	 * @param title Heading for message
	 * @param message Message to show for error
	 */
	public static void showError(final String title, final String message)
	{
		showError(title, message, null);
	}
	
	/**
	 * Show a modal error message on the current {@link ContainerScreen}. This
	 * uses the values set for {@link #titleFontSettings} and {@link #messageFontSettings} and the default settings for background texture or ninpatch
	 * @param title Heading for message
	 * @param message Message to show for error
	 * @param listener Notified when the dialog is closed, may be null
	 * @see {@link #showError(String, String)}
	 */
	public static void showError(final String title, final String message, DialogListener listener)
	{
		if(backgroundTexture == null && backgroundTexture9Patch == null) 
		{
			// Thrown on the caller's thread before anything is queued.
			throw new RuntimeException("You must call 'ErrorDialog.initialise' once at startup before calling 'showError'");
		}

		// The dialog is built later on the render thread, not during this call.
		Gdx.app.postRunnable(new Runnable() 
		{
			@Override
			public void run() 
			{
				Screen s = ScribbleGame.getGame().getScreen();
				if(!(s instanceof ContainerScreen)) 
				{
					// If the screen is not a ContainerScreen, nothing is shown and the listener is
					// never notified.
					return;
				}

				ContainerScreen containerScreen = (ContainerScreen) s;
				// Show on the incoming screen if the current one is fading out and the incoming one is a ContainerScreen
				ContainerScreen screen = containerScreen.getTransitionState() == BaseScreen.TransitionState.FADE_OUT && containerScreen.getNewScreen() instanceof ContainerScreen ? (ContainerScreen) containerScreen.getNewScreen() : containerScreen;


				ErrorDialog dialog = new ErrorDialog(screen, 0.95f, backgroundTexture9Patch, iconTexture, title, message, IconLayout.LEFT, titleFontSettings, messageFontSettings, true);
				
				// An image from the other initialise overload is never cleared by the nine-patch
				// one, so it still wins here.
				if(backgroundTexture != null)
				{
					dialog.dialogImage = backgroundTexture;
				}
				
				// A null listener is ignored by addClosedListener.
				dialog.addClosedListener(listener);
			}
		});
	}
	
	@Override
	public float getMarginSizeRelative()
	{
		return 0.06f;
	}

	@Override
	protected boolean centreMessageWithNoTitle()
	{
		return true;
	}
}
