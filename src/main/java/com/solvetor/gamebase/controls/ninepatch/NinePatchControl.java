/*
 * Draws a resizable frame from nine texture regions, either stretched with one region per part or
 * tiled as a grid of tiles based on BaseScreen.getSize(0.1f). Every change to width, height,
 * textures or screen size reruns setComponentSizes, which derives the border and strip sizes that
 * both paint paths read. paint picks the tiled or the stretched path. The tiled path fills the
 * grid and then calls paintNonTiled to draw only the four corners on top. getGlow reuses the
 * region cached for this control under "game", and paints into a frame buffer only when there is
 * none or it was disposed.
 */
package com.solvetor.gamebase.controls.ninepatch;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.rendering.texturecache.GlowCreator;
import com.solvetor.gamebase.rendering.texturecache.Glowable;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.ScribbleMath;

/**
 * Control rendered at any size, the different components scaling differently. The 9 regions are top left, top right,
 * top middle, side left, middle, side right, bottom left, bottom right and bottom middle.
 */
public class NinePatchControl extends BaseControl implements Glowable {

	private Textures textures;
	/**
	 * Set by setComponentSizes. These are the border widths and heights and the tile size.
	 * bottomLength is the width of the top and bottom middle strips, and sideHeight is the height
	 * of the side strips.
	 */
	private float rightWidth, leftWidth, tileWidth, tileHeight, topHeight, bottomHeight, bottomLength, sideHeight;
	/**
	 * Tile grid size, counting the border row or column on each side; each is at least 3.
	 */
	private int tilesWide, tilesHigh;
	private final float TILE_SIZE;
	/**
	 * imageScale multiplies the stretched border sizes. The four edge scales size each border
	 * relative to a tile or to its texture. After changing any of these public fields,
	 * setComponentSizes must run again to apply them.
	 */
	public float imageScale = 1.0f;
	public float leftScale = 1.0f;
	public float rightScale = 1.0f;
	public float topScale = 1.0f;
	public float bottomScale = 1.0f;

	/**
	 * width and height are in BaseScreen.getSize units. textures may be null, in which case sizing
	 * and painting are skipped.
	 */
	public NinePatchControl(Container parent, float width, float height, Textures textures) {
		super(parent);
		this.TILE_SIZE = BaseScreen.getSize(0.1f);
		this.textures = textures;
		setWidth(BaseScreen.getSize(width));
		setHeight(BaseScreen.getSize(height));
	}

	public NinePatchControl(Container parent, float width, float height, TextureRegion topLeft, TextureRegion topMiddle, TextureRegion topRight, TextureRegion sideLeft, TextureRegion middle, TextureRegion sideRight, TextureRegion bottomLeft, TextureRegion bottomMiddle, TextureRegion bottomRight, boolean tiledImages) {
		// Textures are null during the delegated constructor, so its setWidth and setHeight
		// compute nothing, and the sizes are computed here instead.
		this(parent, width, height, null);
		this.textures = new Textures(topLeft, topMiddle, topRight, sideLeft, middle, sideRight, bottomLeft, bottomMiddle, bottomRight, tiledImages);
		setComponentSizes();
	}

	public Textures getTextures() {
		return textures;
	}

	public void setTextures(Textures textures) {
		this.textures = textures;
		setComponentSizes();
	}

	@Override
	public void setWidth(float width) {
		super.setWidth(width);
		setComponentSizes();
	}

	@Override
	public void setHeight(float height) {
		super.setHeight(height);
		setComponentSizes();
	}

	@Override
	public void screenResized() {
		super.screenResized();
		setComponentSizes();
	}

