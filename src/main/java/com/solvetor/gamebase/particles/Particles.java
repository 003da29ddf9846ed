/*
 * Static helpers that set up particles. addTargetParticle treats its start and target points as
 * centres and turns them into corner positions for a lobbed particle. addSmokePuff takes several
 * particles from a system and gives each a randomised size, rotation, tint and spin.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.game.assets.BaseAssets;

import java.util.Random;

public class Particles {

  private static final Random random = new Random();

  public static void addTargetParticle(LobbedParticle particle, TextureRegion region, float x, float y, float xTarget, float yTarget,
                                       float duration, float width, float height, float startScale, float targetScale, float peakHeight) {
    // Both the start and the target point are shifted back by half the size, so the given
    // coordinates become the particle's centre. For example, width 40 at x 100 places the corner
    // at x 80.
    float halfWidth = width * 0.5f;
    float halfHeight = 0.5f * height;
    particle.setUp(region, x - halfWidth, y - halfHeight, xTarget - halfWidth, yTarget - halfHeight, peakHeight, width, height, 0.5f, 0.5f, 0, 0, duration);
  }
    
  public static void addSmokePuff(ParticleSystem<GenericParticle> system, int number, float x, float y, float fadeoutIntensity, float sizeChange) {
    // A number of zero or less adds no particles.
    for (int count = 0; count < number; count++) {
      GenericParticle smoke = system.getParticle();
      // The scale falls between 1 and 2, and the same value is used on both axes so each puff
      // stays round.
      float scale = random.nextFloat() + 1;
      // Each colour channel, alpha included, is 1 minus up to 0.3 of a random amount. This keeps
      // puffs near white with a slight random tint and transparency.
      smoke.setUp(BaseAssets.get(). dotWithTransparency, x, y, scale, scale,        // x, y, scaleX, scaleY
                random.nextFloat() * (float)Math.PI * 2,                 // angle - used for rotation. 0 to 2*PI
                 (random.nextFloat() * 0.1f + 0.1f) * fadeoutIntensity * sizeChange,
                 Color.rgba8888(1 - random.nextFloat() * 0.3f, 1 - random.nextFloat() * 0.3f, 1 - random.nextFloat() * 0.3f, 1 - random.nextFloat() * 0.3f), random.nextFloat() * 0.1f * fadeoutIntensity,
                 2f, random.nextFloat() * 360,
                  random.nextFloat() * 360 - 180, random.nextFloat(), 0);
    }
  }
    
}
