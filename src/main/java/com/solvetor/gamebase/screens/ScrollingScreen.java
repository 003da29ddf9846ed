/*
 * A screen whose content can be dragged, flung or wheel-scrolled inside limits taken from its
 * children. xOffset and yOffset move the camera, and touch positions are shifted by them before
 * they reach the child controls. Drags set a velocity, which handleScrolling() applies and decays
 * each update while no finger is down. checkBounds() then eases any overshoot back inside the
 * limits. setScrollLimits() is deferred while beginUpdate() is active and must be called through
 * endUpdate(true) after batch changes.
 */
package com.solvetor.gamebase.screens;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.ObjectSet;
import com.solvetor.gamebase.containers.Scrollable;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.utils.ScribbleMath;

public class ScrollingScreen extends ContainerScreen implements Scrollable {

	public float mouseWheelSpeed = 0.04f;
	protected float SCROLL_FRICTION = 7, SCROLL_SPEED_MULTIPLIER = 8;

	protected boolean scrollX = true, scrollY = true,ignoreTouchUp;
	/**
	 * The margins are computed from getSize at construction, so they keep their initial values
	 * after a resize.
	 */
	protected float maxXOffset, minXOffset, maxYOffset, minYOffset, xVelocity, yVelocity, xOffset = 0, yOffset = 0, topMargin = getSize(0.1f), bottomMargin = getSize(0.1f), leftMargin = getSize(0.1f), rightMargin = getSize(0.1f);
	private float lastX, lastY;
	protected boolean touchDown = false;
	protected ObjectSet<BaseControl> ignoreControlBounds = new ObjectSet<BaseControl>();
	protected boolean inUpdate = false;
	private boolean touchDownCleared, draggingScreen;
	private float touchDownX, touchDownY;
	private boolean boundsInitialised = false;

	public ScrollingScreen(ScribbleGame game) {
		super(game);
	}

	public boolean isDraggingScreen() {
		return draggingScreen;
	}

	public boolean isTouchDownCleared() {
		return touchDownCleared;
	}

	public boolean isIgnoreTouchUp() {
		return ignoreTouchUp;
	}

	protected void setInitialBounds() {

		if(scrollX)
			xOffset = minXOffset;

		if(scrollY)
			yOffset = maxYOffset;
	}

	public void beginUpdate() {
		inUpdate = true;
	}

	public void endUpdate(boolean setLimits) {
		inUpdate = false;

		if(setLimits)
			setScrollLimits();
	}

	@Override
	protected boolean update(float delta) {

		// The first update always reports a change, so the initial offsets get painted.
		boolean hasChanged = !this.boundsInitialised;

		if (!boundsInitialised) {
			setInitialBounds();
			boundsInitialised = true;
		}

		hasChanged |= handleScrolling(delta);
		hasChanged |= checkBounds(delta);

		if(hasChanged)
			Dialog.positionDialogs(getContainer().getChildren());

		return super.update(delta) | hasChanged;
	}

	public void addIgnoreControl(BaseControl c) {
		if(c == null) return;

		ignoreControlBounds.add(c);

		if(!inUpdate)
			setScrollLimits();
	}

	public void removeIgnoreControl(BaseControl c) {
		if(c == null) return;

		ignoreControlBounds.remove(c);

		if(!inUpdate)
			setScrollLimits();
	}

	public void addChild(BaseControl c) {
		super.getContainer().addChild(c);

		if(!inUpdate)
			setScrollLimits();
	}


	/**
	 * The speed grows with the distance along a sine curve. A diff of one width (half of
	 * MAX_SPEED) gives sin(π/4) ≈ 0.707, plus 0.001, so the speed is 0.708 × shortEdge × delta ×
	 * 8. The 0.1 floor makes sure the offset always reaches the limit.
	 */
	private float calculateScrollSpeed(float diff, float delta) {
		float MAX_SPEED = getWidth() * 2;

		float mod = Math.abs(diff) / MAX_SPEED;

		mod = MathUtils.sin(Math.min(mod, 1.0f) * (float) Math.PI / 2);

		mod = Math.min(mod, (float) Math.PI / 2);

		mod += 0.001f;

		float speed = (mod * getShortEdge()) * delta * SCROLL_SPEED_MULTIPLIER;

		return Math.max(speed, 0.1f);
	}

	@Override
	public boolean scrolled(float amountX, float amountY) {

		// One wheel notch on a short edge of 720 takes 720 × 0.04 = 28.8 off yVelocity.
		amountY *= BaseScreen.getShortEdge();

		amountY *= mouseWheelSpeed;

		yVelocity -= amountY;

		return true;
	}

