/*
 * An ImageButton whose foreground switches between an on image and an off image on each click,
 * while the base image stays the same. It starts off, and the state flips before listeners are
 * notified.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;

public class ToggleImageButton extends ImageButton {

	private boolean state;

	private final TextureRegion foregroundImageOn;
	private final TextureRegion foregroundImageOff;

	public ToggleImageButton(Container container, TextureRegion baseTexture, TextureRegion foregroundImageOn, TextureRegion foregroundImageOff,
			float foregroundSize, float buttonSize) {
		super(container, baseTexture, foregroundImageOn, foregroundSize, buttonSize);

		this.foregroundImageOn = foregroundImageOn;
		this.foregroundImageOff = foregroundImageOff;

		// Overrides the constructor's foreground (the on image) so the button starts in the off
		// state.
		setState(false);
	}

	@Override
	public void clicked() {
		setState(!state);
		super.clicked();
	}

	public boolean getState() {
		return state;
	}

	/** shows foregroundImageOn when on and foregroundImageOff when off */
	public void setState(boolean state) {
		this.state = state;
		foregroundImage = state ? foregroundImageOn : foregroundImageOff;
	}

}
