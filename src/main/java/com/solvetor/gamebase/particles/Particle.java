/*
 * Base for pooled particles: setUp gives a particle its life on each reuse, each update subtracts
 * elapsed time, and subclasses supply drawing. A particle is alive while life is above zero, and
 * pools read life directly to decide removal.
 */
package com.solvetor.gamebase.particles;

import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.utils.reflection.ReflectedConstruction;

public abstract class Particle implements Updatable, ReflectedConstruction {
    protected float life;

    public void setUp(float life) {
        this.life = life;
    }

    public abstract void paint(ScribbleSpriteBatch batch);

    public boolean update(float f) {
        life -= f;
        return life > 0;
    }

    public float getLife() { return life; }
}
