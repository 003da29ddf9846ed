/*
 * Holds a container's child controls in paint order, with index 0 at the back and the last entry
 * at the front. update must run before paint because update rebuilds the liveChildren snapshot
 * that paint uses, initialising new children and collecting dialogs along the way. Touch and key
 * events go front to back, and a nested container gets each event before the control that owns it.
 * A modal dialog stops touches from reaching controls behind it. Per-pointer arrays track the
 * pressed and hovered control, which lets touchUp raise clicked only on the control that was
 * pressed. Text painting is deferred through a list shared by all helpers.
 */
package com.solvetor.gamebase.containers;

import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.controls.background.BackgroundPainter;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;

public class ContainerHelper {
	/**
	 * Static and shared by every ContainerHelper, so TextPainter controls from nested levels
	 * gather here until the next flush paints their text and clears the list.
	 */
	private static final Array<BaseControl> controlsWithText = new Array<>(true, 16);

	public boolean isReceivesInput() {
		return receivesInput;
	}

	public void setReceivesInput(boolean receivesInput) {
		this.receivesInput = receivesInput;
	}

	public boolean isReceivesTouches() {
		return receivesTouches;
	}

	public void setReceivesTouches(boolean receivesTouches) {
		this.receivesTouches = receivesTouches;
	}

	/**
	 * children is the authoritative order and is changed by add, remove and reordering.
	 * liveChildren is the copy that update and paint iterate, rebuilt only when childrenChanged is
	 * set.
	 */
	private final Array<BaseControl> children = new Array<>(true, 16), liveChildren = new Array<>(true, 16);
	/**
	 * Guarded by synchronizing on itself at every access in this class, except the getter, which
	 * returns the live array.
	 */
	private final Array<Dialog> dialogArray = new Array<>(true, 16);
	private BaseControl focusedControl;

	public Array<BaseControl> getChildren()
	{
		return children;
	}
	
	/**
	 * Indexed by pointer, so pointers must be in 0–99. touchDownControls records the control
	 * pressed by each pointer, and touchOverControls records the control the pointer is currently
	 * over.
	 */
	private final int[] buttons = new int[100];
	private final BaseControl[] touchDownControls = new BaseControl[100], touchOverControls = new BaseControl[100];
	private boolean receivesInput = true, receivesTouches = true;
	private final Object containerObject;
	/**
	 * Starts true so the first update builds liveChildren from any children already added.
	 */
	public boolean childrenChanged = true;

	public ContainerHelper(Object containerObject)
	{
		this.containerObject = containerObject;
	}

	public boolean isFocused(BaseControl control)
	{
		return focusedControl == control;
	}

	/**
	 * Empties every one of the 100 slots. Each stored control gets touchLeave with the caller's x,
	 * y and pointer, and with the button recorded for that pointer, but only when pointer is not
	 * negative.
	 */
	public void clearTouchDownControls(int x, int y, int pointer)
	{
		for (int t = 0; t < touchDownControls.length; t++)
		{
			if (touchDownControls[t] != null && pointer > -1)
				touchDownControls[t].touchLeave(x, y, pointer, getButton(pointer));

			touchDownControls[t] = null;
		}
	}

