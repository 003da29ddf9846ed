/*
 * Shows queued text messages one at a time. Each one rises up the screen ever faster, scales in at
 * the start and fades out near the end of its life, and its arrival is marked by a burst of star
 * particles and an optional sound. Callers queue text with addTextToShow, and update takes the
 * next entry only once the current one's life has run out. DisplayText then resets position, life
 * and velocity and lays out the text against maxTextWidth, which screenResized sets. paintText
 * draws the text from the font drawer's cache and ends it early once it has risen past the top of
 * the screen, while paint draws nothing.
 */
package com.solvetor.gamebase.controls.visual;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.utils.Queue;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.particles.GenericParticle;
import com.solvetor.gamebase.particles.ParticleSystem;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.GradientFontHelper;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.sound.GameSound;

import java.util.Random;

public class EgoBoostText extends BaseControl implements TextPainter {
    /**
     * Pending messages in arrival order; entries wait here while another text is showing, so rapid
     * calls are shown one after another rather than replacing each other.
     */
    private final Queue<EgoBoostSettings> textQueue = new Queue<>();
    private final Random r = new Random();
    /**
     * Full lifetime in the same units as deltaTime, used both to reset currentTextLife and as the
     * base for the scale-in and fade fractions.
     */
    private final float startTextLife;
    private final ParticleSystem<GenericParticle> particleSystem;
    private GradientFontHelper.Settings fontSettings;
    private String displayText;
    private GlyphLayout bounds;
    private float startTextY;
    private float textY;
    private float currentTextLife;
    private float yVelocity;
    /**
     * Set only by screenResized, to 90% of the screen's short edge.
     */
    private float maxTextWidth;

    public EgoBoostText(Container parent, float textY, float textLife, ParticleSystem<GenericParticle> particleSystem) {
        super(parent);
        this.startTextY = textY;
        this.startTextLife = textLife;
        this.particleSystem = particleSystem;
    }

    public void setStartTextY(float startTextY) {
        this.startTextY = startTextY;
    }

    public void addTextToShow(String text, GradientFontHelper.Settings fontSettings, GameSound sound) {
        textQueue.addLast(new EgoBoostSettings(text, fontSettings, sound));
    }

    @Override
    public boolean update(float deltaTime) {

        // A new text starts only after the previous one's life has reached zero, either by
        // counting down or by being cut to zero in paintText.
        if (!isDisplayingText() && textQueue.size > 0) {
            DisplayText(textQueue.removeFirst());
        }

        // Velocity grows by a screen-scaled amount times deltaTime and the position moves by the
        // whole velocity, so the text speeds up as it rises; DisplayText resets both before each
        // new text.
        yVelocity += BaseScreen.getSize(0.015f) * deltaTime;
        textY += yVelocity;

        currentTextLife -= deltaTime;
        // Non-short-circuit ORs make super.update always run; the result stays true while a text
        // is alive or more are queued.
        return super.update(deltaTime) | isDisplayingText() | textQueue.size > 0;
    }

    private void DisplayText(EgoBoostSettings textSettings) {
        fontSettings = textSettings.fontSettings;
        displayText = textSettings.text;
        textY = startTextY;
        currentTextLife = startTextLife;
        yVelocity = 0;

        // The font must be set before its drawer is used, and the layout measured here places the
        // star burst.
        fontSettings.set();
        bounds = fontSettings.getDrawer().setMaxTextWidth(displayText, maxTextWidth);

        // Left edge of the centred text; e.g. a screen width of 1000 and a text width of 400 give
        // x = 300, so stars spawn between 300 and 700.
        float x = (screen.getWidth() - bounds.width) / 2;
        if (textSettings.sound != null)
            textSettings.sound.play();

        // Burst of stars across the text's width, coloured from the font's gradient
        int numStars = 50;
        for (int i = 0; i < numStars; i++) {
            GenericParticle star = particleSystem.getParticle();
            // Star scale falls in [1, 1.5), and each star takes the gradient's top or bottom
            // colour with equal odds.
            float scale = r.nextFloat() * 0.5f + 1f;
            float speed = BaseScreen.getSize(r.nextFloat() * 0.1f) + 5f;
            Color colour = r.nextFloat() > 0.5 ? fontSettings.getTopColour() : fontSettings.getBottomColour();
            star.setUp(BaseAssets.get().star,
                    r.nextFloat() * bounds.width + x, startTextY,
                    0.5f, 0.5f, scale, scale,
                    r.nextFloat() * (float) Math.PI * 2f, r.nextFloat() * 0.5f + 1f,
                    Color.rgba8888(colour),
                    speed, 0, 90f,
                    r.nextFloat() * 100 - 50f, -speed / scale, 0);
        }
    }

    private boolean isDisplayingText() {
        return currentTextLife > 0f;
    }

    @Override
    public void screenResized() {
        maxTextWidth = BaseScreen.getShortEdge() * 0.9f;
        super.screenResized();
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float deltaTime) {

    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float deltaTime) {
        if (currentTextLife <= 0f)
            return;

        // Scale grows linearly from 0 to 1 over the first 10% of the life, then stays clamped at
        // 1; e.g. with a life of 2 and 0.1 elapsed, 0.1 / 0.2 gives 0.5.
        float scaleIn = (startTextLife - currentTextLife) / (startTextLife * 0.1f);
        scaleIn = Math.min(scaleIn, 1f);

        // Alpha is clamped to 1 until the final quarter of the life, then falls linearly to 0;
        // e.g. with a life of 2 and 0.25 left, 0.25 / 0.5 gives 0.5.
        float alpha = currentTextLife / (startTextLife * 0.25f);

        fontSettings.setFade(Math.min(alpha, 1f));
        fontSettings.set();
        // Measured again each frame; here bounds serves only the off-screen test below.
        bounds = fontSettings.getDrawer().setMaxTextWidth(displayText, maxTextWidth);

        DynamicTextureRegion t = fontSettings.getDrawer().getFromCache(batch, displayText,
                BaseScreen.getShortEdge(), 1, false);

        // Centred on the cached region's width with the origin at the region's centre, so scaleIn
        // grows the text outward from its middle.
        batch.draw(t,
                (screen.getWidth() - t.getRegionWidth()) * 0.5f, textY,
                t.getRegionWidth() * 0.5f, t.getRegionHeight() * 0.5f,
                t.getRegionWidth(), t.getRegionHeight(),
                scaleIn, scaleIn, 0);

        // Once textY minus the text height passes the screen height, the life is cut to zero so
        // the next queued text can start at once.
        if (textY - bounds.height > screen.getHeight())
            currentTextLife = 0;
    }

    /**
     * One queued message; a null sound is skipped when the message is shown.
     */
    private static class EgoBoostSettings {
        public String text;
        public GradientFontHelper.Settings fontSettings;
        public GameSound sound;

        public EgoBoostSettings(String text, GradientFontHelper.Settings fontSettings, GameSound sound) {
            this.text = text;
            this.fontSettings = fontSettings;
            this.sound = sound;
        }
    }
}
