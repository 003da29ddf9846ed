/*
 * Main menu: a scrolling list of locally stored drawings under a logo, with buttons to open the
 * gallery, show the settings panel and start a new drawing. The constructor registers the screen
 * with SyncManager and dispose unregisters it; each completed sync inserts new list items and
 * requests a redraw. resize places every control relative to the screen size, with the drawing
 * list filling the space under the logo. A how-it-works dialog is shown at most once per run,
 * tracked by a static flag.
 */
package com.solvetor.exquisitecorpse.screens;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.responses.SyncUserResponse;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.controls.DrawingList;
import com.solvetor.exquisitecorpse.controls.SettingsSidePanel;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.exquisitecorpse.tutorial.ECTutorialPage;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialogBuilder;
import com.solvetor.gamebase.controls.tutorial.Tutorial;
import com.solvetor.gamebase.controls.visual.Image;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.httpcomms.ASyncCompletionListener;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureCache;
import com.solvetor.gamebase.screens.BackgroundScreen;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.users.SyncManager;
import com.solvetor.utils.gdx.GdxUtils;

public class MenuScreen extends BackgroundScreen implements ASyncCompletionListener<SyncUserResponse>
{
	/**
	 * Static, so the dialog stays shown-once even though a new MenuScreen is built on every return
	 * to the menu.
	 */
	private static boolean howItWorksShown;

	private final Image logo;
	private final DrawingList drawingList;
	private final Button galleryButton;
	private final Button settingsButton;
	private final Image bottomGradient;
	private final TextButton newDrawingButton;

	public Tutorial<ECTutorialPage> tutorial;

	public MenuScreen(ScribbleGame game)
	{
		super(game);

		// Balanced by removeCompletionListener in dispose; without that, SyncManager would keep
		// calling completed on a disposed screen.
		SyncManager.get().addCompletionListener(this);

		logo = new Image(this, ECAssets.get().logo, 0.1f);
		logo.fixedRatio = true;

		// resize gives the list its real position and size.
		drawingList = new DrawingList(this, 1, 1);
		drawingList.scrollY = true;

		setDrawingListItems();

		galleryButton = new Button(this, ECAssets.get().galleryButton, 0.125f);
		galleryButton.addClickListener(new ButtonListener()
		{
			@Override
			public boolean clicked(BaseControl control)
			{
				transitionToScreen(new GalleryOverviewScreen());
				return true;
			}
		});

		settingsButton = new Button(this, ECAssets.get().settingsButton, 0.125f);
		settingsButton.addClickListener(new ButtonListener()
		{
			@Override
			public boolean clicked(BaseControl control)
			{
				SettingsSidePanel.Show();
				return true;
			}
		});

		bottomGradient = new Image(this, ECAssets.get().gradientOverlay, getWidth(), getSize(0.3f));

		newDrawingButton = new TextButton(this, Fonts.GREEN_TEXT_BUTTON, ECAssets.get().greenButtonLong, LanguageManager.getString("Start_A_New_Drawing"), 0.2f);
		newDrawingButton.addClickListener(new ButtonListener()
		{
			@Override
			public boolean clicked(BaseControl control)
			{
				transitionToScreen(new NewDrawingScreen(ScribbleGame.getGame()));
				return true;
			}
		});
		// The button ignores drags and touches entering it from elsewhere; touchDragged handles a
		// drag across it separately.
		newDrawingButton.respondToTouchDragged = false;
		newDrawingButton.respondToTouchEnter = false;

		setFade(0);

		showHowItWorksDialog();
	}


	private void setDrawingListItems()
	{
		Array<String> imageIds = LocalData.get().getImageIds();
		// Adds the stored ids in reverse order.
		for (int i = imageIds.size - 1; i >= 0; i--)
		{
			drawingList.addItem(imageIds.get(i));
		}
	}


