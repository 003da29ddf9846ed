/*
 * Contract for drawing a background, with a separate hook for preparing that drawing.
 */
package com.solvetor.gamebase.controls.background;

import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public interface BackgroundPainter
{
	public abstract void paintBackground(ScribbleSpriteBatch batch);
	
	public void preparePaintBackground();
}
