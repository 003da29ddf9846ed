/*
 * Builds a scrolling grid of the current user's completed images, newest first, and lets the user
 * select items and act on them. The constructor filters the completed image ids into GalleryItem
 * controls, and positionItems lays them out in square cells on every resize and after each
 * removeItem. A selection change on any item runs itemSelectionChanged, which opens a
 * SelectedImageActionDialog when the first item becomes selected and closes it when none remain.
 * The vertical scroll position is kept in a static field on hide or dispose and applied by the
 * next instance's first update.
 */
package com.solvetor.exquisitecorpse.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.controls.GalleryItem;
import com.solvetor.exquisitecorpse.controls.HeaderPanel;
import com.solvetor.exquisitecorpse.controls.ISelectableImage;
import com.solvetor.exquisitecorpse.controls.ISelectableImageList;
import com.solvetor.exquisitecorpse.controls.SelectedImageActionDialog;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogListener;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialogBuilder;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ScrollingScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.gwt.GwtHelper;

import java.util.HashSet;

public class GalleryOverviewScreen extends ScrollingScreen implements ISelectableImageList
{
	/**
	 * Target number of columns across the screen's short edge; positionItems rounds the real
	 * column count from the current width.
	 */
	private final static float ITEMS_PER_ROW = 3;

	private final Array<GalleryItem> galleryItems;

	/**
	 * Static so the scroll position outlives this instance; hide and dispose save it, and update
	 * applies it once and resets it to zero.
	 */
	private static float lastYOffset;

	private final Color clearColour = new Color(0x5554a7ff);
	/**
	 * True while at least one item is selected; recomputed from all items on every selection
	 * change.
	 */
	private boolean isSelectingItems;
	/**
	 * Non-null only while the action dialog is open, since its closed listener sets this back to
	 * null.
	 */
	private SelectedImageActionDialog selectedImageActionDialog;

	public GalleryOverviewScreen()
	{
		super(ScribbleGame.getGame());

		HeaderPanel header = new HeaderPanel(this, LanguageManager.getString("Your_Gallery"), new Callback<HeaderPanel>()
		{
			@Override
			public void callback(HeaderPanel value)
			{
				backClicked();
			}
		});

		Array<String> images = ExquisiteCorpseGame.getUserManager().getMe().getCompletedImages(null);

		// Composite ids, those starting with "~", seen so far; because the loop runs from the end,
		// a composite hides any plain image with the same short id that sits earlier in the list.
		HashSet<String> compositeImages = new HashSet<>();

		StringBuilder sb = new StringBuilder();

		galleryItems = new Array<>();

		// Walks the list backwards so the last completed image becomes the first item in the grid.
		for (int i = images.size - 1; i >= 0; i--)
		{
			String imageId = images.get(i);
			if (imageId.startsWith("~"))
			{
				compositeImages.add(imageId);
			}
			else
			{
				// The same StringBuilder is passed for every id; the short id is later matched
				// against composite ids by adding the "~" prefix.
				String shortId = ECUser.getShortFileName(imageId, sb);
				if (compositeImages.contains("~" + shortId) == false)
				{
					String[] segmentIds = GwtHelper.get().split(imageId, "&");
					// Only ids that split into more than one "&" separated segment become items; a
					// single-segment id is skipped.
					if (segmentIds.length > 1)
					{
						// The whole image is dropped if any one of its segment ids is marked
						// ignored in LocalData.
						boolean ignored = false;
						for (String segmentId : segmentIds)
						{
							if (LocalData.get().isIgnoredId(segmentId))
							{
								ignored = true;
								break;
							}
						}
						if (ignored == false)
						{
							GalleryItem galleryItem = new GalleryItem(this, imageId, shortId);
							// Every item shares this one callback, so each toggle recounts the
							// selection across all items.
							galleryItem.selectedChangedCallback = itemSelectionChanged;
							galleryItems.add(galleryItem);
						}
					}
				}
			}
		}

		// With nothing to show, a non-modal info dialog explains the empty gallery.
		if (galleryItems.size == 0)
		{
			new IconDialogBuilder()
					.setParent(this)
					.setWidth(0.8f)
					.setNinPatchTexture(ECAssets.get().dialog)
					.setIcon(ECAssets.get().infoIcon)
					.setIconLayout(IconDialog.IconLayout.LEFT)
					.setMessage(LanguageManager.getString("No_gallery_items_message"))
					.setMessageFontSettings(Fonts.DIALOG_DISPLAY_TEXT)
					.setModal(false)
					.setMarginSizeRelative(0.06f)
					.build();
		}

		scrollX = false;
		scrollY = true;

		// Reserves 0.2 of the screen size above the scrolling content for the header.
		topMargin = getSize(0.2f);

		// The header was created before the items, so it is brought forward to be drawn over them.
		header.moveToFront();
	}


	private void saveScrollLocation()
	{
		lastYOffset = yOffset;
	}


	@Override
	public void show()
	{
		super.show();

		ExquisiteCorpseGame.showAdvert();
	}


