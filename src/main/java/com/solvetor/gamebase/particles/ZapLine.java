/*
 * ZapLine draws a lightning bolt as a chain of at most 25 points between two fixed ends. addBolt
 * places the ends and spaces the interior points evenly along the straight line. update jitters
 * the interior points with a smoothed random walk. paint draws each segment as a middle piece with
 * two end caps, tinted by the colour. Intensity stays at 1 while life is above its starting value
 * and then falls in proportion to life.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.colour.ColourUtils;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.global.GlobalRand;

/** Animates an electric effect using a series of lines and joints. */
public class ZapLine extends Particle {

  private static final int MAX_POINTS = 25;
  /**
   * This is the target gap between points, as a fraction of the screen's short edge.
   */
  private static final float POINT_SPACING = 0.04f;

  private static final int LINE_STABILITY = 10;
  /**
   * The multiplier equals 1/11. Each new offset is therefore (10 × old + random) / 11, a weighted
   * average that keeps the bolt from jumping about.
   */
  private static final float STABILITY_MULTIPLIER = 1f / (LINE_STABILITY + 1);

  private final float[] x = new float[MAX_POINTS];
  private final float[] y = new float[MAX_POINTS];
  private final float[] xOffset = new float[MAX_POINTS];
  private final float[] yOffset = new float[MAX_POINTS];

  private float pointSpacing;

  private float startDecay;

  /**
   * This is the index of the final point. Points 0 to this index are in use, giving that many
   * segments.
   */
  private int lastParticlePointer;

  private int rgba;

  /**
   * This is only a default; addBolt replaces it.
   */
  private float thickness = BaseScreen.getSize(0.1f);


  @Override
  public void paint(ScribbleSpriteBatch batch) {

    float currentIntensity = (life/ startDecay);
    currentIntensity = currentIntensity > 1 ? 1 : currentIntensity;

    batch.setPackedColor(ColourUtils.getFloatColourStandardAlpha(rgba, currentIntensity));

    // Each pass draws the segment from point count to point count + 1, each with its current
    // offset added.
    for (int count = 0 ; count <= lastParticlePointer - 1; count++) {
      paintLine(batch, x[count] + xOffset[count], y[count] + yOffset[count], x[count + 1] + xOffset[count + 1], y[count + 1] + yOffset[count + 1], count);
    }

  }

  private void paintLine(ScribbleSpriteBatch batch, float x1, float y1, float x2, float y2, int count) {

    float yd = y2 - y1;
    float xd = x2 - x1;

    // A segment of zero length sets life to 0 and draws nothing, because no angle can be computed
    // for it.
    if (xd == 0 && yd == 0) {
      life = 0;
      return;
    }

    float distance = (float)Math.sqrt(xd * xd + yd * yd);
    // MathUtils.atan2 gives radians, and these are converted to degrees for the batch's rotation
    // argument.
    float angle = MathUtils.atan2(yd, xd) * 180f / MathUtils.PI;

    batch.draw(BaseAssets.get().lineMiddle, x1, y1, 0, thickness * 0.5f, distance, thickness, 1, 1, angle);
    // The start cap is rotated a further 180 degrees so that it faces back along the segment.
    batch.draw(BaseAssets.get().lineEnd, x1, y1, 0, thickness * 0.5f, thickness * 0.5f, thickness, 1, 1, angle + 180);
    // The second cap is drawn at x1 + distance with an origin of -distance. Rotating about that
    // origin, which is the segment's start, swings the cap out to the segment's far end.
    batch.draw(BaseAssets.get().lineEnd, x1 + distance, y1,                       -distance,   thickness * 0.5f, thickness * 0.5f, thickness, 1, 1, angle);

  }

  @Override
  public boolean update(float elapsedTime) {

    // Only interior points are jittered. Index 0 and the last index keep zero offset, so the bolt
    // stays pinned to its ends.
    for (int count = 1; count <= lastParticlePointer - 1; count++) {
      xOffset[count] = (xOffset[count] *  LINE_STABILITY + (GlobalRand.nextFloat(2) - 1) * pointSpacing) * STABILITY_MULTIPLIER;
      yOffset[count] = (yOffset[count] * LINE_STABILITY + (GlobalRand.nextFloat(2) - 1) * pointSpacing) * STABILITY_MULTIPLIER;
    }

    return super.update(elapsedTime);

  }

  public void addBolt(float x1, float y1, float x2, float y2, float decay, int colour, float lineThickness) {

    this.rgba = colour;
    life = decay;
    startDecay = decay;

    thickness = BaseScreen.getSize(lineThickness);

    // Both ends are lowered by half the thickness. Together with the originY of thickness / 2 used
    // in paintLine, this centres the drawn line on the given points.
    y1 -= thickness * 0.5f;
    y2 -= thickness * 0.5f;

    float yd = y2 - y1;
    float xd = x2 - x1;

    // The length is measured in short-edge units so it can be compared with POINT_SPACING.
    float distance = (float)Math.sqrt(xd * xd + yd * yd) / BaseScreen.getShortEdge();

    // For example, a distance of 0.1 gives ceil(2.5) + 1 = 4 points, so the last index is 3. Long
    // bolts are capped at index 24.
    lastParticlePointer = Math.min((int)Math.ceil(distance / POINT_SPACING) + 1, MAX_POINTS) - 1;

    // The jitter scale equals the length of one segment in screen units.
    pointSpacing = BaseScreen.getSize(distance/ lastParticlePointer);

    x[0] = x1;
    y[0] = y1;

    x[lastParticlePointer] = x2;
    y[lastParticlePointer] = y2;
    xOffset[lastParticlePointer] = 0;
    yOffset[lastParticlePointer] = 0;

    // Interior points are placed by linear interpolation between the two ends.
    for (int count = 1; count < lastParticlePointer; count++) {
      x[count] = x1 + (xd / lastParticlePointer) * count;
      y[count] = y1 + (yd / lastParticlePointer) * count;
    }

  }

}
