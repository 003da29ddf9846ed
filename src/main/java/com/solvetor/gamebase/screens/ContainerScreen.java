/*
 * Extends BaseScreen by handing painting, updating, touch and key input, layout, pause and resume
 * to a ContainerHelper that holds the screen's controls and dialogs. BaseScreen keeps the frame
 * loop, fades and transitions. Each update first recomputes the modal dialogs' background fades
 * and then updates the helper, and the helper's result decides whether continuous rendering stays
 * on. The top-most modal dialog's backdrop ramps between 0 and 0.66, the next open modal dialog
 * below gets a compensating value, and all values are summed into currentFadeBehind.
 */
package com.solvetor.gamebase.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.containers.ContainerHelper;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.string.StringUtils;

public abstract class ContainerScreen extends BaseScreen<ScribbleGame> implements Container
{
	/**
	 * The helper is built with this screen as its container, so its callbacks reach this screen's
	 * overrides.
	 */
	private final ContainerHelper containerHelper = new ContainerHelper(this);
	/**
	 * Set to 2% of the short edge on each resize, and 0 before the first resize.
	 */
	protected float visualMargin;

	// ----------------------------------------------------------------------------
	public ContainerScreen(final ScribbleGame game)
	{
		super(game);
	}

	// ----------------------------------------------------------------------------
	@Override
	protected boolean update(final float delta)
	{
		// Dialog fades are set before the helper updates and paints with them.
		this.calculateDialogFade(delta);
		return this.containerHelper.update(delta);
	}