	@Override
	public void hide()
	{
		saveScrollLocation();

		super.hide();
	}


	@Override
	public void dispose()
	{
		saveScrollLocation();

		super.dispose();
	}


	private void showSelectedImageActionDialog()
	{
		selectedImageActionDialog = new SelectedImageActionDialog(this, this);
		selectedImageActionDialog.addClosedListener(new DialogListener()
		{
			@Override
			public boolean closed(Dialog dialog)
			{
				selectedImageActionDialog = null;
				return true;
			}
		});
	}


	private int countSelectedItems()
	{
		int count = 0;
		for (int i = 0; i < galleryItems.size; i++)
		{
			GalleryItem item = galleryItems.get(i);
			if (item.isSelected())
			{
				count++;
			}
		}
		return count;
	}


	@Override
	protected boolean update(float dt)
	{
		boolean result = super.update(dt);

		// The saved offset is applied after the base update and cleared, so later scrolling by the
		// user is not overridden.
		if (lastYOffset != 0)
		{
			yOffset = lastYOffset;
			lastYOffset = 0;
		}

		return result;
	}


	//--------------------------------------------------------------------------
	// Event handlers
	//--------------------------------------------------------------------------
	Callback<GalleryItem> itemSelectionChanged = new Callback<GalleryItem>()
	{
		@Override
		public void callback(GalleryItem value)
		{
			// The dialog is opened only on the change from no selection to some, and closed only
			// on the change back; toggles in between leave it as it is.
			isSelectingItems = countSelectedItems() > 0;

			if (isSelectingItems && selectedImageActionDialog == null)
			{
				showSelectedImageActionDialog();
			}
			else if (isSelectingItems == false && selectedImageActionDialog != null)
			{
				selectedImageActionDialog.close();
			}
		}
	};


	//--------------------------------------------------------------------------
	// Overriders
	//--------------------------------------------------------------------------
	@Override
	public void resize(int width, int height)
	{
		super.resize(width, height);

		positionItems();
	}


	private void positionItems()
	{
		// Example: a short edge of 720 gives a 240 target cell; a width of 1280 gives round(5.33)
		// = 5 columns, so each square cell becomes 256 wide. Rows go downwards from zero with
		// negative bottoms, and the scroll limits are refreshed afterwards to cover them.
		float galleryItemSize = BaseScreen.getShortEdge() * (1 / ITEMS_PER_ROW);
		int itemsPerRow = Math.round(getWidth() / galleryItemSize);
		galleryItemSize = getWidth() / itemsPerRow;

		for (int i = 0; i < galleryItems.size; i++)
		{
			int row = i / itemsPerRow;
			int col = i % itemsPerRow;

			GalleryItem item = galleryItems.get(i);
			item.setWidth(galleryItemSize);
			item.setHeight(galleryItemSize);

			item.setLeft(col * galleryItemSize);
			item.setBottom(-row * galleryItemSize);
		}

		setScrollLimits();
	}


	@Override
	public void paint(ScribbleSpriteBatch batch, float dt)
	{
		// Clears the whole colour buffer to clearColour before the base class paints the content.
		Gdx.gl20.glClearColor(clearColour.r, clearColour.g, clearColour.b, clearColour.a);
		Gdx.gl20.glClear(GL20.GL_COLOR_BUFFER_BIT);

		super.paint(batch, dt);
	}


	@Override
	protected void paintNonScrollingContentBackground(ScribbleSpriteBatch batch)
	{
		NewDrawingScreen.paintDarkGradientAndPencils(batch);
	}


	@Override
	public boolean keyDown(int keyCode)
	{
		// Back and D-pad left both return to the menu.
		if (keyCode == Input.Keys.BACK || keyCode == Input.Keys.DPAD_LEFT)
		{
			backClicked();
			return true;
		}

		return super.keyDown(keyCode);
	}


	private void backClicked()
	{
		// A fresh MenuScreen is built on every return.
		transitionToScreen(new MenuScreen(ScribbleGame.getGame()));
	}


	//--------------------------------------------------------------------------
	// ISelectableImageList Implementation
	//--------------------------------------------------------------------------
	public boolean isSelectingItems()
	{
		return isSelectingItems;
	}


	@Override
	public void deselectAll()
	{
		for (int i = 0; i < galleryItems.size; i++)
		{
			galleryItems.get(i).setSelected(false);
		}
	}


	@Override
	public Array<ISelectableImage> getSelectedItems()
	{
		Array<ISelectableImage> result = new Array<>();

		for (int i = 0; i < galleryItems.size; i++)
		{
			GalleryItem item = galleryItems.get(i);
			if (item.isSelected())
			{
				result.add(item);
			}
		}

		return result;
	}


	@Override
	public void removeItem(ISelectableImage item)
	{
		// Items here are always GalleryItem, as getSelectedItems only hands those out; the item is
		// removed from the control tree and from the array by identity, then the grid is relaid so
		// later items close the gap.
		GalleryItem galleryItem = (GalleryItem) item;
		galleryItem.remove();
		galleryItems.removeValue(galleryItem, true);
		positionItems();
	}
}
