/*
 * Draws a texture region at the control's screen position, rotated and scaled about a pivot that
 * defaults to its centre. A custom shader, a non-default blend function or a tint can be applied;
 * paint sets each one before the draw and restores it afterwards. The constructor sizes the image
 * from the texture, and when fixedRatio is set, changing one dimension recomputes the other from
 * the texture's aspect ratio. Subclasses can override the origin, scale and rotation hooks, and
 * setReversed swaps in a horizontally flipped copy of the region.
 */
package com.solvetor.gamebase.controls.visual;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.gamebase.screens.BaseScreen;

public class Image extends BaseControl {
    private boolean reversed;
    private int rotation;
    public ShaderProgram shader = null;
    /**
     * Only a value other than PREMULTIPLIED_ALPHA makes paint push and later pop a blend function.
     */
    public BlendingStack.BlendType blendingIndex = BlendingStack.BlendType.PREMULTIPLIED_ALPHA;
    /**
     * paint compares this by reference with Color.WHITE, so only a different Color object triggers
     * tinting and the reset to white.
     */
    public Color color = Color.WHITE;
    public boolean fixedRatio = false;

    public TextureRegion texture;

    public Image(Container parent, TextureRegion texture, float width) {
        super(parent);
        setReceivesInput(ReceivesInput.NEVER);
        setTexture(texture, width);
    }

    public Image(Container parent, TextureRegion texture, float width, float height) {
        this(parent, texture, width);
        setHeight(height);
    }

    public Image(Container parent, TextureRegion texture) {
        // The width comes from the texture's pixel width converted to a screen size.
        this(parent, texture, BaseScreen.getPixelSizeFromTextureSize(texture.getRegionWidth()));
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float deltaTime) {
        // orig stays null when no shader is set, so the restore step after the draw is skipped.
        ShaderProgram orig = null;
        if (shader != null) {
            orig = batch.getShader();
            batch.setShader(shader);
        }

        if (blendingIndex != BlendingStack.BlendType.PREMULTIPLIED_ALPHA)
            batch.getBlendingStack().pushBlendFunction(blendingIndex);

        if (color != Color.WHITE)
            batch.setColor(color);

        // The origin is the size times the origin hooks, so with the default 0.5 a 100x40 image
        // rotates and scales about (50, 20).
        batch.draw(texture, getScreenLeft(), getScreenBottom(),
                getWidth() * getXOrigin(), getHeight() * getYOrigin(),
                getWidth(), getHeight(),
                getXScale(), getYScale(),
                getRotation());

        if (orig != null)
            batch.setShader(orig);

        if (blendingIndex != BlendingStack.BlendType.PREMULTIPLIED_ALPHA)
            batch.getBlendingStack().popBlendFunction();

        if (color != Color.WHITE)
            batch.setColor(Color.WHITE);
    }

    @Override
    public void setWidth(float width) {
        super.setWidth(width);
        // Calling super.setHeight keeps the overridden setHeight from calling setWidth again;
        // otherwise with fixedRatio the two overrides would call each other without end.
        if (fixedRatio)
            super.setHeight(BaseScreen.getScaledHeight(width, texture));
    }

    @Override
    public void setHeight(float height) {
        super.setHeight(height);
        if (fixedRatio)
            super.setWidth(BaseScreen.getScaledWidth(height, texture));
    }

    protected float getXOrigin() {
        return 0.5f;
    }

    protected float getXScale() {
        return 1f;
    }

    protected float getYOrigin() {
        return 0.5f;
    }

    protected float getYScale() {
        return 1f;
    }

    protected float getRotation() {
        return rotation;
    }

    public void setRotation(int rotation) {
        this.rotation = rotation;
    }

    public void setTexture(TextureRegion texture, float width) {
        this.texture = texture;
        setWidth(width, texture, true);
    }

    public void setReversed(boolean reversed) {
        // The flip happens only when the state changes, so repeating the same value does not flip
        // back; each flip works on a new copy of the region.
        if (this.reversed != reversed)
            texture = flipOnX(texture);
        this.reversed = reversed;
    }

    private TextureRegion flipOnX(TextureRegion input) {
        TextureRegion t = new TextureRegion(input);
        t.flip(true, false);
        return t;
    }

    public void setWidth(float value, boolean alsoSetHeight) {
        setWidth(value, texture, alsoSetHeight);
    }

    public void setHeight(int value, boolean alsoSetWidth) {
        setHeight(value, texture, alsoSetWidth);
    }
}
