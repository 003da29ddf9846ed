/*
 * A pressable sprite control that reacts to touches from pointer 0, shrinks and darkens while
 * held, can pulse its scale, and tells registered listeners when it is pressed and clicked. Touch
 * handlers go through setButtonDown, which notifies listeners and plays the shared press sound
 * only on the up-to-down change; touchUp while down calls clicked() before releasing. update()
 * animates downScale toward pressedSize or 1 and computes the pulse scales, and paint and
 * paintGlow both draw with the product downScale times xScale or yScale.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.UpdateState;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.rendering.texturecache.GlowCreator;
import com.solvetor.gamebase.rendering.texturecache.GlowPainter;
import com.solvetor.gamebase.screens.BaseScreen;

public class Button extends BaseControl implements GlowPainter {

	/**
	 * Scale the button shrinks to while held; update() eases downScale toward it.
	 */
	public float pressedSize = PRESSED_SIZE;
	/**
	 * Scale units per second for the press animation: going from 1 to 0.85 at 1.5 takes 0.15 / 1.5
	 * = 0.1 s.
	 */
	public float pressedSpeed = PRESS_SPEED;

	/**
	 * Added to pulseTimer per second as the sine argument; at 2 one full pulse takes about 3.14 s.
	 */
	public float pulseSpeed = 2;
	/**
	 * Pulse amplitude: xScale = 1 + sin * pulseScaleX, so 0.1 swings between 0.9 and 1.1; both
	 * amplitudes at zero turn pulsing off.
	 */
	public float pulseScaleX;
	public float pulseScaleY;

	public boolean respondToTouchEnter = true;
	public boolean respondToTouchDragged = true;

	/**
	 * Shared by every button; when null, presses and clicks make no sound.
	 */
	public static ButtonClickNoises defaultClickNoises;

	protected boolean isDown = false;

	private static final float PRESSED_SIZE = 0.85f;
	private static final float PRESS_SPEED = 1.5f;

	protected Array<ButtonListener> listeners = new Array<ButtonListener>(true, 2);
	/**
	 * Current press scale, kept between pressedSize and 1 by update(); it multiplies both the
	 * drawn size and the tint.
	 */
	protected float downScale = 1f;

	protected float xScale = 1f;
	protected float yScale = 1f;

	/**
	 * Values above 1 are used as a width directly; values of 1 or less go through
	 * BaseScreen.getSize.
	 */
	protected float size;
	/**
	 * Fraction of width used as the scale origin when drawing; 0.5 shrinks about the centre.
	 */
	protected float xOrigin = 0.5f;
	protected float yOrigin = 0.5f;

	protected boolean maintainColour = false;

	private float pulseTimer = 0f;

	private Color color = new Color(Color.WHITE);

	protected TextureRegion buttonImage;

	public Button(Container container, TextureRegion buttonImage, float size) {
		super(container);
		this.size = size;

		this.buttonImage = buttonImage;

		// With no image no width is set here, so subclasses such as TextButton size themselves.
		if (this.buttonImage != null)
			setWidth(size > 1 ? size : BaseScreen.getSize(size), this.buttonImage, true);
	}

	public TextureRegion getButtonImage() {
		return buttonImage;
	}

	public float getDownScale() {
		return downScale;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public void setPulseScale(float pulseScale) {
		pulseScaleX = pulseScaleY = pulseScale;
	}

	public void setMaintainColourWhenDisabled(boolean maintainColour) {
		this.maintainColour = maintainColour;
	}

	public void setXOrigin(float xOrigin) {
		this.xOrigin = xOrigin;
	}

	public void setYOrigin(float yOrigin) {
		this.yOrigin = yOrigin;
	}

	public float getDownscaleWidth() {
		return getWidth() * downScale * xScale;
	}

	public float getDownscaleHeight() {
		return getHeight() * downScale * yScale;
	}

	/**
	 * Left edge after a centred shrink: width 100 with downScale 0.85 gives 100 * 0.15 * 0.5 = 7.5
	 * to the right of the screen left.
	 */
	public float getDownscaleLeft() {
		return getScreenLeft() + getWidth() * (1f - (downScale * xScale)) * 0.5f;
	}

	public float getDownscaleBottom() {
		return getScreenBottom() + getHeight() * (1f - (downScale * yScale)) * 0.5f;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
		if (isDown) {
			// While down, the tint RGB is scaled by downScale, so white at 0.85 becomes 0.85 grey;
			// alpha is unchanged.
			batch.setColor(downScale * color.r, downScale * color.g, downScale * color.b, 1f * color.a);
		} else {
			batch.setColor(color.r, color.g, color.b, color.a);
		}

		// Disabled buttons draw greyscale unless maintainColour is set; the same test below puts
		// the batch back on its default shader.
		if (!enabled && !maintainColour) {
			batch.setShader(GlCache.getShaders().getGrayscaleShader());
		}

		if (buttonImage != null) {
			batch.draw(buttonImage, getScreenLeft(), getScreenBottom(), getWidth() * xOrigin, getHeight() * yOrigin, getWidth(), getHeight(),
					downScale * xScale, downScale * yScale, 0f);
		}

		if (!enabled && !maintainColour) {
			batch.setShader(null);
		}

		// Resets the tint so later draws in the batch are not coloured.
		batch.setColor(Color.WHITE);
	}

	public void setSize(float size) {
		setWidth(size > 1 ? size : BaseScreen.getSize(size), buttonImage, true);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {
		// Only the first pointer presses the button; other pointers are consumed without changing
		// state.
		if (pointer != 0)
			return true;

		setButtonDown(true);
		return true;
	}

	@Override
	public boolean touchEnter(int x, int y, int pointer, int inbutton) {
		// Returning false lets the event pass on without pressing.
		if (!respondToTouchEnter)
			return false;
		if (pointer != 0)
			return true;

		setButtonDown(true);
		return true;
	}

	@Override
	public boolean touchLeave(int x, int y, int pointer, int inbutton) {
		if (pointer != 0)
			return true;

		// Dragging off releases without a click, playing the release sound only if it was held.
		if (isDown) {
			setButtonDown(false);
			playClickUp();
		}
		return true;
	}

	private void playClickUp() {
		if (defaultClickNoises != null)
			defaultClickNoises.clickUp();
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (pointer != 0)
			return true;

		// A release only clicks if the button is still down, so leaving first cancels the click.
		if (isDown) {
			clicked();
			setButtonDown(false);
		}

		return true;
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {
		// Drags are consumed only when respondToTouchDragged is false.
		return !respondToTouchDragged;
	}

	/**
	 * Plays the release sound, then calls listeners in the order they were added; subclasses
	 * override this to change state first.
	 */
	public void clicked() {
		playClickUp();

		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).clicked(this);
		}
	}

	public void setButtonDown(boolean isDown) {
		// Repeated calls with the same state do nothing, so listeners and the press sound fire
		// once per press; releasing notifies no one.
		if (isDown == this.isDown)
			return;
		this.isDown = isDown;
		if (this.isDown) {
			for (int i = 0; i < listeners.size; i++) {
				listeners.get(i).buttonDown(this);
			}
			playClickDown();
		}
	}

	private void playClickDown() {
		if (defaultClickNoises != null)
			defaultClickNoises.clickDown();
	}

	public void addClickListener(ButtonListener listener) {
		listeners.add(listener);
	}

	public void removeClickListener(ButtonListener listener) {
		// Removes by identity, not by equals().
		listeners.removeValue(listener, true);
	}

	@Override
	public boolean update(float dt) {
		// The returned flag reports whether anything animated this frame, including the parent's
		// work.
		boolean updated = super.update(dt);

		if (pulseScaleX != 0 || pulseScaleY != 0) {
			pulseTimer += pulseSpeed * dt;
			// Both axes use the same sine phase, so they pulse together.
			xScale = MathUtils.sin(pulseTimer) * pulseScaleX + 1f;
			yScale = MathUtils.sin(pulseTimer) * pulseScaleY + 1f;
			updated = true;
		}

		// Linear step with a clamp: at dt 0.05 and speed 1.5, 1 becomes 0.925, and the next frame
		// clamps 0.85 at pressedSize.
		if (isDown && downScale > pressedSize) {
			downScale = Math.max(downScale - dt * pressedSpeed, pressedSize);
			updated = true;
		} else if (!isDown && downScale < 1f) {
			downScale = Math.min(downScale + dt * pressedSpeed, 1f);
			updated = true;
		}
		return updated;
	}

	public void moveToPosition(float x, float y) {
		// Ignored while another update is running or when the target is within 1 unit on both
		// axes; otherwise it queues an update object carrying the target and speed limits.
		if (controlVisuals.getCurrentUpdate() != null)
			return;

		if (Math.abs(controlVisuals.bounds.x - x) < 1f && Math.abs(controlVisuals.bounds.y - y) < 1f)
			return;

		UpdateState updater = controlVisuals.getUpdateObject();
		updater.targetPosition.x = x;
		updater.targetPosition.y = y;
		updater.maxSpeed = BaseScreen.getSize(2);
		updater.maxForce = BaseScreen.getSize(0.5f);
		updater.slowingDistance = BaseScreen.getSize(0.5f);
		controlVisuals.addUpdate(updater);
	}

	/**
	 * call click for this button
	 */
	public void click() {
		// Calls listeners directly, without the click sound or any state change a subclass makes
		// in clicked().
		for (int i = 0; i < listeners.size; i++) {
			listeners.get(i).clicked(this);
		}
	}

	public void clearClickListners() {
		listeners.clear();
	}

	public void setTexture(TextureRegion texture) {
		buttonImage = texture;
	}

	public boolean isPulsing() {
		return pulseScaleX != 0 || pulseScaleY != 0;
	}

	public DynamicTextureRegion getGlow(ScribbleSpriteBatch batch) {

		// The glow region is cached in the "game" texture cache with this button as its key, and
		// is rebuilt when it is missing or disposed by drawing buttonImage into GlowCreator's
		// frame buffer at the rectangle it returns.
		DynamicTextureRegion glow = GlCache.getTextureCache("game").getRegion(this);
		if (glow == null || glow.isDisposed()) {
			GlowCreator creator = GlowCreator.get();
			Rectangle frame = creator.getDrawLocation(getWidth(), getHeight());

			ScribbleSpriteBatch buttonBatch = creator.beginFrameBuffer(batch);
			buttonBatch.setShader(null);

			if (buttonImage != null)
				buttonBatch.draw(buttonImage, frame.x, frame.y, frame.width, frame.height);

			glow = creator.createGlowRegionAndEndDrawing(this, "game", 3f, 0.6f, 3f);
		}
		return glow;
	}

	@Override
	public void paintGlow(ScribbleSpriteBatch batch) {
		DynamicTextureRegion glow = getGlow(batch);
		if (glow != null) {
			float buffer = BaseScreen.getSize(0.045f);
			// Enlarges the glow by buffer in each direction: with a 4.5 buffer and width 100 the
			// scale is 1.045, so the glow is 104.5 wide.
			float xGlowScale = buffer / getWidth() + 1f;
			float yGlowScale = buffer / getHeight() + 1f;
			batch.draw(glow, getScreenLeft(), getScreenBottom(), getWidth() * xOrigin, getHeight() * yOrigin, getWidth(), getHeight(),
					downScale * xScale * xGlowScale, downScale * yScale * yGlowScale, 0f);
		}
	}

}
