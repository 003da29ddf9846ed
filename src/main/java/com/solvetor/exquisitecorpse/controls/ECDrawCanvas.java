/*
 * Drawing canvas for one image in a sequence where neighbouring images overlap by a thin strip. It
 * registers the local user as an artist, shows a strip of the previous image's drawing, shades its
 * own shared strip unless it is the last image, and can check whether strokes reach that strip.
 * Parent data arrives through setParentSegmentData; paint then builds the parent pixmaps
 * asynchronously and turns them into cached textures, and beforeDrawLayer draws each texture under
 * the layer with the same index. A resize to a different size disposes the pixmaps so that the
 * next paint rebuilds them.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.glutils.FrameBuffer;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.controls.drawing.DrawingData;
import com.solvetor.backendshared.controls.drawing.DrawingSegment;
import com.solvetor.backendshared.controls.drawing.ImageVersionException;
import com.solvetor.backendshared.objects.users.exquisitecorpse.DrawingSettings;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.dialogs.ErrorDialog;
import com.solvetor.gamebase.controls.drawing.DrawCanvas;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.BitmapFontHelper;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.utils.Callback;
import com.solvetor.utils.string.HashMapMultiType;

public class ECDrawCanvas extends DrawCanvas
{
	/**
	 * Fraction of a side shared with the neighbouring image; the merged view steps each image by 1
	 * - 0.075 = 0.925 of a side, so neighbours overlap by this much.
	 */
	public static final float SHARE_AREA_SIZE = 0.075f;

	private final DrawingSettings drawingSettings;
	/**
	 * Read from the "data" metadata of the parent drawing; it decides which strip of the parent is
	 * rendered.
	 */
	private DrawingSettings parentDrawingSettings;
	private DrawingData parentSegmentData;
	/**
	 * Filled by the createParentPixmaps callback; parentTextures is allocated at the same length
	 * in that callback.
	 */
	private Pixmap[] parentPixmaps;
	private DynamicTextureRegion[] parentTextures;
	/**
	 * Stops paint from starting a second asynchronous pixmap build while one is pending.
	 */
	private boolean creatingParentPixmaps;
	/**
	 * Latches true once any segment exists, so the start prompt does not come back if segments
	 * drop back to zero.
	 */
	private boolean drawingStarted;

	/**
	 * Shared by loadDrawing here and by ECMergedImageCanvas when a drawing cannot be read.
	 */
	public static void showLoadVersionError()
	{
		ErrorDialog.showError(LanguageManager.getString("Load_Error"), LanguageManager.getString("Incorrect_Version_Message"));
	}

	public ECDrawCanvas(Container parent, DrawingSettings drawingSettings)
	{
		super(parent, 2);
		this.drawingSettings = drawingSettings;
		// The local user's id is added to the settings that getFileMetadata later saves with the
		// file.
		drawingSettings.addArtist(ExquisiteCorpseGame.getUserManager().getMe().getId());
		// Selects index 1 of the two layers so that new strokes go onto the second layer.
		setSelectedLayerIndex(1);
	}

	@Override
	public void remove()
	{
		// Pixmaps go first; textures in parentTextures are left to the texture cache.
		disposePixmaps();
		super.remove();
	}

	private void disposePixmaps()
	{
		if (parentPixmaps != null)
		{
			for (int i = 0; i < parentPixmaps.length; i++)
			{
				if (parentPixmaps[i] != null)
					parentPixmaps[i].dispose();
				parentPixmaps[i] = null;
			}
			parentPixmaps = null;
		}
	}

	/**
	 * Package-private latch so that update calls setDrawingChanged(true) only once.
	 */
	boolean drawingChangedSet = false;

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha)
	{
		//Create the parent pixmaps once parent data has been set.
		if (parentSegmentData != null && parentPixmaps == null)
		{
			// Flushing before the build keeps the batch's pending sprites from mixing with pixmap
			// rendering.
			if (batch != null)
				batch.flush();
			createParentPixmaps();
		}
		//Update parent textures if they need updating
		if (parentPixmaps != null)
		{
			for (int i = 0; i < parentPixmaps.length; i++)
			{
				// Textures are rebuilt whenever the cache has disposed them, so the pixmaps must
				// stay alive for as long as the canvas does.
				if (parentTextures[i] == null || parentTextures[i].isDisposed())
				{
					parentTextures[i] = GlCache.getTextureCache("game").addPixmap(batch, parentPixmaps[i], parentPixmaps[i]);
					parentTextures[i].flip(false, true); //They work upside down, despite rendering otherwise perfectly, so flip it up.
				}
			}
		}

		if (batch != null)
		{
			batch.flush();
		}
		super.paint(batch, parentAlpha);
		if (segmentCount() == 0 && drawingStarted == false)
		{
			BitmapFontHelper font = Fonts.START_DRAWING.set();
			String text = LanguageManager.getString("Start_Drawing");
			GlyphLayout bounds = font.getBounds(text);
			// Centres the text vertically: with a height of 400 and text 20 high, y = bottom + 20
			// + 190 = bottom + 210.
			float y = getScreenBottom() + bounds.height + (getHeight() - bounds.height) * 0.5f;
			font.drawText(batch, text, getScreenLeft(), y, getWidth(), Align.center, false, false);
		}
		else
		{
			drawingStarted = true;
		}
	}

	@Override
	public boolean update(float delta)
	{
		//Mark the drawing as changed once, as soon as parent textures exist.
		if (parentTextures != null && parentTextures.length > 0 && drawingChangedSet == false)
		{
			// Runs on the first update after the pixmap callback, which marks a continued image as
			// changed even before the user draws.
			setDrawingChanged(true);
			drawingChangedSet = true;
		}
		return super.update(delta);
	}

	@Override
	public void screenResized()
	{
		super.screenResized();
		// Compares against the first pixmap only. A size change disposes all of them, and paint
		// rebuilds them at the new width because parentSegmentData is still set.
		if (parentPixmaps != null && parentPixmaps[0] != null)
		{
			if (getWidth() != parentPixmaps[0].getWidth() || getHeight() != parentPixmaps[0].getHeight())
				disposePixmaps();
		}
	}

	private void createParentPixmaps()
	{
		// With no parent settings nothing is built, and paint will try again on each frame.
		if (!creatingParentPixmaps && parentDrawingSettings != null)
		{
			final Callback<Pixmap[]> callback = new Callback<Pixmap[]>()
			{
				@Override
				public void callback(Pixmap[] returnVal)
				{
					//Save them so we can draw them later and then clean them up!
					parentPixmaps = returnVal;
					// A null result leaves parentPixmaps null, so the next paint starts another
					// build.
					if (parentPixmaps != null)
					{
						parentTextures = new DynamicTextureRegion[parentPixmaps.length];
					}
					creatingParentPixmaps = false;
				}
			};
			creatingParentPixmaps = true;

			// Bottom and Right pass different fractional regions of the parent drawing. For any
			// other direction no build starts and creatingParentPixmaps stays true.
			if (parentDrawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Bottom)
			{
				createDrawingPixmaps(parentSegmentData, ECAssets.get().softCircle, Math.round(getWidth()), false, 0, 0, 1, SHARE_AREA_SIZE, false, callback);
			}
			else if (parentDrawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Right)
			{
				createDrawingPixmaps(parentSegmentData, ECAssets.get().softCircle, Math.round(getWidth()), false, 1-SHARE_AREA_SIZE, 0, SHARE_AREA_SIZE, 1, false, callback);
			}
		}
	}

	@Override
	protected void beforeDrawLayer(ScribbleSpriteBatch batch, FrameBuffer frameBuffer, int index)
	{
		super.beforeDrawLayer(batch, frameBuffer, index);
		//Draw the parent images
		if (parentPixmaps != null && index < parentTextures.length)
		{
			DynamicTextureRegion texture = parentTextures[index];
			if (texture != null)
			{
				batch.setColor(Color.WHITE);
				// Bottom uses the texture's own size; the other direction stretches the texture to
				// the full canvas height.
				if (drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Bottom)
					batch.draw(texture, 0, 0, texture.getRegionWidth(), texture.getRegionHeight());
				else
				{
					batch.draw(texture, 0, 0, texture.getRegionWidth(), getHeight());
				}
			}
		}
	}

	@Override
	protected void beforeDrawFinishedSegments(ScribbleSpriteBatch batch, FrameBuffer frameBuffer)
	{
		// Merged canvases are built with a null parent, so they skip the shading.
		if (parent != null)
			drawShareAreaRectangle(batch);
	}

	public void drawShareAreaRectangle(ScribbleSpriteBatch batch)
	{
		if (drawingSettings.isLastImage() == false)
		{
			//Divide by 3 because 3 colours
			float grey = (backgroundColour.r + backgroundColour.g + backgroundColour.b) / 3f;
			float alpha = grey > .5 ? .1f : .2f;
			float colour = grey > 0.5 ? 0 : alpha;
			batch.setColor(colour, colour, colour, alpha);
			// Both directions use height, so a canvas 800 high has a 60-pixel strip.
			float size = getHeight() * SHARE_AREA_SIZE;
			if (drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Bottom)
				batch.draw(BaseAssets.get().dot, 0, getHeight() - size, getWidth(), size);
			else
				batch.draw(BaseAssets.get().dot, getWidth() - size, 0, size, getHeight());
			batch.setColor(Color.WHITE);
		}
	}

	@Override
	public DrawingData loadDrawing(byte[] data)
	{
		try
		{
			// A successful load returns here; only an ImageVersionException reaches the code
			// below, and any other exception propagates.
			return super.loadDrawing(data);
		}
		catch (ImageVersionException e)
		{
			showLoadVersionError();
		}
		//An error occured.
		setEnabled(false);
		return null;

	}

	@Override
	public HashMapMultiType getFileMetadata()
	{
		HashMapMultiType metadata = new HashMapMultiType();
		// Stored under "data", the same key that setParentSegmentData and ECMergedImageCanvas read
		// back.
		metadata.putJson("data", drawingSettings);
		return metadata;
	}

	public void setIsMergedCanvas()
	{
		// Clear and unpainted backgrounds let the stacked canvases show through each other when
		// composited.
		backgroundColour = Color.CLEAR;
		paintBackground = false;
	}

	public void setParentSegmentData(DrawingData segmentData)
	{
		if (segmentData == null)
			return;
		this.parentSegmentData = segmentData;
		// The parent's metadata must hold settings under "data", as written by getFileMetadata.
		parentDrawingSettings = segmentData.metadata.getFromJson("data", DrawingSettings.class);
		//Copy over the variables that are on the parent
		drawingSettings.copyFromParentImage(parentDrawingSettings);
		//Set the background colour
		setBackgroundColour(segmentData.getBackgroundColour());
		// Existing parent pixmaps are not rebuilt here; paint creates them only while
		// parentPixmaps is null.
		resetFrameBuffers();
	}

	/**
	 * Points are compared against fractions of the canvas (y is 0 at the top). An empty canvas
	 * returns false; going down needs y >= 1 - SHARE_AREA_SIZE, going right needs x strictly past
	 * 1 - SHARE_AREA_SIZE.
	 */
	public boolean hasDrawingInSharedArea()
	{
		if (drawingSettings.isLastImage())
			return true; //The last image has no shared area, so any drawing counts.
		float maxX = 1 - SHARE_AREA_SIZE;
		float maxY = 1 - SHARE_AREA_SIZE;

		// Scans every point of every segment on every layer and stops at the first hit. For
		// example, going down, a point at y = 0.93 passes because 0.93 >= 0.925.
		for (Array<DrawingSegment> segmentList : layerSegmentLists)
		{
			for (DrawingSegment segment : segmentList)
			{
				for (Vector2 v2 : segment.Points)
				{
					if (drawingSettings.getExtendDirection() == DrawingSettings.ExtendDirection.Bottom)
					{
						if (v2.y >= maxY)
							return true;
					}
					else
					{
						if (v2.x > maxX)
							return true;
					}
				}
			}
		}
		return false;
	}
}
