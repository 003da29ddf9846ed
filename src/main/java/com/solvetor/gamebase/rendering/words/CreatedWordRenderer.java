/*
 * Draws a CreatedWord through a StrokeFontHelper. A word without blanks is drawn directly. A word
 * with blanks is rendered once into the helper's texture cache: first its blank letters dimmed,
 * then its typed letters at full strength, each with stroke, drop shadow and fill layers. The
 * cached region is then drawn to the caller's batch. drawAllTextLayers and drawText share
 * glyphLayout, which draw must fill first.
 */
package com.solvetor.gamebase.rendering.words;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.FloatArray;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureCache;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.screens.BaseScreen;

public class CreatedWordRenderer {
    private final Color textColour = new Color();
    private final Color drawColour = new Color();

    private final GlyphLayout totalTextBounds = new GlyphLayout();
    private final Color originalColour = new Color();
    private final GlyphLayout glyphLayout = new GlyphLayout();

    /**
     * Zero means no width limit. Once setMaxTextWidth stores a positive value, every later draw
     * applies it.
     */
    private float maxTextWidth = 0f;

    public CreatedWordRenderer(final Color colour) {
        textColour.set(colour);
    }

    public GlyphLayout setMaxTextWidth(String text, final float width, final StrokeFontHelper.Settings settings) {
        maxTextWidth = width;
        return settings.set().setMaxTextWidth(text, width);
    }

    /**
     * The batch must already be begun. On a cache miss it is ended and begun again around the
     * framebuffer rendering.
     */
    public GlyphLayout draw(final ScribbleSpriteBatch batch, final CreatedWord word, final StrokeFontHelper.Settings settings, final float x, final float y) {
        StrokeFontHelper helper = settings.set();
        if (maxTextWidth > 0) {
            helper.setMaxTextWidth(word.getWordWithoutBlanks(), maxTextWidth);
        }

        DynamicTextureCache textureCache = helper.getTextureCache();

        if (!word.containsBlanks()) {
            return helper.drawText(batch, word.getWordWithoutBlanks(), x, y);
        }

        // drawText reads per-glyph advances from this layout, so it must be set before the layer
        // passes run.
        glyphLayout.setText(helper.font, word.getWordWithoutBlanks());

        final float textHeight = helper.getTextRect(glyphLayout).height;

        // Regions are looked up by the word object, so a word is rendered into the framebuffer
        // only when no region exists yet.
        DynamicTextureRegion region = textureCache.getRegion(word);

        if (region == null) {
            BitmapFont.BitmapFontData fontData = helper.font.getData();
            Rectangle bounds = textureCache.getDrawLocation(glyphLayout.width, textHeight, fontData.padLeft, fontData.padTop, fontData.padBottom, fontData.padRight);
            // BitmapFont draws downward from y. Adding the height and bottom padding places the
            // glyphs inside the reserved rectangle.
            final float textY = bounds.y + textHeight + fontData.padBottom;
            final float textX = bounds.x + fontData.padLeft;

            // Only one batch may be active, and the framebuffer batch is about to begin.
            batch.end();

            ScribbleSpriteBatch fboBatch = textureCache.beginFrameBuffer();
            helper.preDrawSetup(fboBatch);
            // Premultiplied-alpha blending matches drawText, which scales RGB by alpha as well as
            // alpha itself.
            fboBatch.setBlendFunction(GL20.GL_ONE, GL20.GL_ONE_MINUS_SRC_ALPHA);

            // The blank-letter pass runs first, so typed letters are drawn over it.
            drawAllTextLayers(fboBatch, word, true, helper, textX, textY);
            drawAllTextLayers(fboBatch, word, false, helper, textX, textY);

            // Leaves the font in the plain text colour after the layer passes have changed it.
            drawColour.set(textColour);
            helper.font.setColor(drawColour);

            textureCache.endFrameBuffer();

            region = textureCache.createRegion(word, bounds.x, bounds.y, glyphLayout.width, textHeight, fontData.padLeft, fontData.padTop, fontData.padBottom, fontData.padRight);

            batch.begin();
        }

        helper.drawFromCache(batch, x, y, glyphLayout.width, textHeight, BaseScreen.getScreenWidth(), 8, region);

        return glyphLayout;
    }

    /**
     * For the given pass, draws the stroke colour with u_boldness set to strokeSize twice: once
     * offset by the drop-shadow factors times cap height, and once in place. It then draws the
     * fill with boldness 0. Each flush comes before a uniform change, so glyphs already queued
     * render with the value they were queued under. The blank pass uses alpha 0.325 for stroke and
     * 0.55 for fill; the typed pass uses 1.
     */
    private void drawAllTextLayers(final ScribbleSpriteBatch fboBatch, CreatedWord word, final boolean shadowPass, final StrokeFontHelper helper, final float x, final float y) {
        float textX = x;
        fboBatch.flush();
        GlCache.getShaders().getDistanceField().setUniformf("u_boldness", helper.strokeSize);
        helper.font.setColor(helper.strokeColour);
        drawText(fboBatch, word, shadowPass, helper, textX + (helper.font.getCapHeight() * helper.dropShadowXOffset), y + (helper.font.getCapHeight() * helper.dropShadowYOffset), shadowPass ? 0.325f : 1f);
        drawText(fboBatch, word, shadowPass, helper, textX, y, shadowPass ? 0.325f : 1f);
        fboBatch.flush();
        GlCache.getShaders().getDistanceField().setUniformf("u_boldness", 0f);
        helper.font.setColor(textColour);
        drawText(fboBatch, word, shadowPass, helper, textX, y, shadowPass ? 0.55f : 1f);
    }

    /**
     * Draws one glyph at a time so that each letter can be kept or skipped. A position is a blank
     * where the two word forms differ. The shadow pass draws only blanks, and the other pass draws
     * only typed letters. Only the first run of glyphLayout supplies advances.
     */
    private void drawText(final SpriteBatch batch, CreatedWord word, final boolean shadowPass, final StrokeFontHelper helper, float x, final float y, final float alpha) {
        totalTextBounds.width = 0;
        totalTextBounds.height = 0;

        float advance;
        FloatArray xAdvances = glyphLayout.runs.get(0).xAdvances;
        for (int i = 0; i < word.getWordWithBlanks().length(); ) {
            final boolean isLetterNotBeingTyped = word.getWordWithBlanks().charAt(i) != word.getWordWithoutBlanks().charAt(i);
            if ((isLetterNotBeingTyped && shadowPass) ||
                    (!isLetterNotBeingTyped && !shadowPass)) {

                originalColour.set(helper.font.getColor());

                // Premultiplies the colour. For example, white at alpha 0.55 becomes (0.55, 0.55,
                // 0.55, 0.55).
                helper.font.setColor(originalColour.r * alpha, originalColour.g * alpha, originalColour.b * alpha, originalColour.a * alpha);
                helper.font.draw(batch, String.valueOf(word.getWordWithoutBlanks().charAt(i)), x, y);
                helper.setColour(originalColour);
            }
            // After glyph i, the entry at i + 1 holds its advance, because entry 0 is the starting
            // offset. Past the end, the advance is 0.
            if (++i < xAdvances.size) {
                advance = xAdvances.get(i);
            } else {
                Gdx.app.log("Warning", "Weird Word Detected - we shouldn't ever be here!");
                advance = 0;
            }
            x += advance;
            totalTextBounds.width += advance;
        }
    }

    /**
     * Affects the next render only; a region already in the cache is reused as it is.
     */
    public void setColour(final Color colour) {
        textColour.set(colour);
    }
}
