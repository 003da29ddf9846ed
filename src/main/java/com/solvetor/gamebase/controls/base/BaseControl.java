/*
 * Shared base for on-screen controls. It holds bounds in controlVisuals, membership and draw order
 * in a parent Container, visibility and input rules, listener notifications and a per-frame
 * update. The constructor attaches the control to its parent and looks up the enclosing
 * BaseScreen. Positions are local, and screen positions are found by walking up the parents; a
 * Scrollable parent's offset is added only when relative positioning is off. Subclasses provide
 * paint and may override the empty input, focus, pause and resize hooks.
 */
package com.solvetor.gamebase.controls.base;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.containers.Scrollable;
import com.solvetor.gamebase.game.flowcontrol.Paintable;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;

/**
 * Base for all controls
 */
public abstract class BaseControl implements Updatable, Paintable
{
	// -------------------------------------------- Properties -------------------------------------------- //
	private final Array<Updatable> updatables = new Array<>(true, 16);
	private String name;
	/**
	 * Created on the first addListener, so null means none were added; every use checks for null.
	 */
	private Array<ControlListener> listeners;
	private boolean initialised;

	public boolean forcePaintText = false;
	/**
	 * When true, screen coordinates add the parent's screen position. When false, only a
	 * Scrollable parent contributes, and its scroll offset is added too.
	 */
	public boolean useRelativePosition = true;

	protected Container parent = null;
	protected boolean enabled = true;
	private boolean visible = true;

	/**
	 * With WHEN_VISIBLE, a control gets input only while visible and enabled; see
	 * isReceivingInput.
	 */
	private ReceivesInput receivesInput = ReceivesInput.WHEN_VISIBLE;

	public ControlVisuals controlVisuals = new ControlVisuals();
	protected BaseScreen screen;

	/**
	 * Sets how visibility affects input; a disabled control gets none in any mode.
	 */
	public enum ReceivesInput
	{
		NEVER,
		WHEN_VISIBLE,
		ALWAYS
	}

	// -------------------------------------------- Methods -------------------------------------------- //
	public ReceivesInput getReceivesInput()
	{
		return receivesInput;
	}

	public boolean isInitialised()
	{
		return initialised;
	}

	public void setInitialised(boolean initialised)
	{
		this.initialised = initialised;
	}

	/**
	 * Registered updatables run in list order after controlVisuals on each update.
	 */
	public void registerUpdatable(Updatable updatable)
	{
		updatables.add(updatable);
	}
	
	/**
	 * Inserting at index 0 makes this updatable run before those already registered.
	 */
	public void insertUpdatable(Updatable updatable)
	{
		updatables.insert(0, updatable);
	}
	
	public void removeUpdatable(Updatable updatable)
	{
		// Removes the first entry that is the same object (==), not an equal one.
		updatables.removeValue(updatable, true);
	}

	public void addListener(ControlListener listener)
	{
		if (listeners == null)
		{
			listeners = new Array<>();
		}
		listeners.add(listener);
	}

	public void removeListener(ControlListener listener)
	{
		if (listeners != null)
		{
			listeners.removeValue(listener, true);
		}
	}

	public void setReceivesInput(ReceivesInput receivesInput)
	{
		this.receivesInput = receivesInput;
	}

	public BaseControl(Container parent)
	{
		// setParent joins the parent's children and assigns parent, which getScreen needs to start
		// its search.
		setParent(parent);
		// Find the parent screen
		screen = getScreen();

		if (parent instanceof BaseScreen)
		{
			screen = (BaseScreen) parent;
		}
	}

	private BaseScreen getScreen()
	{
		Container p = parent;

		// Gives up after about 100 ancestors, so a cycle in the parent chain returns null instead
		// of looping; a chain with no BaseScreen also returns null.
		int searchCounter = 100;
		while (p != null)
		{
			if (p instanceof BaseScreen)
			{
				return (BaseScreen) p;
			}

			p = p.getParent();

			// Guard against infinite looping
			if (searchCounter <= 0)
			{
				return null;
			}
			searchCounter--;
		}
		return null;
	}

	public final boolean isEnabled()
	{
		return enabled;
	}

	public void setEnabled(boolean value)
	{
		enabled = value;
	}

	public final boolean isVisible()
	{
		return visible;
	}

