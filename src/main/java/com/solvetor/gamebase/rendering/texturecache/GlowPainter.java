/*
 * Single-method callback that draws glow onto a supplied ScribbleSpriteBatch.
 */
package com.solvetor.gamebase.rendering.texturecache;

import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public interface GlowPainter {
    void paintGlow(ScribbleSpriteBatch batch);
}
