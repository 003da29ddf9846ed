/*
 * Wraps a ParticlePool for one particle class and brackets drawing with a blend mode pushed onto
 * and popped off the batch's blending stack. Callers take a particle from getParticle, configure
 * it with its setUp, and then either call update and paint separately or call updateAndPaint once
 * a frame. Changing the maximum rebuilds the pool, which drops any particles already live.
 */
package com.solvetor.gamebase.particles;

import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.utils.errorhandling.ErrorHandler;

@SuppressWarnings("unused")
public class ParticleSystem<T extends Particle> implements Updatable {
    protected ParticlePool pool;
    public BlendingStack.BlendType blending = BlendingStack.BlendType.PREMULTIPLIED_ALPHA;
    private Class<? extends Particle> particleClass;
    private int maximumParticles = 250;

    public ParticleSystem(Class<? extends Particle> particleClass, int maximumParticles, BlendingStack.BlendType blending) {
        this.particleClass = particleClass;
        // Builds the pool at once, so particleClass must be assigned before this call.
        setMaximumParticles(maximumParticles);
        this.blending = blending;
    }

    public ParticleSystem(Class<? extends Particle> particleClass, int maximumParticles) {
        this(particleClass, maximumParticles, BlendingStack.BlendType.PREMULTIPLIED_ALPHA);
    }

    public void setMaximumParticles(int count) {
        maximumParticles = count;
        createParticlePool();
    }

    private void createParticlePool() {
        // If reflection fails, the error is logged and pool keeps its previous value, which is
        // null during construction.
        try {
            pool = new ParticlePool<>(particleClass, maximumParticles);
        }
        catch (Exception e) { ErrorHandler.logError(e, true); }
    }

    public T getParticle() {
        return (T) pool.getDeadParticle();
    }

    public boolean update(float f) {
        return pool.updateParticles(f);
    }

    public void updateAndPaint(ScribbleSpriteBatch batch, float f) {
        // Skips the blend push and pop when nothing is alive.
        if (!pool.hasParticles()) return;
        // Push and pop are paired so the batch returns to its earlier blend mode.
        batch.getBlendingStack().pushBlendFunction(blending);
        pool.updateAndPaint(batch, f);
        batch.getBlendingStack().popBlendFunction();
    }

    public void paint(ScribbleSpriteBatch batch) {
        if (!particleVisible()) return;
        batch.getBlendingStack().pushBlendFunction(blending);
        pool.paint(batch);
        batch.getBlendingStack().popBlendFunction();
    }

    public boolean particleVisible() {
        return pool.hasParticles();
    }

    public void clear() {
        pool.clear();
    }
}
