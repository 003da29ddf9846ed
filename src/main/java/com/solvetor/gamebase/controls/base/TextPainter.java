package com.solvetor.gamebase.controls.base;

import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

/**
 * Alternative interface to text painting. This allows text to be painted on a
 * control at a later stage than the control itself.
 * 
 */
public interface TextPainter {
	/**
	 * Called separately from the control's own paint, so text can be drawn later.
	 */
	public void paintText(ScribbleSpriteBatch batch, float parentAlpha);
}
