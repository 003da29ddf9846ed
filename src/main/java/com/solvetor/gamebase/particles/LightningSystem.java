/*
 * Draws jagged bolts from many short LightningParticles with additive blending. A bolt is split
 * into steps whose count depends on its length and the screen size, and each point between steps
 * is jittered at random. Segments with both ends off screen are skipped. Particles last a
 * twentieth of a second by default and come from a pool of 500.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.Color;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.global.GlobalRand;

public class LightningSystem extends ParticleSystem<LightningParticle> {
    private static final float DEFAULT_LIFE_SPAN = 0.05f;
    /**
     * Roughly how many steps span the screen's short edge; larger values give shorter steps and
     * more bends.
     */
    private static final int DEFAULT_BEND_SPACING = 30;
    private static final int MAXIMUM_PARTICLES = 500;
    private final int bendSpacing;
    private final float lifeSpan;

    public LightningSystem() {
        this(DEFAULT_BEND_SPACING, DEFAULT_LIFE_SPAN);
    }

    public LightningSystem(int bendSpacing, float lifeSpan) {
        super(LightningParticle.class, MAXIMUM_PARTICLES, BlendingStack.BlendType.ADDITIVE);
        this.bendSpacing = bendSpacing;
        this.lifeSpan = lifeSpan;
    }

    @Override
    public LightningParticle getParticle() {
        return super.getParticle();
    }

    public void AddBolt(float x1, float y1, float x2, float y2, Color colour, float thickness) {
        AddBolt(x1, y1, x2, y2, colour, thickness, lifeSpan);
    }

    public void AddBolt(float x1, float y1, float x2, float y2, Color colour, float thickness, float lifeSpan) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float thick = BaseScreen.getSize(thickness);
        float l = (float) Math.sqrt(dx * dx + dy * dy);
        // Step length in pixels, which is also the jitter range, e.g. a 720-pixel short edge with
        // spacing 30 gives 24.
        int lengthFactor = BaseScreen.getShortEdge() / bendSpacing;
        // dist is a step count, not a distance: a 240-pixel bolt with 24-pixel steps gives 10.
        float dist = l / lengthFactor;
        // At most one step long, so a single straight segment is drawn.
        if (dist <= 1) { // Line too short to bother with
            getParticle().setUp(lifeSpan, x1, y1, x2, y2, thick, colour);
            return;
        }
        else {
            float fpx = x1;
            float fpy = y1;
            for (int i=1; i<dist; i++) {
                float t = i;
                // Point i on the straight line plus a random offset; with lengthFactor 24,
                // nextInt(24) minus 12 gives -12 to 11.
                float mx = x1 + dx / dist * t + GlobalRand.nextInt(lengthFactor) - .5f * lengthFactor;
                float my = y1 + dy / dist * t + GlobalRand.nextInt(lengthFactor) - .5f * lengthFactor;
                // The previous point still advances when skipping, so the next segment starts in
                // the right place.
                if (!BaseScreen.isOnScreen(fpx, fpy) && !BaseScreen.isOnScreen(mx, my)) {
                    fpx = mx;
                    fpy = my;
                    continue;
                }
                // Coordinates are cut to whole pixels.
                getParticle().setUp(lifeSpan, (int)fpx, (int)fpy, (int)mx, (int)my, thick, colour);
                fpx = mx;
                fpy = my;
            }
            if (!BaseScreen.isOnScreen(fpx, fpy) && !BaseScreen.isOnScreen(x2, y2))
                return;
            // The final segment joins the last jittered point to the exact end point.
            getParticle().setUp(lifeSpan, (int)fpx, (int)fpy, (int)x2, (int)y2, thick, colour);
        }
    }

    /**
     * No jitter: one straight segment with its own life span.
     */
    public void AddSingleBolt(float x1, float y1, float x2, float y2, float lifeSpan, Color colour, float thickness) {
        getParticle().setUp(lifeSpan, x1, y1, x2, y2, BaseScreen.getSize(thickness), colour);
    }
}