	/**
	 * Listeners hear only real changes; setting the current value notifies no one.
	 */
	public void setVisible(boolean visible)
	{
		if (this.visible != visible)
		{
			this.visible = visible;

			if (listeners != null)
			{
				for (int i = 0; i < listeners.size; i++)
				{
					listeners.get(i).visibilityChanged(this.visible);
				}
			}
		}
	}

	public float getLeft()
	{
		return controlVisuals.bounds.x;
	}

	public void setLeft(float x)
	{
		controlVisuals.bounds.x = x;
	}

	/**
	 * Parent at screen x 200 and left 30 gives 230 with relative positioning. With it off and a
	 * Scrollable parent at offset -50, it gives 180. With it off and any other parent, it gives
	 * 30.
	 */
	public float getScreenLeft()
	{
		if (parent != null)
		{
			if (useRelativePosition)
			{
				return parent.getScreenLeft() + getLeft();
			}

			if (parent instanceof Scrollable)
			{
				Scrollable scrollable = (Scrollable) parent;
				return parent.getScreenLeft() + getLeft() + scrollable.getXOffset();
			}
		}
		return getLeft();
	}

	/**
	 * getScreenLeft's rules plus half the width.
	 */
	public float getScreenMiddleX()
	{
		if (parent != null)
		{
			if (useRelativePosition)
			{
				return parent.getScreenLeft() + getLeft() + (getWidth() * 0.5f);
			}

			if (parent instanceof Scrollable)
			{
				Scrollable scrollable = (Scrollable) parent;
				return parent.getScreenLeft() + getLeft() + scrollable.getXOffset() + (getWidth() * 0.5f);
			}
		}
		return getLeft() + (getWidth() * 0.5f);
	}

	public float getBottom()
	{
		return controlVisuals.bounds.y;
	}

	public void setBottom(float y)
	{
		controlVisuals.bounds.y = y;
	}

	/**
	 * Same three cases as getScreenLeft, on the vertical axis.
	 */
	public float getScreenBottom()
	{
		if (parent != null)
		{
			if (useRelativePosition)
			{
				return parent.getScreenBottom() + getBottom();
			}

			if (parent instanceof Scrollable)
			{
				Scrollable scrollable = (Scrollable) parent;
				return parent.getScreenBottom() + getBottom() + scrollable.getYOffset();
			}
		}
		return getBottom();
	}

	public float getScreenMiddleY()
	{
		if (parent != null)
		{
			if (useRelativePosition)
			{
				return parent.getScreenBottom() + getBottom() + (getHeight() * 0.5f);
			}

			if (parent instanceof Scrollable)
			{
				Scrollable scrollable = (Scrollable) parent;
				return parent.getScreenBottom() + getBottom() + scrollable.getYOffset() + (getHeight() * 0.5f);
			}
		}
		return getBottom() + (getHeight() * 0.5f);
	}

	public float getWidth()
	{
		return controlVisuals.bounds.width;
	}

	public void setWidth(float width)
	{
		controlVisuals.bounds.width = width;
	}

	/**
	 * With keepAspectRatio, height is derived from the new width and the texture's proportions;
	 * otherwise only the width changes.
	 */
	public void setWidth(float width, TextureRegion texture, boolean keepAspectRatio)
	{
		setWidth(width);

		if (keepAspectRatio)
		{
			controlVisuals.bounds.setHeight(BaseScreen.getScaledHeight(width, texture));
		}
	}

	/**
	 * The mirror case: width is derived from the new height when keepAspectRatio is set.
	 */
	public void setHeight(float height, TextureRegion texture, boolean keepAspectRatio)
	{
		setHeight(height);

		if (keepAspectRatio)
		{
			controlVisuals.bounds.setWidth(BaseScreen.getScaledWidth(height, texture));
		}
	}

	public float getHeight()
	{
		return controlVisuals.bounds.height;
	}

	public void setHeight(float height)
	{
		controlVisuals.bounds.height = height;
	}

	/**
	 * Uses the other control's local left, so both need the same parent: a 100-wide control at 20
	 * and this 40 wide put this at 20+30 = 50.
	 */
	public void centreHorizontallyInControl(BaseControl control)
	{
		setLeft(control.getLeft() + ((control.getWidth() - getWidth()) / 2f));
	}

	public void centreVerticallyInControl(BaseControl control)
	{
		setBottom(control.getBottom() + ((control.getHeight() - getHeight()) / 2f));
	}

