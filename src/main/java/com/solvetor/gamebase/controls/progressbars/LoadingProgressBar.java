/*
 * Draws a loading bar from a left cap and a middle region: first a half-transparent track, then an
 * opaque fill over it whose length follows the public progress field. Both caps are square, with a
 * side equal to the control's height; the right one is the left region drawn mirrored. The fill
 * clamps each cap to half the filled length, and it draws the middle only when length is left over
 * between the caps.
 */
package com.solvetor.gamebase.controls.progressbars;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class LoadingProgressBar extends BaseControl
{
    private TextureRegion left;
    private TextureRegion middle;

    public float progress = 0.0f;

    public LoadingProgressBar(Container container, TextureRegion left, TextureRegion middle)
    {
        super(container);
        this.left = left;
        this.middle = middle;
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        // Writes the clamp back, so progress never stays above 1 after a paint.
        progress = Math.min(1.0f, progress);
        float progressWidth = progress * getWidth();

        batch.setColor(1, 1, 1, 0.5f);
        batch.draw(left, getLeft(), getBottom(), getHeight(), getHeight());
        // flip changes the shared region itself, so it is flipped back right after the mirrored
        // draw to keep later draws unflipped.
        left.flip(true, false);
        batch.draw(left, getRight() - getHeight(), getBottom(), getHeight(), getHeight());
        left.flip(true, false);
        batch.draw(middle, getLeft() + getHeight(), getBottom(), getWidth() - (getHeight() * 2), getHeight());
        // Restores full opacity so the fill and any later draws are not half transparent.
        batch.setColor(Color.WHITE);

        batch.setShader(null);
        if (this.progress > 0)
        {
            int texX = left.getRegionX();
            int texY = left.getRegionY();
            int texWidth = left.getRegionWidth();
            int texHeight = left.getRegionHeight();
            // Example: width 200, height 20, progress 0.1 gives a fill 20 long. Each cap clamps to
            // 10 and samples half its region, and the remaining length is 0, so no middle is
            // drawn.
            float leftWidth = Math.min(getHeight(), progressWidth * 0.5f);
            batch.draw(left.getTexture(), getLeft(), getBottom(), leftWidth, getHeight(), texX, texY, (int)(texWidth * (leftWidth/getHeight())), texHeight, false, false);
            batch.draw(left.getTexture(), getLeft() + progressWidth - leftWidth, getBottom(), leftWidth, getHeight(), texX, texY, (int)(texWidth * (leftWidth/getHeight())), texHeight, true, false);

            float remainingProgress = progressWidth - leftWidth - leftWidth;
            if (remainingProgress > 0)
            {
                batch.draw(middle, getLeft() + getHeight(), getBottom(), remainingProgress, getHeight());
            }
        }
    }
}
