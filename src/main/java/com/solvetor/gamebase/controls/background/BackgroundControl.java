/*
 * Base for controls that draw a background. paintAll paints the background first and then the
 * control with a parentAlpha of 0, so the control's own drawing lands on top. Subclasses supply
 * paintBackground.
 */
package com.solvetor.gamebase.controls.background;

import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public abstract class BackgroundControl extends BaseControl implements BackgroundPainter
{
	// -------------------------------------------- Constructor -------------------------------------------- //
	public BackgroundControl(Container container)
	{
		super(container);
	}

	// -------------------------------------------- Methods -------------------------------------------- //
	public void paintAll(ScribbleSpriteBatch batch)
	{
		paintBackground(batch);
		paint(batch, 0);
	}

	@Override
	public abstract void paintBackground(ScribbleSpriteBatch batch);
}
