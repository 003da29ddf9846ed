/*
 * Contract for objects drawn onto a sprite batch with an inherited parent alpha.
 */
package com.solvetor.gamebase.game.flowcontrol;

import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public interface Paintable {

    void paint(ScribbleSpriteBatch batch, float parentAlpha);

}
