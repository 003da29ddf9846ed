/*
 * Fills its bounds with copies of a texture region, spaced by a step that can be shorter than a
 * tile so copies overlap. Tile size is the region's pixel size converted by BaseScreen and
 * multiplied by a per-axis scale. setSizes recomputes tile size and steps whenever a scale
 * changes, and resets the bounds to two tiles each way. paint walks rows from the bottom-left and
 * clips the tiles at the top and right edges to the bounds.
 */
package com.solvetor.gamebase.controls.background;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.ScribbleMath;

public class TiledImage extends BaseControl
{
	// -------------------------------------------- Properties -------------------------------------------- //
	private final TextureRegion textureRegion;
	/**
	 * The increments are the distances between tile starts: tile size times (1 - overlap).
	 */
	private float tileWidth, tileHeight, xIncrement, yIncrement;
	private final Container parent;
	private final float xOverlap, yOverlap;

	// -------------------------------------------- Constructor -------------------------------------------- //
	public TiledImage(Container parent, TextureRegion region, float xOverlap, float yOverlap)
	{
		super(parent);

		this.parent = parent;
		this.textureRegion = region;
		// Overlaps are fractions of a tile: with scale 1, an overlap of 0 places tiles edge to edge and
		// 0.25 makes each tile overlap the next by a quarter.
		this.xOverlap = xOverlap;
		this.yOverlap = yOverlap;

		setSizes();
	}

	// -------------------------------------------- Methods -------------------------------------------- //
	public float getImageXScale()
	{
		return imageXScale;
	}

	public void setImageXScale(float imageXScale)
	{
		this.imageXScale = imageXScale;
		setSizes();
	}

	public float getImageYScale()
	{
		return imageYScale;
	}

	public void setImageYScale(float imageYScale)
	{
		this.imageYScale = imageYScale;
		setSizes();
	}

	private float imageXScale = 1;
	private float imageYScale = 1;

	private void setSizes()
	{
		tileWidth = BaseScreen.getPixelSizeFromTextureSize(textureRegion.getRegionWidth()) * imageXScale;
		// A 64-wide tile with overlap 0.25 gives a step of 48.
		xIncrement = tileWidth * (1 - xOverlap);

		tileHeight = BaseScreen.getPixelSizeFromTextureSize(textureRegion.getRegionHeight()) * imageYScale;
		yIncrement = tileHeight * (1 - yOverlap);

		// A later scale change resets the bounds here, overwriting any width or height set since.
		setWidth(tileWidth * 2);
		setHeight(tileHeight * 2);
	}

	public float getTileWidth()
	{
		return tileWidth;
	}

	public float getTileHeight()
	{
		return tileHeight;
	}

	public float getxIncrement()
	{
		return xIncrement;
	}

	public float getyIncrement()
	{
		return yIncrement;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha)
	{
		float right = getLeft() + getWidth();
		float top = getBottom() + getHeight();

		for (float posY = getBottom(); posY <= top; posY += yIncrement)
		{
			float posX = getLeft();

			// Fraction of the tile that fits under the top edge: top 100, posY 80 and tile height
			// 40 give 0.5, so half the tile is drawn.
			float clipTop = ScribbleMath.min(1f, (top - posY) / tileHeight);
			// Skips the top rows of the region so its lower part is drawn. With region height 64
			// and clip 0.5, the start row is regionY + 32.
			int startY = (int) (textureRegion.getRegionY() + textureRegion.getRegionHeight() - (textureRegion.getRegionHeight() * clipTop));

			while (posX <= right)
			{
				// Same cut at the right edge; the source width is shortened so the left part of
				// the region is kept.
				float clipWidth = ScribbleMath.min(1f, (right - posX) / tileWidth);

				batch.draw(textureRegion.getTexture(), posX, posY, 0, 0,
						(tileWidth * clipWidth), (tileHeight * clipTop),
						1f, 1f, 0,
						textureRegion.getRegionX(), startY,
						(int) (textureRegion.getRegionWidth() * clipWidth), (int) (textureRegion.getRegionHeight() * clipTop),
						false, false);

				posX += xIncrement;
			}
		}
	}
}
