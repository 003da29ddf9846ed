/*
 * Draws a progress bar as a background track of a left cap, a stretched middle and a right cap,
 * with a fill on top whose length follows progress from 0 to 1. paint picks paintHorizontal or
 * paintVertical by orientation, and paintBackground draws the track. Both take an explicit
 * rectangle, so getGlow can reuse paintBackground to render into a glow frame buffer. Margins
 * inset the fill from the track and are stored already converted to screen size. Vertical bars
 * reuse the same textures rotated 90 degrees, and setOrientation swaps size and margins to turn
 * one layout into the other.
 */
package com.solvetor.gamebase.controls.progressbar;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.background.BackgroundControl;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.rendering.texturecache.GlowCreator;
import com.solvetor.gamebase.rendering.texturecache.Glowable;
import com.solvetor.gamebase.screens.BaseScreen;

public class ProgressBar extends BackgroundControl implements Glowable
{
    /**
     * Horizontal or vertical.
     */
    public enum Orientation
    {
        HORIZONTAL,
        VERTICAL
    }

    /**
     * Fill insets, already converted by BaseScreen.getSize; paint subtracts them from the drawn
     * rectangle to get the inner area the fill occupies.
     */
    protected float leftMargin, rightMargin, bottomMargin, topMargin;

    //The progress from 0.0 to 1.0
    private float progress = 0.0f;

    private Orientation orientation = Orientation.HORIZONTAL;

    //3 pieces for the background
    private final TextureRegion leftTexture, middleTexture, rightTexture;
    //3 pieces for the progress bar
    private TextureRegion fillLeftTexture, fillMiddleTexture, fillRightTexture;

    /**
     * Keeps the six regions as given and sets a default horizontal size through
     * BaseScreen.getSize: 0.3 wide by 0.0426 high in its units.
     */
    public ProgressBar(Container container, TextureRegion leftTexture, TextureRegion middleTexture, TextureRegion rightTexture,
                       TextureRegion fillLeftTexture, TextureRegion fillMiddleTexture, TextureRegion fillRightTexture)
    {
        super(container);
        this.leftTexture = leftTexture;
        this.middleTexture = middleTexture;
        this.rightTexture = rightTexture;

        this.fillLeftTexture = fillLeftTexture;
        this.fillMiddleTexture = fillMiddleTexture;
        this.fillRightTexture = fillRightTexture;

        setWidth(BaseScreen.getSize(0.3f));
        setHeight(BaseScreen.getSize(0.0426f));
    }

    /**
     * Gets the progress from 0-1.00.
     * @return The progress.
     */
    public float getProgress()
    {
        return progress;
    }

    /**
     * Sets the progress.
     * @param progress The progress from 0.0 - 1.0.
     */
    public void setProgress(float progress)
    {
        // Not clamped here. Values above 1 are cut to 1 and written back when the fill is painted,
        // and zero or negative values draw no fill at all.
        this.progress = progress;
    }

    public void setMargins(float left, float bottom, float right, float top)
    {
        // Takes sizes in BaseScreen.getSize units and converts each one before storing; the
        // argument order is left, bottom, right, top.
        internalSetMargins(BaseScreen.getSize(left), BaseScreen.getSize(bottom), BaseScreen.getSize(right),  BaseScreen.getSize(top));
    }

    /**
     * Stores values that are already converted; setOrientation relies on this so that rotated
     * margins are not scaled a second time.
     */
    public void internalSetMargins(float left, float bottom, float right, float top)
    {
        this.leftMargin = left;
        this.rightMargin = right;
        this.bottomMargin = bottom;
        this.topMargin = top;
    }

    /**
     * Gets the orientation (HORIZONTAL, VERTICAL) of the progress bar.
     * @return HORIZONTAL or VERTICAL
     */
    public Orientation getOrientation()
    {
        return orientation;
    }

    /**
     * Sets the orientation (HORIZONTAL, VERTICAL).
     * @param orientation HORIZONTAL or VERTICAL
     */
    public void setOrientation(Orientation orientation)
    {
        this.orientation = orientation;
        // The swap runs on every call, even when the orientation is unchanged, so a 0.3 by 0.0426
        // bar becomes 0.0426 by 0.3.
        float tempWidth = getWidth();
        setWidth(getHeight());
        setHeight(tempWidth);
        // Margins turn with the bar. For VERTICAL, old top becomes left, left becomes bottom,
        // bottom becomes right and right becomes top; HORIZONTAL reverses this. Values are
        // already converted, so they are stored as given through internalSetMargins.
        if (orientation == Orientation.VERTICAL)
        {
            // Example: left 1, bottom 2, right 3, top 4 become left 4, bottom 1, right 2, top 3,
            // and the HORIZONTAL branch maps these back to 1, 2, 3, 4.
            internalSetMargins(topMargin, leftMargin, bottomMargin, rightMargin);
        }
        else internalSetMargins(bottomMargin, rightMargin, topMargin, leftMargin);
    }

