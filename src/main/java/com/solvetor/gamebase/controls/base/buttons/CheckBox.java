/*
 * A check box drawn as its base image at full size with a tick or cross over it. It passes null as
 * the off texture, so ToggleButton keeps the base image in both states, and it does all its own
 * painting without calling the parent paint.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class CheckBox extends ToggleButton {

	private final TextureRegion tick;
	private final TextureRegion cross;
	private boolean drawUnchecked;

	public CheckBox(Container container, TextureRegion baseTexture, TextureRegion tick, TextureRegion cross, float size) {
		super(container, baseTexture, null, size);
		this.tick = tick;
		this.cross = cross;
	}

	public void setDrawUnchecked(boolean drawUnchecked) {
		this.drawUnchecked = drawUnchecked;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
		// The base is drawn at scale 1, so it does not shrink while pressed.
		batch.draw(buttonImage, getScreenLeft(), getScreenBottom(), getWidth() * xOrigin, getHeight() * yOrigin, getWidth(), getHeight(), 1f, 1f, 0f);

		// The tick is shown when checked; the cross is shown only when unchecked and drawUnchecked
		// is set. Either one is drawn at 0.8 of the box times downScale.
		if (getState() || (!getState() && drawUnchecked))
			batch.draw(getState() ? tick : cross, getScreenLeft(), getScreenBottom(), getWidth() * xOrigin, getHeight() * yOrigin, getWidth(),
					getHeight(), downScale * 0.8f, downScale * 0.8f, 0f);
	}

}