	/**
	 * Edges are inclusive and checked in screen coordinates; unlike isInControl, this also needs
	 * the control enabled and receiving input.
	 */
	public final boolean isInInputControl(float x, float y)
	{
		if (!isReceivingInput())
		{
			return false;
		}

		return x >= getScreenLeft() && y >= getScreenBottom() && x <= getScreenRight() && y <= getScreenTop();
	}

	public boolean isInControl(float x, float y)
	{
		if (!isVisible())
		{
			return false;
		}

		return x >= getScreenLeft() && y >= getScreenBottom() && x <= getScreenRight() && y <= getScreenTop();
	}

	public float getScreenTop()
	{
		return getScreenBottom() + getHeight();
	}

	public float getTop()
	{
		return getBottom() + getHeight();
	}

	public void setTop(float top)
	{
		setBottom(top - getHeight());
	}

	public float getScreenRight()
	{
		return getScreenLeft() + getWidth();
	}

	public float getRight()
	{
		return getLeft() + getWidth();
	}

	public void setRight(float right)
	{
		setLeft(right - getWidth());
	}

	public void setBoundsToTexture(Texture texture)
	{
		controlVisuals.bounds.width = texture.getWidth();
		controlVisuals.bounds.height = texture.getHeight();
	}

	@Override
	public boolean update(float delta)
	{
		// |= does not short-circuit, so every updatable runs, and the result is true if the
		// visuals or any updatable reported a change.
		boolean updated = controlVisuals.update(delta);

		for (int i = 0; i < updatables.size; i++)
		{
			updated |= updatables.get(i).update(delta);
		}
		return updated;
	}

	/**
	 * Focus is held by the parent's container, so a parent is required here and in setFocus.
	 */
	public boolean hasFocus()
	{
		return parent.getContainer().isFocused(this);
	}

	public void setFocus()
	{
		parent.getContainer().setFocusedControl(this);
	}

	public void setPosition(float x, float y)
	{
		setLeft(x);
		setBottom(y);
	}

	/**
	 * Runs screenResized so size-dependent layout is done at start as well as on each resize.
	 */
	public void initialise()
	{
		screenResized();
	}

	/**
	 * Leaves the parent's child list first, then tells each listener.
	 */
	public void remove()
	{
		if (parent != null)
		{
			parent.getContainer().removeChild(this);
		}

		if (listeners != null)
		{
			for (int i = 0; i < listeners.size; i++)
			{
				listeners.get(i).removed(this);
			}
		}
	}

	public Container getParent()
	{
		return parent;
	}

	/**
	 * Leaves the old container before joining the new one so the control does not stay in the old
	 * child list; a null parent just detaches.
	 */
	public void setParent(Container newParent)
	{
		if (parent != null)
		{
			parent.getContainer().removeChild(this);
		}

		if (newParent != null)
		{
			newParent.getContainer().addChild(this);
		}

		parent = newParent;
	}

