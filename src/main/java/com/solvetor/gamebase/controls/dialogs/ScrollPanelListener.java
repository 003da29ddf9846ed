/*
 * Callback contract for painting extra content in a ScrollPanel: one call draws unscrolled
 * content, the other draws scrolled and clipped content.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public interface ScrollPanelListener {
	void paintNonScrollingContent(SpriteBatch batch, float delta);

	void paintScrollingContent(ScribbleSpriteBatch batch, float delta);
}
