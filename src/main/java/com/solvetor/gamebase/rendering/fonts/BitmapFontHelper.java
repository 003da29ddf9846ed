package com.solvetor.gamebase.rendering.fonts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.badlogic.gdx.utils.ObjectFloatMap;
import com.solvetor.gamebase.rendering.colour.ColourUtils;
import com.solvetor.gamebase.screens.BaseScreen;

/**
 * Base font helper. drawText throws and getShader returns null unless a subclass overrides them.
 */
public class BitmapFontHelper {
    protected Color dropShadowColour = new Color(Color.BLACK);
    protected GlyphLayout glyphLayout = new GlyphLayout();

    @SuppressWarnings("WeakerAccess")
    public BitmapFont font;

    public float currentSize;
    public float dropShadowXOffset;
    public float dropShadowYOffset;

    /**
     * The height of the font at scale 1.
     */
    public float fontHeight;

    private float originalLineHeight;

    protected BitmapFont.BitmapFontData fontData;
    Color originalColour = new Color();
    Color greyColour = new Color();
    /**
     * Line height of each font at scale 1, recorded the first time the font is passed to setFont.
     */
    private final ObjectFloatMap<BitmapFont> originalFontHeights = new ObjectFloatMap<>();

    public float getOriginalFontHeight() {
        return getOriginalFontHeight(font);
    }

    public float getOriginalFontHeight(BitmapFont font) {
        // Returns 0 for a font never passed to setFont.
        return originalFontHeights.get(font, 0f);
    }

    public void setFont(BitmapFont font) {
        this.font = font;
        fontData = font.getData();

        // Record the original font height the first time this font is seen.
        if (!originalFontHeights.containsKey(font)) {
            // Scale is reset to 1 so the recorded height is unscaled; later calls reuse the cache
            // and leave the scale alone.
            fontData.setScale(1f);
            originalFontHeights.put(font, Math.abs(fontData.lineHeight));
            fontHeight = fontData.lineHeight;
        } else {
            fontHeight = originalFontHeights.get(font, 0f);
        }
    }

    /**
     * This is necessary to set the Bitmap font to draw with. Any settings should be set before this.
     */
    public BitmapFontHelper setSettings(Settings settings) {
        setPadding(10);

        // The font must be set first; setColour needs font and setSize needs fontHeight.
        setFont(settings.font);
        setColour(settings.colour);
        setDropShadowColour(settings.dropShadowColour);
        dropShadowXOffset = settings.dropShadowXOffset;
        dropShadowYOffset = settings.dropShadowYOffset;
        currentSize = settings.size;
        setSize(settings.size);
        return this;
    }


    protected void preDrawSetup(SpriteBatch batch) {
        // Saved before the shader switch so subclasses can read the colour the caller set.
        originalColour.set(font.getColor());
        // Set the font shader here.
        batch.setShader(getShader());
    }

    private void setPadding(int padding) {
    }

    public void setColour(Color colour) {
        font.setColor(colour);
    }

    /**
     * Get the bounds of a single line of text.
     *
     * @param text The text you want to get the bounds for.
     * @return The bounds
     */
    public GlyphLayout getBounds(String text) {
        // glyphLayout is shared by every bounds and draw call, so a returned layout is overwritten
        // by the next call.
        glyphLayout.setText(font, text);
        return glyphLayout;
    }

    /**
     * Scales the font relative to the screen's short edge.
     *
     * @param size The size to set the font scale to.
     */
    public void setSize(float size) {
        // For example, size 0.1, short edge 720 and fontHeight 36 give scale 2, a 72-unit line
        // height, which is 10% of the short edge.
        float scale = size * BaseScreen.getShortEdge() / fontHeight;
        fontData.setScale(scale);
    }

    public void setColour(float r, float g, float b, float a) {
        font.setColor(r, g, b, a);
    }

    public Color getDropShadow() {
        return dropShadowColour;
    }

    public void setDropShadowColour(Color colour) {
        dropShadowColour.set(colour);
    }

    public void setDropShadowColour(float r, float g, float b, float a) {
        dropShadowColour.set(r, g, b, a);
    }

    /**
     * Return the bounds of some wrapped text for a given wrap width.
     *
     * @param text      The text to wrap.
     * @param wrapWidth The width to wrap at.
     * @return The bounds of the text
     */
    public GlyphLayout getWrappedBounds(String text, float wrapWidth) {
        glyphLayout.setText(font, text, Color.WHITE, wrapWidth, Align.left, true);
        return glyphLayout;
    }

    /**
     * Return the bounds of some multi lined text.
     *
     * @param text The text to measure.
     * @return The bounds of the multi line text.
     */
    public GlyphLayout getMultiLineBounds(String text) {
        // Width 0 with wrap off means lines break only at newlines.
        glyphLayout.setText(font, text, Color.WHITE, 0, Align.left, false);
        return glyphLayout;
    }

