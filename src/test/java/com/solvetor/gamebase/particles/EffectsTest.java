/*
 * Paints particle systems, lightning, zaps, ego-boost text and a fade sheet through the device's
 * painter, records every draw and checks positions, sizes and counts against values worked out
 * from the set-up arguments. The screen is 720 by 1280 px; speeds, thicknesses and bend lengths
 * below scale from its 720 px short edge. A test calls d.record() before painting. Before the
 * frame it inspects, it clears rec.draws, so only that frame's draws are counted. textDraw picks
 * out the text draw and starsAbove counts the stars above a height.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.OnDevice;
import com.solvetor.gamebase.OnDevice.Draw;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.visual.EgoBoostText;
import com.solvetor.gamebase.controls.visual.FadeSheet;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.fonts.GradientFontHelper;
import com.solvetor.gamebase.rendering.texturecache.DynamicTextureRegion;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.*;

/** Particle systems, lightning, zaps, the ego-boost text and the fade sheet, painted in the running app. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class EffectsTest {
    @Rule public final OnDevice d = new OnDevice();

    @Test
    public void particlesMoveAsSetUpAndEnd() {
        OnDevice.Recorder rec = d.record();
        TextureRegion spark = OnDevice.region(8), ball = OnDevice.region(8);
        ParticleSystem<GenericParticle> sparks = new ParticleSystem<>(GenericParticle.class, 10);
        ParticleSystem<LobbedParticle> lobs = new ParticleSystem<>(LobbedParticle.class, 4);
        ParticleSystem<TextParticle> texts = new ParticleSystem<>(TextParticle.class, 4);
        // Each system updates before it paints, so the draws read are positions after that frame's
        // step.
        d.painter((batch, delta) -> {
            sparks.updateAndPaint(batch, delta);
            lobs.updateAndPaint(batch, delta);
            texts.updateAndPaint(batch, delta);
        });
        // centred on (100, 600), rightwards at a tenth of the 720 px short edge a second, life 10 s
        GenericParticle s = sparks.getParticle();
        s.setUp(spark, 100, 600, 10f, 0.25f, 0, 0.1f, 0xFF0000FF, 20, 0, 0, 0, 0, 0);
        // from (100, 200) to (500, 200) in 1 s, lifted by up to a quarter of the distance
        LobbedParticle l = lobs.getParticle();
        l.setUp(ball, 100, 200, 500, 200, 0.25f, 40, 40, 0.5f, 0.5f, 0, 0, 1f);
        TextParticle t = texts.getParticle();
        t.setUp("Great!", Fonts.DIALOG_DISPLAY_TEXT, 0, 360, 900, 0.1f, 0.1f, 1f, 0.3f);
        // After 20 frames every particle is mid-flight; clearing and painting one more frame keeps
        // only that frame's draws.
        d.frames(20);
        rec.draws.clear();
        d.frames(1);

        Draw sd = rec.of(spark).get(0), ld = rec.of(ball).get(0), td = textDraw(rec.draws);
        // Speed 0.1 × 720 = 72 px a second, times the time lived (10 s minus the life left), added
        // to the start at 100.
        assertEquals(100 + 72 * (10 - s.getLife()), sd.x + sd.w / 2, 1);
        assertEquals(20, sd.w, 0.01f);
        // Fraction of the lob done, as its 1 s life counts down.
        float done = 1 - l.getLife();
        // 400 px across from x 100 and lifted by at most 100 px, a quarter of the 400 px distance,
        // along a half sine wave.
        assertEquals(100 + 400 * done, ld.x, 1);
        assertEquals(200 + 100 * MathUtils.sin(MathUtils.PI * done), ld.y, 1);
        // The text stays centred on x 360 and ends up lower than its start at 900.
        assertEquals(360, td.x + td.w / 2, 1);
        assertTrue("falls", td.y + td.h / 2 < 900 - 1);

        // After 70 more frames the 1 s lob and the text have ended, while the 10 s spark still
        // draws once.
        d.frames(70);
        rec.draws.clear();
        d.frames(1);
        assertFalse(lobs.particleVisible() || texts.particleVisible());
        assertEquals(0, rec.of(ball).size);
        assertEquals(1, rec.of(spark).size);
    }

    @Test
    public void aTargetParticleLivesItsDurationLiftedByItsPeakHeight() {
        OnDevice.Recorder rec = d.record();
        TextureRegion ball = OnDevice.region(8);
        ParticleSystem<LobbedParticle> lobs = new ParticleSystem<>(LobbedParticle.class, 1);
        d.painter((batch, delta) -> lobs.updateAndPaint(batch, delta));
        // 40 px wide, centred from (100, 200) to (500, 200) in 0.8 s, lifted by up to a fifth of the distance
        LobbedParticle l = lobs.getParticle();
        // Corner positions follow from the 40 px size: start centre (100, 200) puts the corner at
        // (80, 180); the lift is 0.2 × 400 = 80 px.
        Particles.addTargetParticle(l, ball, 100, 200, 500, 200, 0.8f, 40, 40, 1, 2, 0.2f);
        // The life starts at the duration given, 0.8 s.
        assertEquals(0.8f, l.getLife(), 0);
        d.frames(10);
        rec.draws.clear();
        d.frames(1);
        Draw ld = rec.of(ball).get(0);
        // Fraction of the 0.8 s journey done.
        float done = 1 - l.getLife() / 0.8f;
        assertEquals(80 + 400 * done, ld.x, 1);
        assertEquals(180 + 80 * MathUtils.sin(MathUtils.PI * done), ld.y, 1);
        assertEquals(0, ld.rotation, 0);
    }

    @Test
    public void aFullPoolRecyclesItsOldestParticleOnce() {
        OnDevice.Recorder rec = d.record();
        TextureRegion spark = OnDevice.region(8);
        ParticleSystem<GenericParticle> sparks = new ParticleSystem<>(GenericParticle.class, 2);
        d.painter((batch, delta) -> sparks.updateAndPaint(batch, delta));
        // Three particles in a pool of two: the third takes the oldest one's place, so one frame
        // later exactly two are drawn.
        for (int i = 0; i < 3; i++) sparks.getParticle().setUp(spark, 100 + 100 * i, 600, 2f, 1f, 0, 0, -1, 20, 0, 0, 0, 0, 0);
        d.frames(1);
        rec.draws.clear();
        d.frames(1);
        assertEquals(2, rec.of(spark).size);
    }

    @Test
    public void boltsAndZapsRunBetweenTheirEndsThenEnd() {
        OnDevice.Recorder rec = d.record();
        BaseAssets assets = BaseAssets.get();
        LightningSystem lightning = new LightningSystem();
        ZapSystem zaps = new ZapSystem(4);
        d.painter((batch, delta) -> {
            lightning.updateAndPaint(batch, delta);
            zaps.update(delta);
            zaps.paint(batch);
        });
        // 240 px at 24 px a bend (720 / 30): ten joined segments
        lightning.AddBolt(100, 640, 340, 640, Color.CYAN, 0.01f, 0.5f);
        // A 360 px zap, from x 100 to x 460 along y 300.
        zaps.addZap(100, 300, 460, 300, 0.5f, 0xFF00FFFF);
        d.frames(1);
        rec.draws.clear();
        d.frames(1);

        Array<Draw> bolt = new Array<>(), zap = new Array<>();
        // Bolt segments lie near y 640 and zap segments near y 300, so a split at 500 separates
        // them.
        for (Draw draw : rec.of(assets.lineMiddle)) (draw.y > 500 ? bolt : zap).add(draw);
        assertEquals(10, bolt.size);
        // 7.2 px thick, 0.01 of the 720 px edge.
        assertChain(bolt, 10, 100, 640, 340, 640, 7.2f);
        // two zap lines of ceil(0.5 / 0.04) = 13 segments each, the white one half as thick
        assertEquals(26, zap.size);
        // Only the first 13 zap segments are walked as one chain, each 36 px thick.
        assertChain(zap, 13, 100, 300, 460, 300, 36);
        assertEquals(2 * 36, rec.of(assets.lineEnd).size);

        // After 40 more frames neither the bolt nor the zap is drawn.
        d.frames(40);
        rec.draws.clear();
        d.frames(1);
        assertFalse(lightning.particleVisible());
        // update(0) returns false once no zap is left.
        assertFalse(zaps.update(0));
        assertEquals(0, rec.of(assets.lineMiddle).size);
    }

    /** The first count segments: each starts where the one before ended, from (x1, y1) to (x2, y2). */
    private static void assertChain(Array<Draw> segments, int count, float x1, float y1, float x2, float y2, float thickness) {
        // The segment's y is its lower edge, so half the thickness is added to reach its centre
        // line. Its far end is found by moving w along its rotation: x + w·cos r, y + w·sin r.
        float x = x1, y = y1;
        for (int i = 0; i < count; i++) {
            Draw s = segments.get(i);
            assertEquals(thickness, s.h, 0.1f);
            assertEquals(x, s.x, 1);
            assertEquals(y, s.y + thickness / 2, 1);
            x = s.x + s.w * MathUtils.cosDeg(s.rotation);
            y = s.y + thickness / 2 + s.w * MathUtils.sinDeg(s.rotation);
        }
        // After count segments the walk must end at (x2, y2).
        assertEquals(x2, x, 1);
        assertEquals(y2, y, 1);
    }

    @Test
    public void egoBoostShowsEachTextWithItsStarsAndAFadeSheetDimsAndHoldsTouches() {
        OnDevice.Recorder rec = d.record();
        // Room for 200 stars, which the ego-boost text draws from.
        ParticleSystem<GenericParticle> stars = new ParticleSystem<>(GenericParticle.class, 200);
        // A button under the fade sheet, used to see whether taps get through.
        Button behind = new Button(d.screen, ECAssets.get().blueButton, 0.4f);
        behind.setPosition(100, 100);
        int[] clicks = {0};
        behind.addClickListener(new ButtonListener() {
            @Override public boolean clicked(BaseControl b) { clicks[0]++; return true; }
        });
        EgoBoostText ego = new EgoBoostText(d.screen, 600, 1f, stars);
        d.painter((batch, delta) -> stars.updateAndPaint(batch, delta));
        GradientFontHelper.Settings font = GradientFontHelper.CreateSettings(BaseAssets.get().gradientFont,
                ECAssets.get().luckiestGuy, 0.08f, 0, Color.YELLOW, Color.ORANGE, Color.BLACK, 0, 0, 0, Color.CLEAR);
        // Two texts are queued and shown one after the other.
        ego.addTextToShow("Well done!", font, null);
        ego.addTextToShow("Amazing!", font, null);
        d.frames(2);
        rec.draws.clear();
        d.frames(1);
        Draw first = textDraw(rec.draws);
        // The first text brings 50 stars above y 100.
        assertEquals(50, starsAbove(rec.draws, 100)); // not the debug build's marker at the bottom
        // The text is centred on x 360, the middle of the 720 px width.
        assertEquals(360, first.x + first.w / 2, 1);
        d.frames(20);
        rec.draws.clear();
        d.frames(1);
        Draw later = textDraw(rec.draws);
        // Over 20 frames the text's centre rises by more than 20 px.
        assertTrue("rises", later.y + later.h / 2 > first.y + first.h / 2 + 20);
        // when its second is up the next text starts from the same place
        Draw second = null;
        // Steps up to 150 frames until a text's centre is lower than the risen one's, which marks
        // the second text starting.
        for (int i = 0; i < 150 && second == null; i++) {
            rec.draws.clear();
            d.frames(1);
            Draw text = textDraw(rec.draws);
            if (text != null && text.y + text.h / 2 < later.y + later.h / 2) second = text;
        }
        assertEquals(first.y + first.h / 2, second.y + second.h / 2, 5);
        d.frames(10);
        rec.draws.clear();
        d.frames(1);
        // A width more than 10 px off the first text's shows that a different string is painted.
        assertNotEquals("another text", later.w, textDraw(rec.draws).w, 10);

        // Half-strength sheet over the button; while visible it takes the tap, so the button is
        // not clicked.
        FadeSheet sheet = new FadeSheet(d.screen);
        sheet.setFadeAmount(0.5f);
        d.frames(60);
        rec.draws.clear();
        d.tap(behind);
        assertEquals(0, clicks[0]);
        boolean dimmed = false;
        // The dimming is a full-screen 720 by 1280 dot drawn black at alpha 0.5.
        for (Draw draw : rec.of(BaseAssets.get().dot))
            dimmed |= draw.w == 720 && draw.h == 1280 && draw.colour == Color.toFloatBits(0, 0, 0, 0.5f);
        assertTrue(dimmed);
        // Once hidden, the sheet lets the tap through and the button counts one click.
        sheet.setVisible(false);
        d.tap(behind);
        assertEquals(1, clicks[0]);
    }

    /**
     * Counts star draws whose y lies above the given value.
     */
    private static int starsAbove(Array<Draw> draws, float y) {
        int n = 0;
        for (Draw draw : draws) if (draw.source == BaseAssets.get().star && draw.y > y) n++;
        return n;
    }

    /**
     * First draw from a DynamicTextureRegion, taken as the painted text; null if the frame drew
     * none.
     */
    private static Draw textDraw(Array<Draw> draws) {
        for (Draw draw : draws) if (draw.source instanceof DynamicTextureRegion) return draw;
        return null;
    }
}
