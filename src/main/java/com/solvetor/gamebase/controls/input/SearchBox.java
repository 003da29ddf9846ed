/*
 * Adds a magnifying-glass icon to the text edit, drawn at the right end of the box. It draws the
 * icon in drawBackground, which TextEdit.paint calls before clipping, so the icon is not clipped
 * and sits under the text. The icon width is BaseScreen.getSize(0.055f), and its height comes from
 * BaseScreen.getScaledHeight for that width and region.
 */
package com.solvetor.gamebase.controls.input;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;

public class SearchBox extends TextEdit {

	private TextureRegion magnifyingGlass;
	private final float magnifyingGlassWidth;
	private final float magnifyingGlassHeight;

	public SearchBox(Container parent, StrokeFontHelper.Settings fontSettings, NinePatchControl.Textures textures, TextureRegion magnifyingGlass) {
		super(parent, fontSettings, textures);
		this.magnifyingGlass = magnifyingGlass;
		magnifyingGlassWidth = BaseScreen.getSize(0.055f);
		magnifyingGlassHeight = BaseScreen.getScaledHeight(magnifyingGlassWidth, magnifyingGlass);
	}

	@Override
	protected void drawBackground(ScribbleSpriteBatch batch, float left, float bottom, float width, float height) {
		super.drawBackground(batch, left, bottom, width, height);
		// The icon is inset by 1.2 of its width from the right edge and raised by 0.2 of its
		// height above the bottom. It uses the control's screen position, not the left and bottom
		// arguments.
		batch.draw(magnifyingGlass, getScreenRight() - magnifyingGlassWidth * 1.2f, getScreenBottom() + magnifyingGlassHeight * 0.2f, magnifyingGlassWidth, magnifyingGlassHeight);
	}
}