    /**
     * Does nothing; paintBackground works straight from the stored regions on each call.
     */
    @Override
    public void preparePaintBackground()
    {

    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        // Fills the control's own on-screen rectangle; the five-argument overload lets callers
        // place the fill anywhere.
        paint(batch, getScreenLeft(), getScreenBottom(), getWidth(), getHeight());
    }

    /**
     * Follows the same steps as paintHorizontal with the bar's length along y. Cap lengths are
     * scaled against the inner width, and each piece is drawn rotated 90 degrees about its origin
     * at the inner right edge, so a piece of drawn width w and height insideWidth covers the inner
     * column from its base upward by w.
     */
    private void paintVertical(ScribbleSpriteBatch batch, float left, float bottom, float width, float height)
    {
        if (progress > 0)
        {
            float insideLeft = left + leftMargin;
            float insideBottom = bottom + bottomMargin;
            float insideWidth = width - leftMargin - rightMargin;
            float insideHeight = height - topMargin - bottomMargin;

            // Clamps and writes the result back to the field, so after a paint getProgress never
            // returns more than 1.
            this.progress = Math.min(1.0f, progress);

            float progressHeight = progress * insideHeight;
            float leftWidth = BaseScreen.getScaledWidth(insideWidth, fillLeftTexture);
            float rightWidth = BaseScreen.getScaledWidth(insideWidth, fillRightTexture);

            //Draw left side of progress bar.
            int texX = fillLeftTexture.getRegionX();
            int texY = fillLeftTexture.getRegionY();
            int texWidth = fillLeftTexture.getRegionWidth();
            int texHeight = fillLeftTexture.getRegionHeight();
            // As in paintHorizontal, each cap is limited to half the filled length and its source
            // width is cut by the same ratio.
            leftWidth = Math.min(leftWidth, progressHeight * 0.5f);
            batch.draw(fillLeftTexture.getTexture(), insideLeft + insideWidth, insideBottom, 0, 0, leftWidth, insideWidth, 1, 1, 90, texX, texY, (int) (texWidth * (leftWidth / BaseScreen.getScaledWidth(insideWidth, fillLeftTexture))), texHeight, false, false);

            //Draw right side of progress bar.
            float remainingProgress = progressHeight - leftWidth;
            texX = fillRightTexture.getRegionX();
            texY = fillRightTexture.getRegionY();
            texWidth = fillRightTexture.getRegionWidth() * (fillRightTexture.isFlipX() ? -1 : 1);
            texHeight = fillRightTexture.getRegionHeight();
            rightWidth = Math.min(rightWidth, progressHeight * 0.5f);
            // Positioned so the right cap ends exactly at the top of the filled length.
            batch.draw(fillRightTexture.getTexture(), insideLeft + insideWidth, insideBottom + progressHeight - rightWidth, 0, 0, rightWidth, insideWidth, 1, 1, 90, texX + texWidth - (int) (texWidth * (rightWidth / BaseScreen.getScaledWidth(insideWidth, fillRightTexture))), texY, (int) (texWidth * (rightWidth / BaseScreen.getScaledWidth(insideWidth, fillRightTexture))), texHeight, false, false);

            //Draw middle of the progress bar, starting after the full (unclamped) width of the left piece.
            remainingProgress = remainingProgress - rightWidth;
            if (remainingProgress > 0)
            {
                // Only drawn when neither cap was clamped; it spans the length left between the
                // two caps.
                batch.draw(fillMiddleTexture, insideLeft + insideWidth, insideBottom + BaseScreen.getScaledWidth(insideWidth, fillLeftTexture), 0, 0, remainingProgress, insideWidth, 1, 1, 90);
            }
        }
    }