	// ----------------------------------------------------------------------------
	@Override
	public void paint(final ScribbleSpriteBatch batch, final float delta)
	{
		this.containerHelper.paint(batch, delta);

		// The debug text is drawn after the controls, so it sits on top of them.
		if (CommonSettings.showDebugInfo())
		{
			this.drawDebugInfo(batch);
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public void show()
	{
		super.show();

		final String screenName = this.getScreenName();

		// The screen is logged on every show, unless its name is null or empty.
		if (!StringUtils.isNullOrEmpty(screenName))
		{
			ScribbleGame.analyticsManager.logScreen(screenName);
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public void pause()
	{
		super.pause();
		this.containerHelper.pause();
	}

	// ----------------------------------------------------------------------------
	@Override
	public void resume()
	{
		super.resume();
		this.containerHelper.resume();
	}

	// ----------------------------------------------------------------------------
	private void calculateDialogFade(final float delta)
	{
		final Array<Dialog> dialogArray = this.containerHelper.getDialogArray();

		// With no dialogs, the method returns here.
		if (dialogArray.size == 0)
		{
			return;
		}

		// The step is 4 per second, so a dialog's backdrop goes from 0 to 0.66 in about 0.165 s.
		float temp = delta * FADE_SPEED;
		final Dialog topDialog = this.containerHelper.getTopMostModalDialog();

		if (topDialog != null)
		{
			// A closing dialog uses a negative step, so its backdrop fades toward 0.
			if (topDialog.isClosing())
			{
				temp *= -1;
				this.handleFadeShift(topDialog, temp);
			}
			else
			{
				this.handleFadeShift(topDialog, temp);
			}
		}

		boolean handled = false;

		// The array is walked from the end. The first other modal dialog that is not closing gets
		// the compensating fade, and every other dialog gets 0.
		for (int i = dialogArray.size - 1; i >= 0; i--)
		{
			if (dialogArray.get(i) != topDialog)
			{
				if (dialogArray.get(i).isModal() && !dialogArray.get(i).isClosing())
				{
					if (!handled && topDialog != null)
					{
						// With top fade t, the lower dialog gets 1 - 0.34/(1 - t), so (1 - t)(1 -
						// lower) stays at 0.34. At t = 0 it gets 0.66, at t = 0.33 about 0.49, and
						// at t = 0.66 it gets 0. The darkness passes from the lower dialog to the
						// top one. t never reaches 1, since it is clamped to 0.66.
						dialogArray.get(i).backgroundFade = 1.0f - (1.0f - FADE_BEHIND_MAX) / (1.0f - topDialog.backgroundFade);
						handled = true;
					}
					else
					{
						dialogArray.get(i).backgroundFade = 0;
					}
				}
				else
				{
					dialogArray.get(i).backgroundFade = 0;
				}
			}
		}

		// Check the fade behind array
		this.currentFadeBehind = 0;

		final Array<Dialog> dialogs = this.containerHelper.getDialogArray();

		for (int i = 0; i < dialogs.size; i++)
		{
			final Dialog dialog = dialogs.get(i);
			this.currentFadeBehind += dialog.backgroundFade;
		}
	}

	// ----------------------------------------------------------------------------
	private void handleFadeShift(final Dialog topDialog, final float temp)
	{
		// The sum is clamped to the range from FADE_BEHIND_MIN to FADE_BEHIND_MAX.
		topDialog.backgroundFade += temp;

		if (topDialog.backgroundFade >= FADE_BEHIND_MAX)
		{
			topDialog.backgroundFade = FADE_BEHIND_MAX;
		}
		else if (topDialog.backgroundFade <= FADE_BEHIND_MIN)
		{
			topDialog.backgroundFade = FADE_BEHIND_MIN;
		}
	}

	// ----------------------------------------------------------------------------
	protected void drawDebugInfo(final ScribbleSpriteBatch batch)
	{
		// Works whether or not the batch is already drawing. The batch is ended only if this
		// method began it.
		boolean batchStateChanged = false;

		if (!batch.isDrawing())
		{
			batch.begin();
			batchStateChanged = true;
		}

		// Without the font, the batch state is restored and nothing is drawn.
		if (BaseAssets.get().arial15 == null)
		{
			if (batchStateChanged)
			{
				batch.end();
			}

			return;
		}

		BaseAssets.get().arial15.getData().setScale(2.0f);
		batch.getBlendingStack().pushBlendFunction(BlendingStack.BlendType.STANDARD_ALPHA);
		BaseAssets.get().arial15.setColor(Color.BLACK);
		// The text is the frames per second followed by the number of draw calls so far this
		// frame.
		final String output = Gdx.graphics.getFramesPerSecond() + " " + batch.totalRenderCalls;
		// A black copy is drawn first and a white copy 3 px up and to the right, which gives the
		// text a drop shadow.
		BaseAssets.get().arial15.draw(batch, output, this.getScrollSafeLeft() + 10, this.getScrollSafeBottom() + 20);
		BaseAssets.get().arial15.setColor(Color.WHITE);
		BaseAssets.get().arial15.draw(batch, output, this.getScrollSafeLeft() + 13, this.getScrollSafeBottom() + 23);
		// Pops the standard-alpha blend pushed above, which restores the previous blend function.
		batch.getBlendingStack().popBlendFunction();

		if (batchStateChanged)
		{
			batch.end();
		}
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button)
	{
		return this.containerHelper.touchDown(screenX, screenY, pointer, button);
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean touchDragged(final int screenX, final int screenY, final int pointer)
	{
		return this.containerHelper.touchDragged(screenX, screenY, pointer);
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button)
	{
		return this.containerHelper.touchUp(screenX, screenY, pointer, button);
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean keyDown(final int keycode)
	{
		// BaseScreen goes first, and the || stops the helper from seeing a key that a desktop Ctrl
		// shortcut consumed.
		return super.keyDown(keycode) || this.containerHelper.keyDown(keycode);
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean keyTyped(final char character)
	{
		return this.containerHelper.keyTyped(character);
	}

	// ----------------------------------------------------------------------------
	@Override
	public void resize(final int width, final int height)
	{
		// super.resize updates the static edge lengths first, so getSize and the helper's relayout
		// use the new size.
		super.resize(width, height);
		this.visualMargin = BaseScreen.getSize(0.02f);
		this.containerHelper.resize();
	}

	// ----------------------------------------------------------------------------
	public BaseControl getFocusedControl()
	{
		return this.containerHelper.getFocusedControl();
	}

	// ----------------------------------------------------------------------------
	@Override
	public ContainerHelper getContainer()
	{
		return this.containerHelper;
	}

	// ----------------------------------------------------------------------------
	@Override
	public Container getParent()
	{
		// A screen is the root of its container tree.
		return null;
	}

	// ----------------------------------------------------------------------------
	@Override
	public boolean allowUpdates()
	{
		return true;
	}

	// ----------------------------------------------------------------------------
	public Array<BaseControl> getChildren()
	{
		return this.containerHelper.getChildren();
	}

	// ----------------------------------------------------------------------------
	public void bringControlToFront(final BaseControl baseControl)
	{
		this.containerHelper.bringControlToFront(baseControl);
	}

	// ----------------------------------------------------------------------------
	public void sendControlToBack(final BaseControl baseControl)
	{
		this.containerHelper.sendControlToBack(baseControl);
	}

	// ----------------------------------------------------------------------------
	public Dialog getTopMostDialog()
	{
		return this.containerHelper.getTopMostDialog();
	}

	// ----------------------------------------------------------------------------
	@Override
	public float getScreenBottom()
	{
		return this.getBottom();
	}

	// ----------------------------------------------------------------------------
	@Override
	public float getScreenLeft()
	{
		return this.getLeft();
	}

	// ----------------------------------------------------------------------------
	@Override
	public void dispose()
	{
		// Disposing a screen removes all of its child controls.
		this.getContainer().removeAllChildren();
	}

	// ----------------------------------------------------------------------------
	public boolean isFocused(final BaseControl control)
	{
		return this.containerHelper.isFocused(control);
	}

	// ----------------------------------------------------------------------------
	public int isTouchDownControl(final BaseControl control)
	{
		return this.containerHelper.isTouchDownControl(control);
	}

	// ----------------------------------------------------------------------------
	public boolean isTouchDownControl(final BaseControl control, final int pointer)
	{
		return this.containerHelper.isTouchDownControl(control, pointer);
	}
}
