/*
 * Draws a control with an optional background texture and three text lines: title, value and info.
 * The texture and title are drawn in paintBackground, while value and info are drawn in paintText.
 * Each text line goes through paintTextLine, which places it using fractions of the control's
 * size. When an InfoDisplayData source is given, update polls it for a new value each frame.
 * setValue reports whether the text actually changed, and update passes that result back to its
 * caller.
 */
package com.solvetor.gamebase.controls.ingame;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.background.BackgroundControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.utils.string.StringUtils;

/**
 * Useful for displaying information ingame, ie the time left for level
 */
public class InfoDisplay extends BackgroundControl implements TextPainter {
    protected final StrokeFontHelper.Settings titleFontSettings;
    protected final StrokeFontHelper.Settings valueFontSettings;
    protected final StrokeFontHelper.Settings infoFontSettings;
    /**
     * The x offset scales the space left beside the text (control width minus text width), so 0
     * puts the text against the left edge and 1 puts it against the right edge.
     */
    private float valueXOffset = 0.5f; //0.5 would be centered
    /**
     * The y offset scales the space left above the text, so the drawing y runs from the bottom
     * plus the text height (at 0) up to the control's top (at 1).
     */
    private float valueYOffset = 0.5f; //0.5 would be centered
    /**
     * Multiplied by getWidth() to give the width limit handed to the font helper when laying out
     * the text.
     */
    private float valueMaxWidth = 1; //1 would be text can take up 100% of width, range between 0 -> 1
    private float infoXOffset = 0.5f; //0.5 would be centered
    private float infoYOffset = 0.5f; //0.5 would be centered
    private float infoMaxWidth = 1; //1 would be text can take up 100% of width, range between 0 -> 1
    private float titleXOffset = 0.5f; //0.5 would be centered
    private float titleYOffset = 0.5f; //0.5 would be centered
    private float titleMaxWidth = 1; //1 would be text can take up 100% of width, range between 0 -> 1
    /**
     * Passed as the last argument of drawText; painting reads it through the getter so subclasses
     * can override it, as IntInfoDisplay does.
     */
    private boolean useTextureCacheForValue = true;
    private boolean useTextureCacheForInfo = true;
    private String value;
    private String info;
    private String title;
    /**
     * Null when the title-based constructor is used, which turns off polling in update.
     */
    private InfoDisplayData infoDisplayData;
    private final TextureRegion texture; //background that is drawn behind the value text

    /**
     * Offsets and max widths are stored as given, with no range check. The control is sized from
     * the background only when a texture is passed.
     */
    public InfoDisplay(Container container, TextureRegion backgroundTexture, String title, StrokeFontHelper.Settings titleFontSettings, float titleXOffset, float titleYOffset, float titleMaxWidth, StrokeFontHelper.Settings valueFontSettings, float valueXOffset, float valueYOffset, float valueMaxWidth, StrokeFontHelper.Settings infoFontSettings, float infoXOffset, float infoYOffset, float infoMaxWidth) {
        super(container);
        this.title = title;
        this.texture = backgroundTexture;
        this.titleFontSettings = titleFontSettings;
        this.titleXOffset = titleXOffset;
        this.titleYOffset = titleYOffset;
        this.titleMaxWidth = titleMaxWidth;
        this.valueFontSettings = valueFontSettings;
        this.valueXOffset = valueXOffset;
        this.valueYOffset = valueYOffset;
        this.valueMaxWidth = valueMaxWidth;
        this.infoFontSettings = infoFontSettings;
        this.infoXOffset = infoXOffset;
        this.infoYOffset = infoYOffset;
        this.infoMaxWidth = infoMaxWidth;

        if (backgroundTexture != null) setSizeFromTexture(backgroundTexture);
    }

    /**
     * The title is read from infoDisplayData once, here, so later title changes in the source are
     * not picked up. Only the value is polled afterwards, and a null infoDisplayData fails on the
     * getDisplayTitle call.
     */
    public InfoDisplay(Container container, TextureRegion infoDisplayTexture, StrokeFontHelper.Settings titleFontSettings, float titleXOffset, float titleYOffset, float titleMaxWidth, StrokeFontHelper.Settings valueFontSettings, float valueXOffset, float valueYOffset, float valueMaxWidth, StrokeFontHelper.Settings infoFontSettings, float infoXOffset, float infoYOffset, float infoMaxWidth, InfoDisplayData infoDisplayData) {
        this(container, infoDisplayTexture, infoDisplayData.getDisplayTitle(), titleFontSettings, titleXOffset, titleYOffset, titleMaxWidth, valueFontSettings, valueXOffset, valueYOffset, valueMaxWidth, infoFontSettings, infoXOffset, infoYOffset, infoMaxWidth);

        this.infoDisplayData = infoDisplayData;
    }

    public boolean useTextureCacheForValue() {
        return useTextureCacheForValue;
    }

    public void setUseTextureCacheForValue(boolean useTextureCacheForValue) {
        this.useTextureCacheForValue = useTextureCacheForValue;
    }

    public boolean useTextureCacheForInfo() {
        return useTextureCacheForInfo;
    }

    public void setUseTextureCacheForInfo(boolean useTextureCacheForInfo) {
        this.useTextureCacheForInfo = useTextureCacheForInfo;
    }