    private void paintHorizontal(ScribbleSpriteBatch batch, float left, float bottom, float width, float height)
    {
        if (progress > 0)
        {
            float insideLeft = left + leftMargin;
            float insideBottom = bottom + bottomMargin;
            float insideWidth = width - leftMargin - rightMargin;
            float insideHeight = height - topMargin - bottomMargin;

            this.progress = Math.min(1.0f, progress);

            // Example: insideWidth 100, insideHeight 10, caps 10 wide and regions 20 px wide. At
            // progress 0.6 the fill is 60 long: left cap 0 to 10, middle 40 long from 10, right
            // cap 50 to 60. At progress 0.1 the fill is 10, both caps clamp to 5, each samples 20
            // * 5 / 10 = 10 px, and no middle is drawn.
            float progressWidth = progress * insideWidth;
            float leftWidth = BaseScreen.getScaledWidth(insideHeight, fillLeftTexture);
            float rightWidth = BaseScreen.getScaledWidth(insideHeight, fillRightTexture);

            //Draw left side of progress bar.
            int texX = fillLeftTexture.getRegionX();
            int texY = fillLeftTexture.getRegionY();
            int texWidth = fillLeftTexture.getRegionWidth();
            int texHeight = fillLeftTexture.getRegionHeight();
            // Limiting each cap to half the filled length keeps the two from overlapping. Cutting
            // the source width by the same ratio shows only the start of the cap texture instead
            // of a squashed copy.
            leftWidth = Math.min(leftWidth, progressWidth * 0.5f);
            batch.draw(fillLeftTexture.getTexture(), insideLeft, insideBottom, leftWidth, insideHeight, texX, texY,
                    (int)(texWidth * (leftWidth/BaseScreen.getScaledWidth(insideHeight, fillLeftTexture))), texHeight, false, false);

            //Draw right side of progress bar.
            float remainingProgress = progressWidth - leftWidth;
            texX = fillRightTexture.getRegionX();
            texY = fillRightTexture.getRegionY();
            // For a flipped region the width becomes negative, so the slice offset and source
            // width below run in the region's mirrored direction.
            texWidth = fillRightTexture.getRegionWidth() * (fillRightTexture.isFlipX() ? -1 : 1);
            texHeight = fillRightTexture.getRegionHeight();
            rightWidth = Math.min(rightWidth, progressWidth * 0.5f);
            // Ends exactly at the fill's end. The source x is moved to texX + texWidth minus the
            // cut width, so a clamped right cap shows the trailing part of its texture.
            batch.draw(fillRightTexture.getTexture(), insideLeft + progressWidth - rightWidth, insideBottom, rightWidth, insideHeight, texX + texWidth - (int) (texWidth * (rightWidth / BaseScreen.getScaledWidth(insideHeight, fillRightTexture))), texY, (int) (texWidth * (rightWidth / BaseScreen.getScaledWidth(insideHeight, fillRightTexture))), texHeight, false, false);

            //Draw middle of the progress bar, starting after the full (unclamped) width of the left piece.
            remainingProgress = remainingProgress - rightWidth;
            // remainingProgress is positive only when progressWidth exceeds both full cap widths,
            // so neither cap was clamped and the middle fits exactly between them.
            if (remainingProgress > 0)
            {
                batch.draw(fillMiddleTexture, insideLeft + BaseScreen.getScaledWidth(insideHeight, fillLeftTexture), insideBottom, remainingProgress, insideHeight);
            }
        }
    }

    @Override
    public void paintBackground(ScribbleSpriteBatch batch)
    {
        paintBackground(batch, getScreenLeft(), getScreenBottom(), getWidth(), getHeight());
    }

    public void paintBackground(ScribbleSpriteBatch batch, float left, float bottom, float width, float height)
    {
        // The track ignores the margins. Caps are sized by BaseScreen.getScaledWidth at the full
        // height, and the middle stretches over whatever lies between them.
        if (orientation == Orientation.HORIZONTAL)
        {
            float leftWidth = BaseScreen.getScaledWidth(height, leftTexture);
            float rightWidth = BaseScreen.getScaledWidth(height, rightTexture);
            batch.draw(leftTexture, left, bottom, leftWidth, height);
            batch.draw(rightTexture, left + width - rightWidth, bottom, rightWidth, height);
            batch.draw(middleTexture, left + leftWidth, bottom, width - (leftWidth + rightWidth), height);
        }
        else
        {
            // For vertical bars the cap lengths are scaled against the width and drawn rotated 90
            // degrees from the right edge, as the fill is in paintVertical.
            float leftHeight = BaseScreen.getScaledWidth(width, leftTexture);
            float rightHeight = BaseScreen.getScaledWidth(width, rightTexture);

            batch.draw(leftTexture, left + width, bottom, 0, 0, leftHeight, width, 1, 1, 90);
            batch.draw(rightTexture, left + width, bottom + height - rightHeight, 0, 0, rightHeight, width, 1, 1, 90);
            batch.draw(middleTexture, left + width, bottom + leftHeight, 0, 0, height - (leftHeight + rightHeight), width, 1, 1, 90);
        }
    }

    public void paint(ScribbleSpriteBatch batch, float left, float bottom, float width, float height)
    {
        if (orientation == Orientation.HORIZONTAL)
        {
            paintHorizontal(batch, left, bottom, width, height);
        }
        else paintVertical(batch, left, bottom, width, height);
    }

    @Override
    public DynamicTextureRegion getGlow(ScribbleSpriteBatch originalBatch)
    {
        // The glow is cached per control in the "game" texture cache and is rebuilt only when
        // absent or disposed.
        DynamicTextureRegion glowTexture = GlCache.getTextureCache("game").getRegion(this);

        if (glowTexture == null || glowTexture.isDisposed())
        {
            GlowCreator glow = GlowCreator.get();
            // The area is sized from the control's current width and height; the background is
            // drawn there instead of at the control's screen position.
            Rectangle area = glow.getDrawLocation(getWidth(), getHeight());

            ScribbleSpriteBatch batch = glow.beginFrameBuffer(originalBatch);
            // Clears the shader so the glow batch draws the track with its default shader.
            batch.setShader(null);

            //Draw background.
            paintBackground(batch, area.x, area.y, area.width, area.height);

            // Only the background is drawn into the glow, so it does not depend on progress and
            // can be cached while progress changes.
            glowTexture = glow.createGlowRegionAndEndDrawing(this, "game", 3, 0.6f, 3);
        }

        return glowTexture;
    }
}
