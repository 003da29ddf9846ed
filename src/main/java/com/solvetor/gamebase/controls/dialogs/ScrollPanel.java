/*
 * A nine-patch panel that scrolls its child controls by dragging, with fling momentum and a
 * pull-back into bounds. Painting first draws the fixed background and listener content. It then
 * shifts the screen camera by the scroll offsets and pushes a scissor rectangle, and
 * finishedPainting pops the scissor and restores the camera. Touch coordinates passed on to
 * children are shifted by the same offsets. A drag longer than a small threshold cancels the
 * children's pending touches so it becomes a scroll instead of a press. Each update applies the
 * fling, then the pull-back toward the min/max offsets.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.utils.ScissorStack;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.containers.ContainerHelper;
import com.solvetor.gamebase.containers.Scrollable;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ScrollingScreen;

public class ScrollPanel extends NinePatchControl implements Scrollable, Container {
	private final Rectangle scissors = new Rectangle();
	private final Rectangle drawBounds = new Rectangle();
	private boolean clipped;

	/**
	 * Scroll limits, normally set by setScrollBoundsToChildren; outside them checkBounds pulls the
	 * offset back once the finger is lifted.
	 */
	public float maxXOffset, maxYOffset;

	public float minXOffset, minYOffset;
	private final Array<ScrollPanelListener> scrollPanelListeners = new Array<>();

	protected boolean scrollX;

	public boolean scrollY;

	/**
	 * Fraction of velocity lost per second; at 60 fps, 1 − 10 × 0.016 keeps about 84% of the
	 * velocity each frame.
	 */
	protected float SCROLL_FRICTION = 10f;
	/**
	 * Pull-back speed in pixels per second, e.g. a 720 px short edge gives 2880 px/s, about 46 px
	 * per frame.
	 */
	protected float SCROLL_SPEED = BaseScreen.getShortEdge() * 4;
	protected float xOffset;
	protected float yOffset;
	ContainerHelper containerHelper = new ContainerHelper(this);
	private float xVelocity, yVelocity;
	private boolean dragged = false;
	private float lastX, lastY;
	private int touchDownX, touchDownY;
	/**
	 * True while pointer 0 is scrolling; it blocks both momentum and pull-back.
	 */
	private boolean touchDown;
	private boolean touchDownCleared;
	/**
	 * Set only while clearTouchDown sends its synthetic touchUp, so that call leaves the scrolling
	 * state untouched.
	 */
	private boolean ignoreTouchUp;
	protected float marginLeft;
	protected float marginBottom;
	protected float marginRight;
	protected float marginTop;

	public ScrollPanel(Container container, Textures bgTextures, float width, float height) {
		super(container, width, height, bgTextures);
		useRelativePosition = true;
		forcePaintText = true;

	}

	public void addScrollPanelListener(ScrollPanelListener listener) {
		scrollPanelListeners.add(listener);
	}

	@Override
	public float getXOffset() {
		return xOffset;
	}

	@Override
	public float getYOffset() {
		return yOffset;
	}

	@Override
	public void paint(ScribbleSpriteBatch batch, float delta) {
		// The background and listener content are painted before the camera shift and clipping, so
		// they stay fixed.
		paintNonScrollingContent(batch, delta);
		for (int i = 0; i < scrollPanelListeners.size; i++) {
			scrollPanelListeners.get(i).paintNonScrollingContent(batch, delta);
		}
		// The camera and scissor set here stay in effect until finishedPainting undoes them, which
		// is why the two methods must pair.
		setCamera(batch);
		clipped = setClipping(batch);
		paintScrollingContent(batch, delta);
		for (int i = 0; i < scrollPanelListeners.size; i++) {
			scrollPanelListeners.get(i).paintScrollingContent(batch, delta);
		}
	}

	@Override
	public void finishedPainting(ScribbleSpriteBatch batch, float delta) {
		endClipping(batch);
		screen.setCamera(batch);
		super.finishedPainting(batch, delta);
	}


	protected void setMargins(float left, float bottom, float right, float top) {
		marginLeft = left;
		marginBottom = bottom;
		marginRight = right;
		marginTop = top;
	}

	private void endClipping(ScribbleSpriteBatch batch) {
		// The flush draws sprites batched under the scissor before it is removed.
		batch.flush();
		try {
			// pushScissors returns false without pushing when the area is empty, so the pop runs
			// only when a push was made.
			if (clipped) {
				clipped = false;
				ScissorStack.popScissors();
			}
		} catch (Exception e) {
		}
	}

	private boolean setClipping(ScribbleSpriteBatch batch) {
		// Pending sprites are flushed first so content drawn before this call is not cut by the
		// new scissor.
		batch.flush();
		float parentYOffset = 0, parentXOffset = 0;
		if (parent instanceof Scrollable && useRelativePosition) {
			parentYOffset = ((Scrollable) parent).getYOffset();
			parentXOffset = ((Scrollable) parent).getXOffset();
		}

		// The panel rectangle is moved by the same offsets as the camera, so the clip keeps to the
		// panel's on-screen area while the content moves.
		drawBounds.set(
				parentXOffset + xOffset + getScreenLeft() + marginLeft,
				yOffset + parentYOffset + getScreenBottom() + marginBottom,
				controlVisuals.bounds.width - marginLeft - marginRight,
				controlVisuals.bounds.height - marginBottom - marginTop
		);

		ScissorStack.calculateScissors(screen.getCamera(), batch.getTransformMatrix(), drawBounds, scissors);
		return ScissorStack.pushScissors(scissors);
	}

	protected void paintDialogBack(ScribbleSpriteBatch batch, float delta) {
		super.paint(batch, delta);
	}

	protected void paintNonScrollingContent(ScribbleSpriteBatch batch, float delta) {
		paintDialogBack(batch, delta);
	}


	protected void paintScrollingContent(ScribbleSpriteBatch batch, float delta) {
	}


	private void setCamera(ScribbleSpriteBatch batch) {
		float parentXOffset = 0, parentYOffset = 0;
		if (screen instanceof ScrollingScreen) {
			ScrollingScreen scrollingScreen = (ScrollingScreen) screen;
			parentXOffset = scrollingScreen.getXOffset();
			parentYOffset = scrollingScreen.getYOffset();
		}


		// Moving the camera centre by the offsets scrolls everything drawn after this call; the
		// screen's own scroll offsets are included so nested scrolling adds up.
		screen.camera.position.set(BaseScreen.getScreenWidth() * 0.5f + parentXOffset + xOffset, BaseScreen.getScreenHeight() * 0.5f + parentYOffset + yOffset, 0);

		screen.camera.update();
		batch.setProjectionMatrix(screen.camera.combined);

	}

	@Override
	public boolean update(float delta) {
		boolean hasChanged = false;
		// Momentum runs before the bounds check, so a fling past a limit is pulled back in the
		// same frame. The `|=` reports any change.
		hasChanged |= handleScrolling(delta);
		hasChanged |= checkBounds(delta);

		hasChanged |= super.update(delta);
		return hasChanged;
	}

	public void setScrollBoundsToChildren(float paddingBoth) {
		setScrollBoundsToChildren(paddingBoth, paddingBoth);
	}

	public void setScrollBoundsToChildren(float paddingTop, float paddingBottom) {
		if (scrollX) {
			minXOffset = Integer.MAX_VALUE;
			maxXOffset = Integer.MAX_VALUE;
		}
		if (scrollY) {
			// With maxYOffset at its lowest, the first visible child sets both limits. Example:
			// height 500, children spanning 20 to 900, padding 10 gives min 10 and max 900 − 500 +
			// 10 = 410.
			minYOffset = Integer.MAX_VALUE;
			maxYOffset = -Integer.MAX_VALUE;

			Array<BaseControl> children = getContainer().getChildren();
			for (int i = 0; i < children.size; i++) {
				BaseControl control = children.get(i);
				if (control.isVisible()) {
					minYOffset = Math.min(control.getBottom() - paddingBottom, minYOffset);
					maxYOffset = Math.max(control.getTop() - getHeight() + paddingTop, maxYOffset);
				}
			}
		}

		// With no visible children the limits stay at the sentinel and reset to 0. Content shorter
		// than the panel gives min above max, so the range collapses to the top position.
		if (minXOffset == Integer.MAX_VALUE) {
			minXOffset = 0;
			maxXOffset = 0;
		} else if (minXOffset > maxXOffset) minXOffset = maxXOffset;
		if (minYOffset == Integer.MAX_VALUE) {
			minYOffset = 0;
			maxYOffset = 0;
		} else if (minYOffset > maxYOffset) minYOffset = maxYOffset;

		// Until the user has dragged, start scrolled to the top
		if (!dragged) {
			yOffset = maxYOffset;
		}
	}

	protected boolean checkBounds(float delta) {
		boolean changed = false;
		if (scrollX) {
			if (xOffset < minXOffset && !touchDown) {
				// The pull-back moves at most SCROLL_SPEED × delta and is clamped, so it never
				// overshoots the limit. Velocity is zeroed so a fling cannot keep pushing out.
				xOffset = Math.min(xOffset + (SCROLL_SPEED * delta), minXOffset);
				xVelocity = 0;
				changed = true;
			}
			if (xOffset > maxXOffset && !touchDown) {
				xOffset = Math.max(xOffset - (SCROLL_SPEED * delta), maxXOffset);
				xVelocity = 0;
				changed = true;
			}
		}
		if (scrollY) {
			if (yOffset < minYOffset && !touchDown) {
				yOffset = Math.min(yOffset + (SCROLL_SPEED * delta), minYOffset);
				yVelocity = 0;
				changed = true;
			}
			if (yOffset > maxYOffset && !touchDown) {
				yOffset = Math.max(yOffset - (SCROLL_SPEED * delta), maxYOffset);
				yVelocity = 0;
				changed = true;
			}
		}
		return changed;
	}

	private boolean handleScrolling(float delta) {
		boolean changed = false;
		if (!touchDown) {
			if (xVelocity != 0 && scrollX) {
				// Velocity is in pixels per frame, not per second; only the friction decay uses
				// delta.
				xOffset += xVelocity;
				xVelocity *= (1 - SCROLL_FRICTION * delta);
				changed = true;
			}
			if (yVelocity != 0 && scrollY) {
				yOffset += yVelocity;
				yVelocity *= (1 - SCROLL_FRICTION * delta);
				changed = true;
			}

			// Both axes stop together once each is under 1 px per frame, ending the fling.
			if (Math.abs(xVelocity) < 1 && Math.abs(yVelocity) < 1) {
				xVelocity = 0;
				yVelocity = 0;
			}
		}
		return changed;
	}

	@Override
	public boolean touchLeave(int screenX, int screenY, int pointer, int button) {
		// A touch leaving the panel counts as a release, so scrolling state and the children's
		// touches end.
		touchUp(screenX, screenY, pointer, button);
		super.touchLeave(screenX, screenY, pointer, button);
		return true;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		dragged = true;
		if (!touchDown) {
			registerTouchDown(screenX, screenY);
		}
		if (pointer == 0 && touchDown) {
			// The new velocity averages the old one with this move: old 4, lastX 100, screenX 90
			// gives (4 + 10) × 0.5 = 7. Dragging left raises xOffset.
			xVelocity = ((xVelocity + lastX) - screenX) * 0.5f;
			// The screen y axis points the other way, so the difference is reversed: a finger
			// moving down raises yOffset.
			yVelocity = ((yVelocity + screenY) - lastY) * 0.5f;
			if (scrollX)
				xOffset += xVelocity;
			if (scrollY)
				yOffset += yVelocity;
			lastX = screenX;
			lastY = screenY;

			clearTouchDown(screenX, screenY, pointer);
		} else {
			super.touchDragged((int) (screenX + xOffset), (int) (screenY - yOffset), pointer);    // Adjust when scrolling or this will make a mess.
		}
		return true;

	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		// Children get coordinates shifted by the offsets; only pointer 0 starts a scroll.
		super.touchDown((int) (screenX + xOffset), (int) (screenY - yOffset), pointer, button);

		if (pointer == 0) {
			xVelocity = yVelocity = 0;
			registerTouchDown(screenX, screenY);
		}
		return true;
	}

	private void registerTouchDown(int screenX, int screenY) {
		touchDownX = screenX;
		touchDownY = screenY;
		lastX = touchDownX;
		lastY = touchDownY;

		touchDown = true;
		touchDownCleared = false;
		ignoreTouchUp = false;
	}

	private void clearTouchDown(int x, int y, int pointer) {
		if (!touchDownCleared) {
			float dx = touchDownX - x;
			float dy = touchDownY - y;
			float distance = (float) Math.sqrt(dx * dx + dy * dy);
			// Movement past the threshold turns the touch into a scroll: the children's pending
			// touch-downs are cleared and a synthetic touchUp is sent. Touches are then blocked
			// until the real touchUp turns them back on.
			if (distance > BaseScreen.getSize(0.05f)) {
				getContainer().clearTouchDownControls(x, y, pointer);
				ignoreTouchUp = true;
				touchUp(x, y, pointer, getContainer().getButton(pointer));
				ignoreTouchUp = false;
				getContainer().setReceivesTouches(false);
				touchDownCleared = true;
			}
		}
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {

		if (!getContainer().isReceivesTouches()) {
			getContainer().setReceivesTouches(true);
		}

		// Shifted to content coordinates for the children, matching touchDown.
		screenX += xOffset;
		screenY -= yOffset;
		if (!ignoreTouchUp) {
			touchDown = false;
		}
		super.touchUp(screenX, screenY, pointer, button);
		return true;
	}

	@Override
	public boolean isInControl(float x, float y) {    // Take into account scrolling when registering if the x,y is INSIDE the control.
		// Offsets are removed before the hit test, so it is made against the panel's unscrolled
		// bounds.
		return super.isInControl(x - getXOffset(), y - getYOffset());
	}

	@Override
	public ContainerHelper getContainer() {
		return containerHelper;
	}

	@Override
	public boolean allowUpdates() {
		return true;
	}

	@Override
	public boolean isContainer() {
		return true;
	}

}