    /**
     * Re-applies the texture size, for example after the control was resized. It does nothing when
     * there is no background texture.
     */
    public void setSizeFromTexture() {
        if (texture != null) setSizeFromTexture(texture);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public StrokeFontHelper.Settings getInfoFontSettings() {
        return infoFontSettings;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public float getInfoXOffset() {
        return infoXOffset;
    }

    public void setInfoXOffset(float infoXOffset) {
        this.infoXOffset = infoXOffset;
    }

    public float getInfoYOffset() {
        return infoYOffset;
    }

    public void setInfoYOffset(float infoYOffset) {
        this.infoYOffset = infoYOffset;
    }

    public float getInfoMaxWidth() {
        return infoMaxWidth;
    }

    public void setInfoMaxWidth(float infoMaxWidth) {
        this.infoMaxWidth = infoMaxWidth;
    }

    @Override
    public boolean update(float delta) {
        // Becomes true when the polled value differs from the current one.
        boolean updated = false;

        //check to see if we need to update the display value
        if (infoDisplayData != null) {
            String newValue = infoDisplayData.getDisplayValue();

            // A null value from the source keeps the last value on screen instead of clearing it.
            if (newValue != null) {
                updated = setValue(newValue);
            }
        }

        // The base update always runs, and the or-assignment keeps a value change reported even
        // when the base class reports nothing.
        updated |= super.update(delta);

        return updated;
    }

    /**
     * Left empty because all drawing happens in paintBackground and paintText.
     */
    @Override
    public void paint(ScribbleSpriteBatch batch, float delta) {

    }

    @Override
    public void preparePaintBackground() {

    }

    public float getValueXOffset() {
        return valueXOffset;
    }

    public float getValueYOffset() {
        return valueYOffset;
    }

    public float getValueMaxWidth() {
        return valueMaxWidth;
    }

    public float getTitleXOffset() {
        return titleXOffset;
    }

    public void setTitleXOffset(float titleXOffset) {
        this.titleXOffset = titleXOffset;
    }

    public float getTitleYOffset() {
        return titleYOffset;
    }

    public void setTitleYOffset(float titleYOffset) {
        this.titleYOffset = titleYOffset;
    }

    public float getTitleMaxWidth() {
        return titleMaxWidth;
    }

    public void setTitleMaxWidth(float titleMaxWidth) {
        this.titleMaxWidth = titleMaxWidth;
    }

    @Override
    public void paintBackground(ScribbleSpriteBatch batch) {
        // Clears any shader left on the batch, so that the texture and title are drawn with the
        // batch's default shader.
        batch.setShader(null);

        //check to see if there is a background texture
        if (texture != null) {
            // The texture is stretched to the control's full width and height.
            batch.draw(texture, getScreenLeft(), getScreenBottom(), getWidth(), getHeight());
        }

        //paint the title text
        paintTitleText(batch);
    }

    /**
     * The title is always drawn without the texture cache.
     */
    private void paintTitleText(ScribbleSpriteBatch batch) {
        paintTextLine(batch, titleFontSettings, title, getTitleXOffset(), getTitleYOffset(), getTitleMaxWidth(), false);
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float delta) {
        // The value is drawn before the info, so the info lands on top wherever the two overlap.
        paintValue(batch);
        paintInfo(batch);
    }

    protected void paintInfo(ScribbleSpriteBatch batch) {
        if (StringUtils.isNullOrEmpty(info)) return;

        paintTextLine(batch, infoFontSettings, info, getInfoXOffset(), getInfoYOffset(), getInfoMaxWidth(), useTextureCacheForInfo());
    }

    protected void paintValue(ScribbleSpriteBatch batch) {
        if (StringUtils.isNullOrEmpty(value)) return;

        paintTextLine(batch, valueFontSettings, value, getValueXOffset(), getValueYOffset(), getValueMaxWidth(), useTextureCacheForValue());
    }

    /**
     * Example: with a control 200 by 100, maxWidth 0.5 gives a limit of 100. If the layout comes
     * back 80 wide and 20 high, offsets of 0.5 give x = left + (200 - 80) * 0.5 = left + 60 and y
     * = bottom + 20 + (100 - 20) * 0.5 = bottom + 60. The measured layout width is then passed on
     * to drawText.
     */
    private void paintTextLine(ScribbleSpriteBatch batch, StrokeFontHelper.Settings fontSettings, String text, float xOffset, float yOffset, float maxWidth, boolean useTextureCache) {
        // A null or empty text, such as a title that was never set, draws nothing.
        if (StringUtils.isNullOrEmpty(text)) return;

        // Applies the settings and returns the helper used to measure and draw the text.
        StrokeFontHelper helper = fontSettings.set();
        GlyphLayout layout = helper.setMaxTextWidth(text, getWidth() * maxWidth);
        float x = getScreenLeft();
        float y = getScreenBottom() + layout.height;
        x += (getWidth() - layout.width) * xOffset;
        y += (getHeight() - layout.height) * yOffset;
        helper.drawText(batch, text, x, y, layout.width, Align.left, false, useTextureCache);
    }

    public boolean setValue(String value) {
        // Returns false and leaves the field untouched when the text is unchanged, so update only
        // reports real changes.
        if (StringUtils.stringsEqual(value, this.value)) return false;

        this.value = value;

        return true;
    }
}