	/**
	 * Looks only at direct children, front to back, so the frontmost of several same-named
	 * controls wins. findChild searches nested containers as well.
	 */
	public BaseControl getChild(String name)
	{
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.getName() != null && control.getName().equals(name))
				return control;
		}

		return null;
	}

	/**
	 * The new child is neither updated nor painted until the next update rebuilds liveChildren and
	 * initialises it.
	 */
	public void addChild(BaseControl control)
	{
		children.add(control);

		childrenChanged = true;
	}

	/**
	 * Only dialogs that are both modal and fade the screen behind them are tracked here during a
	 * rebuild.
	 */
	private void addToDialogArray(BaseControl control)
	{
		if (control instanceof Dialog)
		{
			Dialog dialog = (Dialog)control;

			if (dialog.isModal() && dialog.hasFadeBehind())
			{
				synchronized (dialogArray)
				{
					dialogArray.add(dialog);
				}
			}
		}
	}

	public Array<Dialog> getDialogArray() {
		return dialogArray;
	}

	/**
	 * The last entry is the frontmost tracked dialog, or null when none is tracked.
	 */
	public Dialog getTopMostDialog()
	{
		synchronized (dialogArray)
		{
			if (dialogArray.size == 0) return null;

			return dialogArray.get(dialogArray.size - 1);
		}
	}

	public int getDialogCount()
	{
		synchronized (dialogArray)
		{
			return dialogArray.size;
		}
	}

	/**
	 * Scans front to back. Entries placed by bringControlToFront or sendControlToBack are not
	 * filtered for modality, so a non-modal dialog can sit in front of the result.
	 */
	public Dialog getTopMostModalDialog()
	{
		synchronized (dialogArray)
		{
			for (int t = dialogArray.size - 1; t >= 0; t--)
			{
				if (dialogArray.get(t).isModal())
					return dialogArray.get(t);
			}
		}

		return null;
	}

	/**
	 * The result is true if any child or nested container reported true. A nested container's
	 * children are updated only while it allows updates.
	 */
	public boolean update(float deltaTime)
	{
		boolean response = false;

		if (childrenChanged)
			populateLiveChildrenArray();

		for (int i = 0; i < liveChildren.size; i++)
		{
			BaseControl control = liveChildren.get(i);
			response |= control.update(deltaTime);
			
			if (control instanceof Container && ((Container) control).allowUpdates())
				response |= ((Container) control).getContainer().update(deltaTime);
		}
		
		return response;
	}
	
	/**
	 * The dialog list is rebuilt from scratch here, so it always mirrors the current child order.
	 * Each control's initialise runs once, guarded by its initialised flag.
	 */
	private void populateLiveChildrenArray() {
		liveChildren.clear();

		synchronized (dialogArray) {
			dialogArray.clear();
		}
		
		for (int i = 0; i < children.size; i++)
		{
			BaseControl control = children.get(i);
			liveChildren.add(control);
			
			if (!control.isInitialised())
			{
				control.initialise();
				
				control.setInitialised(true);
			}

			addToDialogArray(control);
		}

		childrenChanged = false;
	}

	public void paint(ScribbleSpriteBatch sb, float parentAlpha) {
		paintChildren(sb, parentAlpha);
	}
	
	/**
	 * Later children paint over earlier ones. A nested container's children are painted between
	 * its own paint and finishedPainting, so finishedPainting can draw over them.
	 */
	private void paintChildren(ScribbleSpriteBatch sb, float parentAlpha) {
		for (int t = 0; t < liveChildren.size; t++)
		{
			BaseControl control = liveChildren.get(t);

			if (control.isVisible())
			{
				// Flushes the text collected so far before this control paints, so the control
				// covers that text. SlamImage sets this flag so the slam lands over existing text.
				if (control.forcePaintText)
					paintText(sb, parentAlpha);

				control.paint(sb, parentAlpha);

				if (control instanceof TextPainter)
					controlsWithText.add(control);

				if (control instanceof Container)
					((Container) control).getContainer().paintChildren(sb, parentAlpha);

				control.finishedPainting(sb, parentAlpha);
			}
		}

		// Flushes at the end of each level, so text from this level and from nested levels sits
		// above the controls painted here.
		paintText(sb, parentAlpha);
	}

	/**
	 * Recurses only into containers that are themselves visible BackgroundPainters. A plain nested
	 * container's children are skipped.
	 */
	public void paintBackgroundControls(ScribbleSpriteBatch sb)
	{
		for (int t = 0; t < liveChildren.size; t++)
		{
			BaseControl control = liveChildren.get(t);

			if (control.isVisible() && control instanceof BackgroundPainter)
			{
				((BackgroundPainter) control).paintBackground(sb);

				if (control instanceof Container)
					((Container) control).getContainer().paintBackgroundControls(sb);
			}
		}
	}

	private void paintText(ScribbleSpriteBatch sb, float parentAlpha)
	{
		for (int t = 0; t < controlsWithText.size; t++)
			((TextPainter) controlsWithText.get(t)).paintText(sb, parentAlpha);

		controlsWithText.clear();
	}

	/**
	 * Returns true when input or touches are disabled, which callers treat as consumed. Scroll
	 * offsets are subtracted before a nested container gets the event and restored only if it did
	 * not consume the event.
	 */
	public boolean touchDown(int x, int y, int pointer, int button) {
		if (!receivesInput || !receivesTouches)
			return true;
		
		// Records the button for this pointer. getButton reads it later for touchEnter and
		// touchLeave during drags and clears.
		buttons[pointer] = button;

		// Hit tests use y measured from the bottom of the screen; controls receive the raw y
		int screenY = BaseScreen.getScreenHeight() - y;

		// Cleared first so a touch that hits nothing leaves no stale press or hover for this
		// pointer.
		touchDownControls[pointer] = null;
		touchOverControls[pointer] = null;
		
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.isReceivingInput())
			{
				if (control instanceof Container && control.isEnabled())
				{
					boolean isScrollable = control instanceof Scrollable;
					
					if (isScrollable)
					{
						x -= ((Scrollable)control).getXOffset();
						y -= ((Scrollable)control).getYOffset();
					}

					if (((Container) control).getContainer().touchDown(x, y, pointer, button))
						return true;

					if (isScrollable)
					{
						x += ((Scrollable)control).getXOffset();
						y += ((Scrollable)control).getYOffset();
					}
				}
				
				if (control.isInInputControl(x, screenY))
				{
					// Inside a scrollable container, a hit counts only if the point is also within
					// the container's own bounds. This skips children that are scrolled out of
					// view.
					if (containerObject instanceof Scrollable && ((Scrollable)containerObject).isContainer())
						if (!((BaseControl)containerObject).isInControl(x, screenY))
							continue;

					touchDownControls[pointer] = control;
					touchOverControls[pointer] = control;
					control.touchEnter(x, y, pointer, button);
					boolean response = control.touchDown(x, y, pointer, button);
					// Focus moves to every control that is hit, even one that does not consume the
					// touch and lets it fall through to controls behind.
					changeFocus(control);

					if (response)
						return true;
				}
			}

			// A modal dialog ends the search after its own turn, whether it was hit or not, so
			// controls behind it never see the touch.
			if (control instanceof Dialog)
			{
				if (((Dialog)control).isModal())
				{
					return false;
				}
			}
		}

		return false;
	}

	/**
	 * focusedControl is assigned before the callbacks, so lostFocus and gainedFocus already see
	 * the new control through getFocusedControl.
	 */
	private void changeFocus(BaseControl newFocused)
	{
		if (focusedControl == newFocused) return;
		
		BaseControl tempFocused = focusedControl;
		focusedControl = newFocused;

		if (tempFocused != null)
			tempFocused.lostFocus();
		
		if (focusedControl != null)
			focusedControl.gainedFocus();
	}

	/**
	 * Only receivesInput blocks drags. receivesTouches decides just whether hover enter and leave
	 * events are tracked.
	 */
	public boolean touchDragged(int x, int y, int pointer) {
		if (!receivesInput)
			return true;
		
		// Hit tests use y measured from the bottom of the screen; controls receive the raw y
		int screenY = BaseScreen.getScreenHeight() - y;

		// Set by the first, frontmost hit, so only that control can become the hover target for
		// this drag event.
		boolean setOver = false;
		
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.isReceivingInput())
			{
				if (control instanceof Container)
				{
					boolean isScrollable = control instanceof Scrollable;
					
					if (isScrollable)
					{
						x -= ((Scrollable)control).getXOffset();
						y -= ((Scrollable)control).getYOffset();
					}

					if (((Container) control).getContainer().touchDragged(x, y, pointer))
						return true;

					if (isScrollable)
					{
						x += ((Scrollable)control).getXOffset();
						y += ((Scrollable)control).getYOffset();
					}
				}
				
				if (control.isInInputControl(x, screenY))
				{
					if (containerObject instanceof Scrollable && ((Scrollable)containerObject).isContainer())
						if (!((BaseControl)containerObject).isInControl(x, screenY))
							continue;
					
					boolean response = control.touchDragged(x, y, pointer);

					if (receivesTouches)
					{
						if (touchOverControls[pointer] != control && !setOver)
						{
							if (touchOverControls[pointer] != null)
								touchOverControls[pointer].touchLeave(x, y, pointer, getButton(pointer));

							control.touchEnter(x, y, pointer, getButton(pointer));
							touchOverControls[pointer] = control;
						}

						setOver = true;
					}

					if (response)
						return true;
				}
			}

			if (control instanceof Dialog)
			{
				if (((Dialog)control).isModal())
				{
					break;
				}
			}
		}
		
		// No control was hit under the pointer, so the previous hover target is told it has been
		// left.
		if (touchOverControls[pointer] != null && !setOver)
		{
			touchOverControls[pointer].touchLeave(x, y, pointer, getButton(pointer));
			touchOverControls[pointer] = null;
		}

		return false;
	}

	/**
	 * The finally block clears the hover target on every path through the dispatch, including the
	 * early returns.
	 */
	public boolean touchUp(int x, int y, int pointer, int button) {
		if (!receivesInput || !receivesTouches)
			return true;
		
		// Hit tests use y measured from the bottom of the screen; controls receive the raw y
		int screenY = BaseScreen.getScreenHeight() - y;
		
		try
		{
			for (int i = children.size - 1; i >= 0; i--)
			{
				BaseControl control = children.get(i);				

				if (control.isReceivingInput())
				{
					if (control instanceof Container)
					{
						if (control instanceof Scrollable)
						{
							x -= ((Scrollable)control).getXOffset();
							y -= ((Scrollable)control).getYOffset();
						}

						if (((Container) control).getContainer().touchUp(x, y, pointer, button))
							return true;

						if (control instanceof Scrollable)
						{
							x += ((Scrollable)control).getXOffset();
							y += ((Scrollable)control).getYOffset();
						}
					}

					if (control.isInInputControl(x, screenY))
					{
						if (containerObject instanceof Scrollable && ((Scrollable)containerObject).isContainer())
							if (!((BaseControl)containerObject).isInControl(x, screenY))
								continue;

						boolean response = control.touchUp(x, y, pointer, button);

						// clicked fires only when the pressed control is the one receiving the
						// release. touchDownControls is not cleared here, so the entry remains
						// until the next touchDown or clearTouchDownControls.
						if (touchDownControls[pointer] == control)
							control.clicked(x, y, pointer, button);

						if (response)
							return true;
					}
				}

				if (control instanceof Dialog)
				{
					if (((Dialog)control).isModal())
					{
						break;
					}
				}
			}

			return false;
		}
		finally
		{
			if (touchOverControls[pointer] != null)
			{
				touchOverControls[pointer].touchLeave(x, y, pointer, button);
				touchOverControls[pointer] = null;
			}
		}
	}
	
	/**
	 * Keys are offered front to back, nested containers first, with no check on focus and no stop
	 * at modal dialogs.
	 */
	public boolean keyDown(int keycode) {
		if (!receivesInput)
			return true;
		
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.isReceivingInput())
			{
				if (control instanceof Container)
					if (((Container) control).getContainer().keyDown(keycode))
						return true;
				
				if (control.keyDown(keycode))
					return true;
			}
		}
		
		return false;
	}

	/**
	 * Matches by identity. childrenChanged is set only if the control was actually present.
	 */
	public void removeChild(BaseControl control)
	{
		if (control == null) return;
		if (children.removeValue(control, true))
			childrenChanged = true;
	}
	
	public boolean keyTyped(char character) {
		if (!receivesInput)
			return true;
		
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.isReceivingInput())
			{
				if (control instanceof Container)
					if (((Container) control).getContainer().keyTyped(character))
						return true;
				
				if (control.keyTyped(character))
					return true;
			}
		}

		return false;
	}

	public void resize() {
		for (int i = 0; i < children.size; i++)
		{
			BaseControl control = children.get(i);

			control.screenResized();
			
			if (control instanceof Container)
				((Container) control).getContainer().resize();
		}
	}

	public BaseControl getFocusedControl()
	{
		return focusedControl;
	}

	public void setFocusedControl(BaseControl control)
	{
		changeFocus(control);
	}

	/**
	 * Requires at least one child, because it reads the last element before comparing. The dialog
	 * is appended to the dialog list even if it was not tracked, until the next rebuild.
	 */
	public void bringControlToFront(BaseControl control)
	{
		if (control == null) return;
		
		BaseControl topControl = children.get(children.size - 1);

		if (topControl != control)
		{
			childrenChanged = true;
			
			children.removeValue(control, true);
			children.add(control);
	
			if (control instanceof Dialog)
			{
				synchronized (dialogArray)
				{
					dialogArray.removeValue((Dialog) control, true);
					dialogArray.add((Dialog) control);
				}
			}
		}
	}
	
	/**
	 * Marks the children as changed even when the control is already at the back.
	 */
	public void sendControlToBack(BaseControl control)
	{
		if (control == null) return;
		
		childrenChanged = true;
		
		children.removeValue(control, true);
		children.insert(0, control);

		if (control instanceof Dialog)
		{
			synchronized (dialogArray)
			{
				dialogArray.removeValue((Dialog) control, true);
				dialogArray.insert(0, (Dialog) control);
			}
		}
	}

	/**
	 * Returns 0 for a pointer that has never been pressed, since the array starts zeroed.
	 */
	public int getButton(int pointer)
	{
		return buttons[pointer];
	}

	/**
	 * findChildren returns this same array on every call, so each call overwrites the previous
	 * result. Callers that keep the result must copy it.
	 */
	private final Array<BaseControl> findChildrenResponse = new Array<BaseControl>();
	public Array<BaseControl> findChildren(String name)
	{
		findChildrenResponse.clear();
		findChildrenInternal(name, findChildrenResponse);
		return findChildrenResponse;
	}

	/**
	 * Depth-first search that visits each control's own name before its descendants and collects
	 * every match.
	 */
	private void findChildrenInternal(String name, Array<BaseControl> response)
	{
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.getName() != null)
				if (control.getName().equals(name))
					response.add(control);

			if (control instanceof Container)
				((Container)control).getContainer().findChildrenInternal(name, response);
		}
	}
	
	/**
	 * Returns the first match in the same depth-first, front-to-back order, or null when nothing
	 * matches.
	 */
	public BaseControl findChild(String name)
	{
		for (int i = children.size - 1; i >= 0; i--)
		{
			BaseControl control = children.get(i);

			if (control.getName() != null)
				if (control.getName().equals(name))
					return control;
				
			if (control instanceof Container)
			{
				BaseControl response = ((Container)control).getContainer().findChild(name);
				
				if (response != null)
					return response;
			}
		}
		
		return null;
	}

	public void pause()
	{
		for (int i = 0; i < children.size; i++)
		{
			BaseControl control = children.get(i);

			control.pause();
			
			if (control instanceof Container)
				((Container) control).getContainer().pause();
		}
	}

	public void resume()
	{
		for (int i = 0; i < children.size; i++)
		{
			BaseControl control = children.get(i);

			control.resume();
			
			if (control instanceof Container)
				((Container) control).getContainer().resume();
		}
	}
	
	public void preparePaintBackground()
	{
		for (int t = 0; t < liveChildren.size; t++)
		{
			BaseControl control = liveChildren.get(t);

			if (control.isVisible() && control instanceof BackgroundPainter)
			{
				((BackgroundPainter) control).preparePaintBackground();

				if (control instanceof Container)
					((Container) control).getContainer().preparePaintBackground();
			}
		}
	}

	/**
	 * Iterates a copy so the loop is not disturbed if remove alters children. A nested container
	 * is emptied before the container itself is removed.
	 */
	public void removeAllChildren() {
		Array<BaseControl> tempChildren = new Array<>(children);
		
		for (int i = 0; i < tempChildren.size; i++)
		{
			BaseControl control = tempChildren.get(i);

			if (control instanceof Container)
				((Container) control).getContainer().removeAllChildren();
			
			control.remove();
		}
	}

	/**
	 * Returns the lowest pointer slot whose press is held by this control, or -1 when none is.
	 */
	public int isTouchDownControl(BaseControl control)
	{
		for (int i = 0; i < touchDownControls.length; i++)
		{
			if (touchDownControls[i] == control) return i;
		}
		
		return -1;
	}

	public boolean isTouchDownControl(BaseControl control, int pointer) {
		return touchDownControls[pointer] == control;
	}
}