	protected boolean checkBounds(float delta) {
		boolean changed = false;

		if(scrollX) {
			changed |= checkScrollXBounds(delta);
		}

		if (scrollY) {
			changed |= checkScrollYBounds(delta);
		}


		return changed;
	}

	protected boolean checkScrollYBounds(float delta) {
		float yOffset = this.yOffset;
		// Easing happens only while no finger is down; the clamp stops it from passing the limit,
		// and the velocity is cleared so a fling cannot push further out.
		if (yOffset > maxYOffset && !touchDown) {
			this.yOffset = ScribbleMath.max(yOffset - calculateScrollSpeed(yOffset - maxYOffset, delta), maxYOffset);
			yVelocity = 0f;
			return true;
		}

		yOffset = this.yOffset;
		if (yOffset < minYOffset && !touchDown) {
			this.yOffset = ScribbleMath.min(yOffset + calculateScrollSpeed(yOffset - minYOffset, delta), minYOffset);
			yVelocity = 0f;
			return true;
		}

		return false;
	}

	protected boolean checkScrollXBounds(float delta) {
		float xOffset = this.xOffset;
		if (xOffset < minXOffset && !touchDown) {
			this.xOffset = Math.min(xOffset + calculateScrollSpeed(xOffset - minXOffset, delta), minXOffset);
			xVelocity = 0f;
			return true;
		}

		xOffset = this.xOffset;
		if (xOffset > maxXOffset && !touchDown) {
			this.xOffset = Math.max(xOffset - calculateScrollSpeed(xOffset - maxXOffset, delta), maxXOffset);
			xVelocity = 0f;
			return true;
		}

		return false;
	}

	public void setScrollLimits() {
		if(inUpdate) return;

		boolean found = false;

		float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;

		// Dialogs, hidden controls and ignored controls do not widen the scrollable area; with no
		// control left, the previous limits stay.
		for (BaseControl child : getContainer().getChildren()) {

			if (ignoreControlBounds.contains(child)) continue;

			if(child instanceof Dialog) continue;

			if(!child.isVisible()) continue;

			found = true;

			minX = Math.min(child.getLeft(), minX);
			minY = Math.min(child.getBottom(), minY);

			maxX = Math.max(child.getRight(), maxX);
			maxY = Math.max(child.getTop(), maxY);
		}

		if (!found) return;

		// The right limit puts the rightmost child edge, plus the margin, at the right side of the
		// view.
		maxXOffset = maxX - getWidth() + rightMargin;
		maxYOffset = maxY - getHeight() + topMargin;

		minXOffset = minX - leftMargin;
		minYOffset = minY - bottomMargin;

		// If the content is smaller than the view the range inverts, and the limits meet at the
		// start: the left edge across (max is raised to min), the top down (min is lowered to
		// max). Top 300, bottom 0, height 500 and margins of 50 give max -150 and min
		// -50, so min becomes -150.
		if (maxXOffset < minXOffset) {
			maxXOffset = minXOffset;
		}

		if (maxYOffset < minYOffset) {
			minYOffset = maxYOffset;
		}
	}

	private boolean handleScrolling(float delta) {
		boolean hasChanged = false;
		if (!touchDown) {
			if (xVelocity != 0f && scrollX) {
				xOffset += xVelocity;
				// At 60 fps the velocity is multiplied by 1 − 7/60 ≈ 0.883 each frame.
				xVelocity *= (1 - SCROLL_FRICTION * delta);

				hasChanged = true;
			}

			if (yVelocity != 0f && scrollY) {
				yOffset += yVelocity;
				yVelocity *= (1 - delta * SCROLL_FRICTION);

				hasChanged = true;
			}

			// Both velocities are cleared together only once both fall below 0.1.
			if (Math.abs(xVelocity) < 0.1f && Math.abs(yVelocity) < 0.1f) {
				yVelocity = 0f;
				xVelocity = 0f;
			}
		}

		return hasChanged;
	}


	@Override
	public void resize(int width, int height) {
		super.resize(width, height);

		if(!inUpdate)
			setScrollLimits();
	}

	@Override
	public void setCamera(ScribbleSpriteBatch batch) {
		// The camera centre moves by the offsets, so a positive xOffset shows content further to
		// the right.
		camera.position.set((getWidth() * 0.5f) + xOffset, (getHeight() * 0.5f) + yOffset, 0);

		camera.update();
		batch.setProjectionMatrix(camera.combined);
	}

