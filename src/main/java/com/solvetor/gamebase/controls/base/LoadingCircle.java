/*
 * A spinner that is drawn as several copies of one texture spaced evenly around a pivot and turned
 * a little on every update. It takes no input.
 */
package com.solvetor.gamebase.controls.base;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;

public class LoadingCircle extends BaseControl {

	private int numberOfItems;
	private final float itemWidth, itemHeight;
	private final TextureRegion itemTexture;
	private float degreesPerItem, rotation;

	public LoadingCircle(Container parent, TextureRegion item) {
		super(parent);
		forcePaintText = true;
		setReceivesInput(ReceivesInput.NEVER);
		itemWidth = BaseScreen.getSize(0.075f);
		itemHeight = BaseScreen.getScaledHeight(itemWidth, item);
		itemTexture = item;
		setNumberOfItems(7);
	}

	public void setNumberOfItems(int number) {
		numberOfItems = number;
		// For example, 7 items gives 360/7, which is about 51.4 degrees between items.
		degreesPerItem = 360f / (float) number;
	}

	@Override
	public void screenResized() {
		// Keeps the spinner drawn on top after a resize.
		moveToFront();
		super.screenResized();
	}

	@Override
	public boolean update(float delta) {
		if (!isVisible()) {
			return false;
		}
		// Turns by 100 degrees per unit of delta, in the negative direction.
		rotation -= 100 * delta;
		super.update(delta);
		return true;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {

		for (int i = 0; i < numberOfItems; i++) {
			// The pivot is at (screenLeft, screenBottom), and each item sits one to two item
			// heights out from it.
			batch.draw(itemTexture, getScreenLeft(), getScreenBottom() - 2 * itemHeight, 0, 2 * itemHeight, itemWidth, itemHeight, 1, 1, rotation + i * degreesPerItem);
		}
	}
}