    /**
     * Scales this font to fit the maxWidth if needed.
     */
    public GlyphLayout setMaxTextWidth(String text, float maxWidth) {
        GlyphLayout bounds = getMultiLineBounds(text);

        if (bounds.width > maxWidth) {
            // Only the X scale shrinks, so text gets narrower but not shorter. Width 200 against
            // max 150 at scaleX 2 gives scaleX 1.5; the text is then measured again.
            fontData.setScale(font.getScaleX() * (maxWidth / bounds.width), font.getScaleY());
            bounds = getMultiLineBounds(text);
        }

        return bounds;
    }

    public void makeGrayscale() {
        // The font colour is greyed through a copy, the drop shadow in place. Both stay grey until
        // new colours are set.
        greyColour.set(font.getColor());
        ColourUtils.setGrayScale(greyColour);
        ColourUtils.setGrayScale(dropShadowColour);
        setColour(greyColour);
    }

    /**
     * Multiply the font scale.
     */
    public void multiplyScale(float scale) {
        // The single-argument setScale sets X and Y together, so a separate Y scale is lost. With
        // scaleX 2, scaleY 3 and factor 0.5, both become 1.
        font.getData().setScale(font.getScaleX() * scale);
    }

    public void multiplyYScale(float scale) {
        // BitmapFontData.setScale rejects a zero scale, so zero is ignored.
        if (scale == 0) return;
        font.getData().setScale(font.getScaleX(), font.getScaleY() * scale);
    }

    public void multiplyXScale(float scale) {
        if (scale == 0) return;
        font.getData().setScale(font.getScaleX() * scale, font.getScaleY());
    }

    /**
     * If there are multiple fonts with different line heights we need to save it and restore it at the end.
     */
    public void saveLineHeight() {
        // Stored unscaled (line height over scaleY); setLineHeight multiplies it by the current
        // scale again. Must run before restoreLineHeight or setLineHeight, otherwise the saved
        // value is 0.
        this.originalLineHeight = font.getData().lineHeight / font.getScaleY();
    }

    public void restoreLineHeight() {
        font.getData().setLineHeight(originalLineHeight);
    }

    public void setLineHeight(float lineHeight) {
        // The argument is a multiplier of the saved height. A saved 40 with 1.5 gives 60 before
        // scaling.
        font.getData().setLineHeight(originalLineHeight * lineHeight);
    }

    public GlyphLayout drawText(SpriteBatch batch, CharSequence text, float x, float y, boolean doDraw) {
        // Left aligned within the screen's long edge, no wrapping.
        return drawText(batch, text, x, y, BaseScreen.getLongEdge(), Align.left, false, doDraw);
    }

    public GlyphLayout drawText(SpriteBatch batch, CharSequence text, float x, float y) {
        return drawText(batch, text, x, y, BaseScreen.getLongEdge(), Align.left, false, true);
    }

    public GlyphLayout drawWrapped(SpriteBatch batch, CharSequence text, float x, float y, float width, int align) {
        return drawText(batch, text, x, y, width, align, true, true);
    }

    public GlyphLayout drawWrapped(SpriteBatch batch, CharSequence text, float x, float y, float width, int align, boolean doDraw) {
        return drawText(batch, text, x, y, width, align, true, doDraw);
    }

    public GlyphLayout drawMultiLine(SpriteBatch batch, CharSequence text, float x, float y, float alignWidth, int align) {
        return drawText(batch, text, x, y, alignWidth, align, false, true);
    }

    public GlyphLayout drawMultiLine(SpriteBatch batch, CharSequence text, float x, float y, float alignWidth, int align, boolean doDraw) {
        return drawText(batch, text, x, y, alignWidth, align, false, doDraw);
    }

    /**
     * The central method for all other drawText methods. Subclasses implement the drawing.
     *
     * @param batch       The batch to draw with
     * @param textToDraw  The text to draw
     * @param x           The x
     * @param y           The y
     * @param alignWidth  The width to align or wrap within
     * @param align       The align settings
     * @param wrap        If true wrap the text
     * @param doDraw      If false only the bounds are calculated
     * @return The bounds of the text
     */
    public GlyphLayout drawText(SpriteBatch batch, CharSequence textToDraw, float x, float y, float alignWidth, int align, boolean wrap, boolean doDraw) {
        throw new GdxRuntimeException("Not Implemented");
    }

    public ShaderProgram getShader() {
        // A null shader makes SpriteBatch use its default shader.
        return null;
    }

    /**
     * Font settings collated into a class so that they can be easily changed, e.g. when the font needs to change but the
     * rest stays the same.
     */
    public static class Settings {
        /**
         * A fraction of the screen's short edge: 0.1 is 10%.
         */
        public float size = 0.1f;
        protected Color colour = new Color(Color.WHITE);
        protected Color dropShadowColour = new Color(Color.CLEAR);
        protected BitmapFont font;
        public float dropShadowXOffset;
        public float dropShadowYOffset;
        protected BitmapFontHelper drawer;

        public BitmapFontHelper getDrawer() {
            return drawer;
        }

        public float getSize() {
            return size;
        }

        public BitmapFont getFont() {
            return font;
        }

        public Color getColour() {
            return colour;
        }

        public BitmapFontHelper set() {
            // drawer must be assigned before this is called.
            return drawer.setSettings(this);
        }
    }
}