	private void showHowItWorksDialog()
	{
		// Shown only when the list holds at most one image; the flag is set before the dialog is
		// built, so later menu screens skip it.
		if (howItWorksShown == false && drawingList.imageCount() <= 1)
		{
			howItWorksShown = true;

			new IconDialogBuilder()
					.setParent(this)
					.setWidth(0.98f)
					.setNinPatchTexture(ECAssets.get().dialog)
					.setIcon(ECAssets.get().infoIcon)
					.setIconLayout(IconDialog.IconLayout.NONE)
					.setTitle(LanguageManager.getString("How_It_Works"))
					.setTitleFontSettings(Fonts.DIALOG_TITLE)
					.setMessage(LanguageManager.getString("How_It_Works_Message"))
					.setMessageFontSettings(Fonts.DIALOG_DISPLAY_TEXT)
					.setModal(true)
					.setMarginSizeRelative(0.06f)
					.build();
		}
	}


	@Override
	public void dispose()
	{
		SyncManager.get().removeCompletionListener(this);
		super.dispose();
	}


	@Override
	protected String getScreenName()
	{
		return null;
	}


	@Override
	public void resize(int width, int height)
	{
		super.resize(width, height);

		float ratio = getWidth() / getHeight();
		// Landscape uses a fixed 0.4; portrait uses 1.0 - (ratio - 0.25), e.g. a 9:16 screen has
		// ratio 0.5625, giving 0.6875 of the size.
		logo.setWidth(getSize(BaseScreen.isLandscape() ? 0.4f : 1.0f - ((ratio - 0.25f))));
		logo.setRelativeX(0.5f);
		// The gap above the logo is 0.02 of the size divided by the ratio, so it grows on narrower
		// screens.
		logo.setTop(getHeight() - (getSize(0.02f) / ratio));

		drawingList.setLeft(0);
		drawingList.setBottom(0);
		drawingList.setWidth(getWidth());
		// The list runs from the screen bottom to one margin below the logo, so the logo has to be
		// placed first.
		drawingList.setHeight(logo.getBottom() - visualMargin);
		drawingList.positionItems();
		drawingList.setVisible(true);

		galleryButton.setWidth(getSize(0.125f));
		galleryButton.setHeight(galleryButton.getWidth());
		galleryButton.setRight(getWidth() - visualMargin);
		galleryButton.setTop(getHeight() - visualMargin);

		settingsButton.setWidth(getSize(0.125f));
		settingsButton.setHeight(settingsButton.getWidth());
		settingsButton.setLeft(visualMargin);
		settingsButton.setTop(getHeight() - visualMargin);

		newDrawingButton.setWidth(getSize(0.9f));
		newDrawingButton.setHeight(getSize(0.13f));
		newDrawingButton.setRelativeX(0.5f);
		newDrawingButton.setBottom(visualMargin);

		bottomGradient.setWidth(getWidth());
		bottomGradient.setHeight(getSize(0.3f));
	}


	@Override
	public boolean touchDragged(int x, int y, int pointer)
	{
		super.touchDragged(x, y, pointer);
		// Touch y has its origin at the top while controls measure from the bottom, hence the
		// flip; a drag over the new-drawing button releases any list items being held.
		if(newDrawingButton.isInControl(x, getHeight()-y))
		{
			drawingList.releaseAllItems();
		}
		return true;
	}


	@Override
	protected void paintBackground(ScribbleSpriteBatch batch)
	{
		NewDrawingScreen.paintLightGradientAndPencils(batch);
		super.paintBackground(batch);
	}


	@Override
	public void paint(ScribbleSpriteBatch batch, float dt)
	{
		// Before each frame, the shared thumbnails cache is set not to reuse one buffer, and all
		// its buffers are dropped once more than two have built up.
		DynamicTextureCache cache = GlCache.getTextureCache("thumbnails");
		cache.reuseSameBuffer = false;
		if (cache.getFrameBuffers().size > 2)
		{
			cache.disposeBuffers();
		}

		super.paint(batch, dt);
	}


	@Override
	public boolean keyDown(int keyCode)
	{
		if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT)
		{
			// Back on the menu quits the app rather than navigating.
			DeviceSpecific.get().quitApp();
			return true;
		}

		return super.keyDown(keyCode);
	}


	@Override
	public void completed(SyncUserResponse result)
	{
		// Called by SyncManager when a sync finishes; new drawings go into the list and a frame is
		// requested so they appear.
		drawingList.insertNewDrawingListItems();

		GdxUtils.requestRendering();
	}
}