	@Override
	public boolean touchDown(int x, int y, int pointer, int button) {

		// Children always receive the touch in content coordinates, even when no scroll gesture
		// starts.
		super.touchDown((int) (x + xOffset), (int) (y - yOffset), pointer, button);

		// Only the first pointer starts a scroll gesture, and not while a modal dialog is open.
		if (pointer == 0 && !hasModalDialog()) {
			xVelocity = 0;
			yVelocity = 0;

			lastX = touchDownX = x;
			lastY = touchDownY = y;

			touchDown = true;
			touchDownCleared = false;
			draggingScreen = false;
			ignoreTouchUp = false;
		}

		return true;
	}

	protected boolean hasModalDialog() {
		for(int i=0;i < getContainer().getChildren().size;i++) {
			BaseControl ui = getContainer().getChildren().get(i);

			if(ui instanceof Dialog) {
				Dialog dialog = (Dialog) ui;

				if(dialog.isModal())
					return true;
			}
		}

		return false;
	}

	@Override
	public boolean touchUp(int x, int y, int pointer, int button) {

		// The synthetic release sent by clearTouchDown takes the other branch, so touchDown stays
		// set and the drag goes on; only the focused button's pressed state is released.
		if (!ignoreTouchUp) {
			touchDown = false;
			return super.touchUp((int) (x + xOffset), (int) (y - yOffset), pointer, button);
		}

		if(getFocusedControl() instanceof Button)
			((Button)getFocusedControl()).setButtonDown(false);

		return true;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float delta) {
		// The background and foreground are drawn with the base camera, so they stay fixed; only
		// the content between them uses the scrolled camera.
		super.setCamera(batch);

		paintNonScrollingContentBackground(batch);

		setCamera(batch);

		super.paint(batch, delta);

		super.setCamera(batch);

		paintNonScrollingContentForeground(batch);
	}

	@Override
	public boolean touchDragged(int x, int y, int pointer) {

		// Children get the drag first, until the screen itself has started dragging.
		if (!draggingScreen && super.touchDragged((int) (x + xOffset), (int) (y - yOffset), pointer))
			return true;

		if (pointer == 0 && touchDown) {

			if (scrollX) {
				// The velocity is the average of the old velocity and this move: from rest, a
				// 10-pixel move left gives 5, and the offset moves by 5.
				xVelocity += lastX - x;
				xVelocity *= 0.5f;
				xOffset += xVelocity;
			}
			if (scrollY) {
				yVelocity += y - lastY;
				yVelocity *= 0.5f;
				yOffset += yVelocity;
			}

			lastY = y;

			lastX = x;

			clearTouchDown(x, y, pointer);
		}

		return true;
	}

	// Once the drag has moved far enough, cancel any pending touches on child controls
	private void clearTouchDown(int x, int y, int pointer) {
		if (!touchDownCleared) {
			float deltaX = (touchDownX - x);
			float deltaY = (touchDownY - y);

			float dist = (float) Math.sqrt((deltaX * deltaX + deltaY * deltaY));

			// The threshold is getSize(0.05f) from the touch-down point; after that, child
			// controls lose their press and the screen owns the gesture.
			if (dist > getSize(0.05f)) {
				getContainer().clearTouchDownControls(x, y, pointer);

				ignoreTouchUp = true;
				touchUp(x, y, pointer, getContainer().getButton(pointer));
				ignoreTouchUp = false;

				touchDownCleared = true;
				draggingScreen = true;
			}
		}
	}

	@Override
	public float getXOffset() {
		return xOffset;
	}

	@Override
	public float getYOffset() {
		return yOffset;
	}

	protected void paintNonScrollingContentBackground(ScribbleSpriteBatch batch) {

	}

	protected void paintNonScrollingContentForeground(ScribbleSpriteBatch batch) {

	}

	public void removeChild(BaseControl child) {
		getContainer().removeChild(child);

		if(!inUpdate)
			setScrollLimits();
	}

	@Override
	protected String getScreenName() {
		return null;
	}

	@Override
	public float getScrollSafeBottom() {
		// Adds the current offsets so these values are in content coordinates.
		return super.getScrollSafeBottom() + getYOffset();
	}

	@Override
	public float getScrollSafeTop() {
		return super.getScrollSafeTop() + getYOffset();
	}

	@Override
	public float getScrollSafeLeft() {
		return super.getScrollSafeLeft() + getXOffset();
	}

	@Override
	public boolean isContainer() {
		return false;
	}
}
