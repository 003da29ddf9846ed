/*
 * A button with an on/off state that flips on each click before listeners run, swapping the base
 * image between textures[1] for on and textures[0] for off. It starts on. With no off texture, the
 * off state draws the on texture through the greyscale shader unless setGreyscaleEnabled(false)
 * was called.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class ToggleButton extends Button {

	/**
	 * Index 0 holds the off image, which may be null; index 1 holds the on image.
	 */
	protected final TextureRegion[] textures = new TextureRegion[2];

	private boolean state;
	private boolean greyscaleEnabled = true;

	public ToggleButton(Container container, TextureRegion enabledBaseTexture, TextureRegion disabledTexture, float size) {
		super(container, enabledBaseTexture, size);
		textures[0] = disabledTexture;
		textures[1] = enabledBaseTexture;
		setState(true);
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
		if (textures[0] == null && !state && greyscaleEnabled) {
			batch.setShader(GlCache.getShaders().getGrayscaleShader());
			super.paint(batch, parentAlpha);
			// Puts the batch back on its default shader.
			batch.setShader(null);
		} else {
			super.paint(batch, parentAlpha);
		}
	}

	public void setGreyscaleEnabled(boolean greyscaleEnabled) {
		this.greyscaleEnabled = greyscaleEnabled;
	}

	@Override
	public void clicked() {
		// The state is flipped first so that listeners called by super.clicked() see the new
		// state.
		setState(!state);

		super.clicked();
	}

	public boolean getState() {
		return state;
	}

	// when off, show textures[0] if there is one, otherwise textures[1]
	public void setState(boolean state) {
		this.state = state;
		if (!state && textures[0] != null) {
			buttonImage = textures[0];
		} else {
			buttonImage = textures[1];
		}
	}

}
