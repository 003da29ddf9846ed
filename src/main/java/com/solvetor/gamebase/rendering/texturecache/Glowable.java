/*
 * Single-method contract returning a DynamicTextureRegion, given a ScribbleSpriteBatch.
 */
package com.solvetor.gamebase.rendering.texturecache;

import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public interface Glowable {
    DynamicTextureRegion getGlow(ScribbleSpriteBatch batch);
}