	public void setComponentSizes() {
		if (textures == null) {
			return;
		}
		if (textures.tiled) {
			tilesWide = calculateNumberOfTilesWide(getWidth());
			tilesHigh = calculateNumberOfTilesHigh(getHeight());
			float logTiledWidth = leftScale * TILE_SIZE + rightScale * TILE_SIZE + ((tilesWide - 2) * TILE_SIZE);
			// Tiles are stretched so that the grid exactly fills the width. For example, with tile
			// 10, width 95 and scales 1: tilesWide = round(75 / 10) + 2 = 10, the logical width is
			// 10 + 10 + 80 = 100, and tileWidth = 95 / 100 * 10 = 9.5.
			tileWidth = (getWidth() / logTiledWidth) * TILE_SIZE;
			float logTiledHeight = topScale * TILE_SIZE + bottomScale * TILE_SIZE + ((tilesHigh - 2) * TILE_SIZE);
			tileHeight = (getHeight() / logTiledHeight) * TILE_SIZE;
			leftWidth = tileWidth * leftScale;
			rightWidth = tileWidth * rightScale;
			bottomLength = tileWidth;
			topHeight = tileHeight * topScale;
			bottomHeight = tileHeight * bottomScale;
			sideHeight = tileHeight;
		} else {
			// Stretched borders keep their texture pixel size, scaled against a 1080 short edge.
			// Each is capped at half the control, so opposite borders never overlap.
			float scale = BaseScreen.getShortEdge() / 1080f * imageScale;
			leftWidth = Math.min(textures.bottomLeft.getRegionWidth() * scale * leftScale, getWidth() / 2);
			rightWidth = Math.min(textures.bottomRight.getRegionWidth() * scale * rightScale, getWidth() / 2);
			topHeight = Math.min(textures.topLeft.getRegionHeight() * scale * topScale, getHeight() / 2);
			bottomHeight = Math.min(textures.bottomLeft.getRegionHeight() * scale * bottomScale, getHeight() / 2);
			// The middle strips span whatever space remains between the borders.
			sideHeight = getHeight() - bottomHeight - topHeight;
			bottomLength = getWidth() - leftWidth - rightWidth;
		}
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
		if (textures == null) {
			return;
		}
		paint(batch, getScreenLeft(), getScreenBottom(), getWidth(), getHeight());
	}

	private void paint(ScribbleSpriteBatch batch, float left, float bottom, float width, float height) {
		if (textures.tiled) {
			paintTiles(batch, left, bottom, width, height);
		} else {
			paintNonTiled(batch, left, bottom, width, height);
		}
	}

	/**
	 * Paints this control with the tiles, then draws the corners on top.
	 */
	protected void paintTiles(ScribbleSpriteBatch batch, float left, float bottom, float width, float height) {
		float y = 0;
		// This local shadows the field and holds the height of the current tile. The last value
		// set in each row becomes that row's vertical advance.
		float bottomHeight = this.bottomHeight;
		for (int row = 0; row < tilesHigh; row++) {
			float x = 0;
			// In the first and last rows the corner columns are skipped, so x starts after the
			// left corner.
			if (row == 0 || row == tilesHigh - 1) {
				x = leftWidth;
			}
			for (int col = 0; col < tilesWide; col++) {
				TextureRegion image;
				float localWidth;
				if (row == 0 || row == tilesHigh - 1) {
					if (col == 0 || col == tilesWide - 1) {
						continue;
					} else {
						// y grows upward from the bottom, so row 0 is the bottom row and uses
						// bottomMiddle, while the last row uses topMiddle.
						if (row != 0) {
							image = textures.topMiddle;
							localWidth = tileWidth;
							bottomHeight = topHeight;
						} else {
							image = textures.bottomMiddle;
							localWidth = tileWidth;
							bottomHeight = this.bottomHeight;
						}
					}
				} else if (col == 0) {
					image = textures.sideLeft;
					localWidth = leftWidth;
					bottomHeight = tileHeight;
				} else if (col == tilesWide - 1) {
					image = textures.sideRight;
					localWidth = rightWidth;
					bottomHeight = tileHeight;
				} else {
					image = textures.middle;
					localWidth = tileWidth;
					bottomHeight = tileHeight;
				}
				batch.draw(image, left + x, bottom + y, localWidth, bottomHeight);
				x += localWidth;
			}
			y += bottomHeight;
		}
		// The corners are drawn last, over the border tiles.
		paintNonTiled(batch, left, bottom, width, height);
	}

	private int calculateNumberOfTilesWide(float logicalWidth) {
		float internalWidth = logicalWidth - (leftScale * TILE_SIZE) - (rightScale * TILE_SIZE);
		// The inner width is rounded to the nearest whole tile, plus two border tiles. The minimum
		// of 3 always leaves a middle column.
		int tiledQty = MathUtils.round(internalWidth / TILE_SIZE) + 2;
		return ScribbleMath.max(3, tiledQty);
	}

	private int calculateNumberOfTilesHigh(float logicalHeight) {
		float internalHeight = logicalHeight - (topScale * TILE_SIZE) - (bottomScale * TILE_SIZE);
		int tiledQty = MathUtils.round(internalHeight / TILE_SIZE) + 2;
		return ScribbleMath.max(3, tiledQty);
	}

