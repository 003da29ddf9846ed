/*
 * Tiles an image behind a ScrollingScreen while keeping the control about one screen in size. Each
 * update snaps its position to whole tile steps of the screen's scroll offset, so the pattern
 * stays aligned with the content.
 */
package com.solvetor.gamebase.controls.background;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ScrollingScreen;

public class ScrollingTiledImage extends TiledImage
{
	// -------------------------------------------- Properties -------------------------------------------- //
	private final ScrollingScreen parentScreen;
	public float offScreenOverlap = 50;

	// -------------------------------------------- Constructor -------------------------------------------- //
	public ScrollingTiledImage(ScrollingScreen parent, TextureRegion region, float xOverlap, float yOverlap)
	{
		super(parent, region, xOverlap, yOverlap);
		parentScreen = parent;
	}

	// -------------------------------------------- Methods -------------------------------------------- //
	@Override
	public void screenResized()
	{
		// One extra tile plus the margin on each axis covers the gap left when the start is
		// snapped back to a tile step.
		setWidth(BaseScreen.getScreenWidth() + getTileWidth() + offScreenOverlap);
		setHeight(BaseScreen.getScreenHeight() + getTileHeight() + offScreenOverlap);
	}

	@Override
	public boolean update(float delta)
	{
		// Floors to whole steps: offset 130 with a step of 50 gives 2, so left is 100 minus the
		// default margin of 50, which is 50.
		double xMove = Math.floor(parentScreen.getXOffset() / getxIncrement());
		setLeft((float) (xMove * getxIncrement()) - offScreenOverlap);

		double yMove = Math.floor(parentScreen.getYOffset() / getyIncrement());
		setBottom((float) (yMove * getyIncrement()) - offScreenOverlap);

		return super.update(delta);
	}
}
