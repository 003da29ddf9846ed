/*
 * Extends SpriteBatch so it remembers the last shader given to setShader and skips setting the
 * same one again. It owns a BlendingStack bound to itself, and when the static useSafeFlush flag
 * is on it ends and restarts the active shader after each flush. drawTarget draws a cross from two
 * one-unit-thick bars cut from the shared dot region.
 */
package com.solvetor.gamebase.rendering;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.blending.BlendingStack;

public class ScribbleSpriteBatch extends SpriteBatch {
    /**
     * Static, so it applies to every instance at once.
     */
    public static boolean useSafeFlush = false;

    private final BlendingStack blendingStack = new BlendingStack(this);
    private ShaderProgram currentShader;

    public BlendingStack getBlendingStack() {
        return blendingStack;
    }

    public ShaderProgram getCurrentShader() {
        return currentShader;
    }

    @Override
    public void setShader(ShaderProgram shader) {
        // The check is by reference, so an equal but separate ShaderProgram still goes through to
        // super.setShader, which flushes pending sprites in libGDX.
        if (currentShader == shader) return;
        currentShader = shader;
        super.setShader(shader);
    }

    @Override
    public void flush() {
        super.flush();

        if (useSafeFlush) {
            getShader().end();
            getShader().begin();
        }
    }

    public void drawTarget(float x, float y, float size) {
        final TextureRegion dot = BaseAssets.get().dot;

        // For size 10 at (x, y), the horizontal bar spans x-5 to x+5 and is 1 unit tall, centred
        // on y by the -0.5.
        final float halfSize = size * 0.5f;
        draw(dot, x - halfSize, y - 0.5f, size, 1);
        draw(BaseAssets.get().dot, x - 0.5f, y - halfSize, 1, size);
    }
}
