/*
 * A StrokeFontHelper whose glyph fill is a vertical gradient between a top and a bottom colour,
 * done by a distance-field gradient shader. CreateSettings fills the stroke settings and then the
 * two gradient colours. setSettings copies them into the helper and sets the font colour to white
 * at the settings alpha. At draw time, preDrawSetup installs the plain distance-field shader
 * through the base class, and setupFinalDraw switches to the gradient shader and uploads the
 * colours and the smoothing uniforms.
 */
package com.solvetor.gamebase.rendering.fonts;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.glutils.ShaderProgram;
import com.solvetor.gamebase.global.GlCache;
import com.solvetor.gamebase.rendering.colour.ColourUtils;

public class GradientFontHelper extends StrokeFontHelper {
    /**
     * These names must match the uniforms in the gradient shader. Each gets three floats (RGB),
     * and alpha is not sent.
     */
    public static final String UNIFORM_TOP_COLOR = "u_topColor";

    public static final String UNIFORM_BOTTOM_COLOR = "u_bottomColor";
    /**
     * The RGB here is black until setSettings copies colours in.
     */
    private Color topColour = new Color(Color.CLEAR);
    private Color bottomColour = new Color(Color.CLEAR);

    public GradientFontHelper(String cacheName) {
        super(cacheName);
    }

    /**
     * bottomColour also goes to StrokeFontHelper.setSettings as its colour argument before both
     * gradient colours are copied into the settings by value.
     */
    public static GradientFontHelper.Settings CreateSettings(GradientFontHelper strokeFontHelper, BitmapFont font, float size, float borderWidth, Color topColour, Color bottomColour, Color strokeColour, float dropShadowXOffset, float dropShadowYOffset, float dropShadowSize, Color dropShadowColour) {
        Settings settings = new Settings();
        StrokeFontHelper.setSettings(strokeFontHelper, font, size, borderWidth, bottomColour, strokeColour, dropShadowXOffset, dropShadowYOffset, dropShadowSize, dropShadowColour, settings);
        settings.topColour.set(topColour);
        settings.bottomColour.set(bottomColour);

        return settings;
    }

    @Override
    public void makeGrayscale() {
        // The gradient colours are greyed in place and stay grey until setSettings copies new
        // ones.
        ColourUtils.setGrayScale(topColour);
        ColourUtils.setGrayScale(bottomColour);
        super.makeGrayscale();
    }

    @Override
    public GradientFontHelper setSettings(BitmapFontHelper.Settings settings) {
        // A settings object that is not a GradientFontHelper.Settings throws ClassCastException
        // here.
        Settings strokeSettings = (Settings) settings;
        super.setSettings(strokeSettings);

        // These are copied by value, so later edits to the Settings object do not reach the helper
        // until setSettings runs again.
        bottomColour.set(strokeSettings.bottomColour);
        topColour.set(strokeSettings.topColour);
        // Left at one due to the settings colour being used.
        setColour(1f, 1f, 1f, settings.colour.a);

        return this;
    }

    @Override
    protected void setupFinalDraw(SpriteBatch spriteBatch) {
        ShaderProgram shader = GlCache.getShaders().getDistanceFieldGradient();

        // This must come before the setUniformf calls below so that they go to the gradient
        // program and not the previous one.
        spriteBatch.setShader(shader);
        // All four channels are alpha times fade, which is premultiplied white. With alpha 0.8 and
        // fade 0.5 the colour is (0.4, 0.4, 0.4, 0.4).
        font.setColor(originalColour.a * getFade(), originalColour.a * getFade(), originalColour.a * getFade(), originalColour.a * getFade());
        // Smoothing is inversely proportional to scale. At scale 2 it is 0.025, so the soft edge
        // band stays narrow as glyphs grow.
        shader.setUniformf("u_smoothing", 0.05f / font.getScaleY());
        shader.setUniformf(UNIFORM_TOP_COLOR, topColour.r, topColour.g, topColour.b);
        shader.setUniformf(UNIFORM_BOTTOM_COLOR, bottomColour.r, bottomColour.g, bottomColour.b);
    }

    @Override
    public ShaderProgram getShader() {
        // preDrawSetup installs this through the base class. The gradient shader replaces it only
        // in setupFinalDraw.
        return GlCache.getShaders().getDistanceField();
    }

    @Override
    public void preDrawSetup(SpriteBatch batch) {
        super.preDrawSetup(batch);
    }

    public static class Settings extends StrokeFontHelper.Settings {
        /**
         * These default to white, while the helper's own colours start as CLEAR.
         */
        protected Color topColour = new Color(Color.WHITE);
        protected Color bottomColour = new Color(Color.WHITE);

        public Color getBottomColour() {
            return bottomColour;
        }

        public Color getTopColour() {
            return topColour;
        }

        @Override
        public GradientFontHelper set() {
            // drawer must be a GradientFontHelper, or the cast throws ClassCastException.
            return (GradientFontHelper) drawer.setSettings(this);
        }
    }
}
