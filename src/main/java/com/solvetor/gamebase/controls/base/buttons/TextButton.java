/*
 * A Button that lays out and draws a text label over its image. With no image, the constructor
 * sizes the button from the text bounds plus padding. paintText calls getText, then setUpText to
 * work out font size and position from the current shrunken bounds, and draws through
 * StrokeFontHelper with a key that is kept until the text changes. Subclasses change the text and
 * width limit by overriding getText and getMaxTextWidthScale.
 */
package com.solvetor.gamebase.controls.base.buttons;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.GdxRuntimeException;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.LayoutConstants;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.BitmapFontHelper;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.string.StringUtils;

public class TextButton extends Button implements TextPainter {

	public float fontScaleX = 1;
	public float fontScaleY = 1;
	public float maxTextWidth = 0.85f;
	public float textXOrigin = 0.5f;
	public float textYOrigin = 0.55f;
	public float textXOffset = 0f;
	public boolean useTextureCache = true;
	public int textAlignment = Align.left;

	protected StrokeFontHelper.Settings fontSettings;

	protected float textX;
	protected float textY;
	protected float textWidth;
	protected float textHeight;
	protected String text;
	private Object key;
	private String oldText;
	private float textScale = 1f;

	public TextButton(Container container, StrokeFontHelper.Settings fontSettings, TextureRegion buttonImage, String text, float size) {
		super(container, buttonImage, size);
		this.fontSettings = fontSettings;
		// Outside release builds, null text fails here.
		if (!CommonSettings.isRelease() && text == null)
			throw new GdxRuntimeException("Use button rather than TextButton if text is null");
		this.text = text;
		this.buttonImage = buttonImage;

		if (this.buttonImage == null) {

			BitmapFontHelper drawer = fontSettings.getDrawer();
			drawer.setSize(getFontSize(size));

			GlyphLayout bounds = drawer.getBounds(text);
			// Padding equal to the text height times the constant is added to both width and
			// height.
			setWidth(bounds.width + bounds.height * LayoutConstants.INV_GOLDEN_RATIO);
			setHeight(bounds.height + bounds.height * LayoutConstants.INV_GOLDEN_RATIO);
		}
	}

	public float getTextX() {
		return textX;
	}

	public float getTextY() {
		return textY;
	}

	public float getTextWidth() {
		return textWidth;
	}

	public float getTextHeight() {
		return textHeight;
	}

	protected float getFontSize(float size) {
		// Font size is 0.12 at size 0.4 and grows linearly: size 0.8 with downScale 0.85 gives
		// 0.12 * 0.85 * 2 = 0.204, so text shrinks while pressed.
		return 0.12f * textScale * downScale * (size / 0.4f);
	}

	@Override
	public void setSize(float size) {
		// Unlike Button.setSize, the size always goes through BaseScreen.getSize.
		setWidth(BaseScreen.getSize(size), buttonImage, true);
	}

	public void setTextScale(float textScale) {
		this.textScale = textScale;
	}

	@Override
	public void paintText(ScribbleSpriteBatch batch, float parentAlpha) {
		String t = getText();
		if (t != null) {
			StrokeFontHelper helper = fontSettings.set();
			if (!enabled && !maintainColour) {
				helper.makeGrayscale();
			}

			setUpText();
			// While pressed, both the font colour and the batch tint are dimmed by downScale to
			// match the darkened image.
			if (downScale < 1f) {
				Color colour = helper.font.getColor();
				helper.font.setColor(colour.r * downScale, colour.g * downScale, colour.b * downScale, colour.a);
				batch.setColor(downScale, downScale, downScale, 1f);
			}

			// The helper key is recomputed only when the text differs from the last text drawn.
			if (!t.equals(oldText)) {
				key = helper.getKey(t);
				oldText = t;
			}

			helper.drawTextWithKey(batch, key, t, textX, textY, getTextWidth(), textAlignment, false, useTextureCache);
			batch.setColor(Color.WHITE);
		}
	}

	protected void setUpText() {
		StrokeFontHelper drawer = fontSettings.getDrawer();
		drawer.setSize(getFontSize(size));

		// Applies the per-button font scale and the pulse scale on top of the scale setSize gave.
		drawer.font.getData().setScale(drawer.font.getScaleX() * fontScaleX * xScale, drawer.font.getScaleY() * fontScaleY * yScale);

		// Recomputed on every layout: 85% of the shrunken width minus the offset share, then
		// scaled; width 200 with offset 0.1 gives 170 - 20 = 150.
		maxTextWidth = getDownscaleWidth() * 0.85f - getDownscaleWidth() * textXOffset;
		maxTextWidth *= getMaxTextWidthScale();
		GlyphLayout bounds = drawer.setMaxTextWidth(getText(), maxTextWidth);

		textX = getDownscaleLeft() + (getDownscaleWidth() - bounds.width) * textXOrigin + getDownscaleWidth() * textXOffset * 0.5f;
		// The y value includes the text height as well as the gap: with textYOrigin 0.55, 55% of
		// the spare height goes below the text.
		textY = getDownscaleBottom() + bounds.height + (getDownscaleHeight() - bounds.height) * textYOrigin;

		textWidth = bounds.width;
		textHeight = bounds.height;
	}

	protected float getMaxTextWidthScale() {
		return 1f;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		// The text is only assigned when it differs from the current text.
		if (!StringUtils.stringsEqual(this.text, text)) {
			this.text = text;
		}
	}

	public BitmapFontHelper.Settings getFontSettings() {
		return fontSettings;
	}

	public void setFontSettings(StrokeFontHelper.Settings fontSettings) {
		this.fontSettings = fontSettings;
	}

}