	/**
	 * Paints this control using one texture region per component; in tiled mode only the corners are drawn.
	 */
	protected void paintNonTiled(ScribbleSpriteBatch batch, float left, float bottom, float width, float height) {
		// In tiled mode this block is skipped, leaving only the corners.
		if (!textures.tiled) {
			if (textures.middle != null) {
				// The middle region is optional and is left undrawn when null.
				batch.draw(textures.middle, left + leftWidth, bottom + bottomHeight, width - leftWidth - rightWidth, height - topHeight - bottomHeight);
			}
			batch.draw(textures.bottomMiddle, left + leftWidth, bottom, bottomLength, bottomHeight);
			batch.draw(textures.sideLeft, left, bottom + bottomHeight, leftWidth, sideHeight);
			batch.draw(textures.sideRight, left + width - rightWidth, bottom + bottomHeight, rightWidth, sideHeight);
			batch.draw(textures.topMiddle, left + leftWidth, bottom + height - topHeight, bottomLength, topHeight);
		}
		// A corner is skipped when either of its sizes is 0.1 or less.
		if (leftWidth > 0.1f && bottomHeight > 0.1f) {
			batch.draw(textures.bottomLeft, left, bottom, leftWidth, bottomHeight);
		}
		if (rightWidth > 0.1f && bottomHeight > 0.1f) {
			batch.draw(textures.bottomRight, left + width - rightWidth, bottom, rightWidth, bottomHeight);
		}
		if (leftWidth > 0.1f && topHeight > 0.1f) {
			batch.draw(textures.topLeft, left, bottom + height - topHeight, leftWidth, topHeight);
		}
		if (rightWidth > 0.1f && topHeight > 0.1f) {
			batch.draw(textures.topRight, left + width - rightWidth, bottom + height - topHeight, rightWidth, topHeight);
		}
	}

	@Override
	public DynamicTextureRegion getGlow(ScribbleSpriteBatch batch) {
		DynamicTextureRegion textureRegion = GlCache.getTextureCache("game").getRegion(this);
		if (textureRegion == null || textureRegion.isDisposed()) {
			GlowCreator glowCreator = GlowCreator.get();
			Rectangle bounds = glowCreator.getDrawLocation(getWidth(), getHeight());
			ScribbleSpriteBatch localBatch = glowCreator.beginFrameBuffer(batch);
			// The shader is reset before painting the frame into the offscreen buffer.
			localBatch.setShader(null);
			if (textures != null) {
				paint(localBatch, bounds.x, bounds.y, bounds.width, bounds.height);
			}
			textureRegion = glowCreator.createGlowRegionAndEndDrawing(this, "game", 5f, 0.6f, 5f);
		}
		return textureRegion;
	}

	/**
	 * Holds the nine regions and the tiled flag. The right-hand regions may be null, in which case
	 * they are mirrored from the left ones.
	 */
	public static class Textures {

		private final TextureRegion topLeft;
		private final TextureRegion topMiddle;
		private TextureRegion topRight;
		private final TextureRegion sideLeft;
		private final TextureRegion middle;
		private TextureRegion sideRight;
		private final TextureRegion bottomLeft;
		private final TextureRegion bottomMiddle;
		private TextureRegion bottomRight;
		private final boolean tiled;

		public Textures(TextureRegion topLeft, TextureRegion topMiddle, TextureRegion topRight, TextureRegion sideLeft, TextureRegion middle, TextureRegion sideRight, TextureRegion bottomLeft, TextureRegion bottomMiddle, TextureRegion bottomRight, boolean tiled) {
			this.topLeft = topLeft;
			this.topMiddle = topMiddle;
			this.topRight = topRight;
			this.sideLeft = sideLeft;
			this.middle = middle;
			this.sideRight = sideRight;
			this.bottomLeft = bottomLeft;
			this.bottomMiddle = bottomMiddle;
			this.bottomRight = bottomRight;
			this.tiled = tiled;
			createMissingRegions();
		}

		private void createMissingRegions() {
			if (topRight == null) {
				// Makes a horizontally flipped copy of the matching left region, which must not be
				// null.
				topRight = new TextureRegion(topLeft);
				topRight.flip(true, false);
			}
			if (sideRight == null) {
				sideRight = new TextureRegion(sideLeft);
				sideRight.flip(true, false);
			}
			if (bottomRight == null) {
				bottomRight = new TextureRegion(bottomLeft);
				bottomRight.flip(true, false);
			}
		}
	}
}
