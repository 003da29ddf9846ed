/*
 * Preallocates a fixed number of particles by reflection and hands them out in a ring, so no
 * particles are created during play. Live particles are tracked in a pooled linked list that the
 * update and paint passes walk, removing those whose life has run out. When every slot is busy,
 * the next request returns the slot after the last one handed out even if it is alive, and the
 * caller's setUp overwrites it.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.PooledLinkedList;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.utils.reflection.ReflectedConstructor;

public class ParticlePool<T extends Particle> {
    private Array<Particle> particleArray;
    private PooledLinkedList<Particle> particleList;
    private int particlePointer = 0;

    /**
     * Throws if the class cannot be built by reflection; ParticleSystem catches and logs this.
     */
    public ParticlePool(Class<? extends Particle> particleClass, int maximum) throws Exception {
        particleArray = new Array<>();
        particleList = new PooledLinkedList<>(maximum);
        for (int i=0; i < maximum; i++)
            particleArray.add((Particle) ReflectedConstructor.getInstance(particleClass).createInstance());
    }

    public T getDeadParticle() {
        if (particlePointer >= particleArray.size)
            particlePointer = 0;
        Particle particle = particleArray.get(particlePointer++);
        // A recycled particle that is still alive is still listed; adding it again would update
        // and paint it twice a frame.
        if (particle.life <= 0)
            particleList.add(particle);
        return (T) particle;
    }

    @SuppressWarnings("all")
    public boolean updateParticles(float f) {
        // iter() resets the list's cursor, next() walks it, and remove() deletes the current
        // element, so removing during the walk is allowed.
        particleList.iter();
        Particle particle;
        while ((particle = particleList.next()) != null) {
            particle.update(f);
            if (particle.life <= 0)
                particleList.remove();
        }
        return hasParticles();
    }

    @SuppressWarnings("all")
    public boolean updateAndPaint(ScribbleSpriteBatch batch, float f) {
        particleList.iter();
        Particle particle;
        while ((particle = particleList.next()) != null) {
            particle.update(f);
            if (particle.life <= 0)
                particleList.remove();
            else
                particle.paint(batch);
        }
        // Resets the batch colour that particles changed while painting.
        batch.setColor(Color.WHITE);
        return hasParticles();
    }

    @SuppressWarnings("all")
    public void paint(ScribbleSpriteBatch batch) {
        particleList.iter();
        Particle particle;
        while ((particle = particleList.next()) != null)
            particle.paint(batch);
        batch.setColor(Color.WHITE);
    }

    public boolean hasParticles() {
        // Resets the shared cursor to test the first element, so it must not run in the middle of
        // another walk of the list.
        particleList.iter();
        return particleList.next() != null;
    }

    @SuppressWarnings("all")
    public void clear() {
        particleList.iter();
        Particle particle;
        while ((particle = particleList.next()) != null) {
            // Marked dead so that getDeadParticle adds it back to the list on its next use.
            particle.life = 0;
            particleList.remove();
        }
    }
}