	public void sendToBack()
	{
		parent.getContainer().sendControlToBack(this);
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * Places this directly before the target in the child list: with [A,B,C,D], D behind B gives
	 * [A,D,B,C], and A behind C gives [B,A,C,D]. Nothing moves if the target is not a child.
	 */
	public void moveBehindControl(BaseControl control)
	{
		parent.getContainer().childrenChanged = true;

		int targetIndex = parent.getContainer().getChildren().indexOf(control, true);
		int thisIndex = parent.getContainer().getChildren().indexOf(this, true);

		if (targetIndex > -1)
		{
			if (thisIndex > targetIndex)
			{
				parent.getContainer().getChildren().removeValue(this, true);
				parent.getContainer().getChildren().insert(targetIndex, this);
			}
			else if (thisIndex != targetIndex - 1)
			{
				parent.getContainer().getChildren().removeValue(this, true);
				parent.getContainer().getChildren().insert(targetIndex - 1, this);
			}
		}
	}

	/**
	 * Places this directly after the target: with [A,B,C,D], A in front of C gives [B,C,A,D], and
	 * D in front of A gives [A,D,B,C].
	 */
	public void moveInFrontOfControl(BaseControl control)
	{
		parent.getContainer().childrenChanged = true;

		int targetIndex = parent.getContainer().getChildren().indexOf(control, true);
		int thisIndex = parent.getContainer().getChildren().indexOf(this, true);

		if (targetIndex > -1)
		{
			if (thisIndex < targetIndex)
			{
				parent.getContainer().getChildren().removeValue(this, true);
				parent.getContainer().getChildren().insert(targetIndex, this);
			}
			else if (thisIndex > targetIndex + 1)
			{
				parent.getContainer().getChildren().removeValue(this, true);
				parent.getContainer().getChildren().insert(targetIndex + 1, this);
			}
		}
	}

	public void moveToBack()
	{
		parent.getContainer().sendControlToBack(this);
	}

	public void moveToFront()
	{
		parent.getContainer().bringControlToFront(this);
	}

	/**
	 * Converts the region's texture pixel size to screen size through BaseScreen.
	 */
	public void setSizeFromTexture(TextureRegion texture)
	{
		setWidth(BaseScreen.getPixelSizeFromTextureSize(texture.getRegionWidth()));
		setHeight(BaseScreen.getPixelSizeFromTextureSize(texture.getRegionHeight()));
	}

	public void screenResized()
	{

	}

	/**
	 * Subtracts a Scrollable parent's offset before testing, which cancels the offset
	 * getScreenLeft and getScreenBottom add when relative positioning is off.
	 */
	public boolean isOnScreen()
	{
		if (parent instanceof Scrollable)
		{
			Scrollable scrollable = (Scrollable) parent;
			return BaseScreen.isOnScreen(getScreenLeft() - scrollable.getXOffset(),
					getScreenBottom() - scrollable.getYOffset(), controlVisuals.bounds.width,
					controlVisuals.bounds.height);
		}

		return BaseScreen.isOnScreen(getScreenLeft(), getScreenBottom(), controlVisuals.bounds.width,
				controlVisuals.bounds.height);
	}

	public void setRelativePosition(float xAmount, float yAmount)
	{
		setRelativeX(xAmount);
		setRelativeY(yAmount);
	}

	/**
	 * 0 is flush left, 1 flush right, 0.5 centred: parent 300 wide and this 100 wide at 0.5 gives
	 * left 100.
	 */
	public void setRelativeX(float xAmount)
	{
		setLeft((parent.getWidth() - getWidth()) * xAmount);
	}

	public void setRelativeY(float yAmount)
	{
		setBottom((parent.getHeight() - getHeight()) * yAmount);
	}

	// ------------------------------------ Input listeners ------------------------------------ //
	public void gainedFocus()
	{

	}

	public void lostFocus()
	{

	}

	public void pause()
	{
		
	}

	public void resume()
	{
		
	}
	
	public boolean keyDown(int keyCode)
	{
		return false;
	}

	public boolean keyTyped(char character)
	{
		return false;
	}

	public boolean touchDown(int x, int y, int pointer, int button)
	{
		return false;
	}

	public boolean touchUp(int x, int y, int pointer, int button)
	{
		return false;
	}

	public boolean clicked(int x, int y, int pointer, int button)
	{
		return false;
	}

	public boolean touchLeave(int x, int y, int pointer, int button)
	{
		return false;
	}

	public boolean touchEnter(int x, int y, int pointer, int button)
	{
		return false;
	}

	public boolean touchDragged(int x, int y, int pointer)
	{
		return false;
	}

	// ------------------------------------ Paint functions ------------------------------------ //
	public void paintIncludingText(ScribbleSpriteBatch batch, float frameLength)
	{
		// Paints the control, then a Container's children, then text, so text lies over both. The
		// shader is cleared after the text so later draws do not keep any shader the text painting
		// set.
		paint(batch, frameLength);

		if (this instanceof Container)
		{
			Container container = (Container) this;
			container.getContainer().paint(batch, frameLength);
		}

		// Draw text on its own, so ensure text appears last and therefore on
		// top
		if (this instanceof TextPainter)
		{
			TextPainter tp = (TextPainter) this;
			tp.paintText(batch, frameLength);
			batch.setShader(null);
		}
	}

	public void finishedPainting(ScribbleSpriteBatch batch, float frameLength)
	{
		
	}
	
	@Override
	public abstract void paint(ScribbleSpriteBatch batch, float parentAlpha);

	/**
	 * Disabled means no input; ALWAYS means input even when hidden; WHEN_VISIBLE needs the control
	 * visible; NEVER ends up false.
	 */
	public boolean isReceivingInput()
	{
		if (!enabled)
		{
			return false;
		}

		if (receivesInput == ReceivesInput.ALWAYS)
		{
			return true;
		}

		return visible && receivesInput == ReceivesInput.WHEN_VISIBLE;
	}
}
