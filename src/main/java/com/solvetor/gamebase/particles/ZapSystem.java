/*
 * ZapSystem keeps a pool of ZapLine particles and draws all of them with additive blending.
 * addBolt reuses a dead line from the pool, and update advances every line and reports whether any
 * are still alive. addZap draws two bolts over each other: a thick coloured one and a thin white
 * one.
 */
package com.solvetor.gamebase.particles;

import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.blending.BlendingStack;
import com.solvetor.utils.errorhandling.ErrorHandler;

/** Manages a collection of zap lines */
public class ZapSystem implements Updatable {

  private ParticlePool<ZapLine> pool;

  public ZapSystem(int size) {
      try {
        pool = new ParticlePool<ZapLine>(ZapLine.class, size);
      } catch (Exception e) {
        // If the pool cannot be built, the error is logged and pool stays null.
        ErrorHandler.logError(e, true);
      }
  }

  public void addBolt(float x1, float y1, float x2, float y2, float life, int colour, float lineThickness) {

      ZapLine line = pool.getDeadParticle();
      line.addBolt(x1, y1, x2, y2, life, colour, lineThickness);

  }

  public void paint(ScribbleSpriteBatch batch) {

    // The push and pop must stay paired, so that whatever is drawn after the zaps gets the earlier
    // blend mode back.
    batch.getBlendingStack().pushBlendFunction(BlendingStack.BlendType.ADDITIVE);
    pool.paint(batch);
    batch.getBlendingStack().popBlendFunction();

  }

  @Override
    public boolean update(float elapsedTime) {

    pool.updateParticles(elapsedTime);

    // Returning false tells the caller that no lines are alive.
    return pool.hasParticles();

  }

  public void addZap(float x1, float y1, float x2, float y2, float life, int colour) {
      // The two bolts share their ends and life, but each is a separate ZapLine with its own
      // random jitter.
      addBolt(x1, y1, x2, y2, life, colour, 0.05f);
      addBolt(x1, y1, x2, y2, life, 0xFFFFFFFF, 0.025f);
  }

}
