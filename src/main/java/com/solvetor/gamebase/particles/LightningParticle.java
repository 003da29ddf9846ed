/*
 * One straight line segment, drawn as a middle strip plus two end caps, rotated to point from its
 * start to its end. It fades linearly over its whole life using standard alpha.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.colour.ColourUtils;

public class LightningParticle extends Particle {
    float angle;
    float thickness;
    float width;
    protected float x, y;
    int colour;
    float startLife;

    @Override
    public void paint(ScribbleSpriteBatch batch) {
        paintOnce(batch);
    }

    private void paintOnce(SpriteBatch batch) {
        batch.setPackedColor(ColourUtils.getFloatColourStandardAlpha(colour, Math.min(life / startLife, 1)));
        // The strip is width long and pivots at its left end, vertically centred, so rotation
        // turns it around the start point.
        batch.draw(BaseAssets.get().lineMiddle, x, y, 0, thickness * 0.5f, width, thickness, 1, 1, angle);
        batch.draw(BaseAssets.get().lineEnd, x, y, 0, thickness * 0.5f, thickness * 0.5f, thickness, 1, 1, angle + 180);
        // The far cap is drawn at x + width with an origin of -width, which puts its pivot back at
        // the start point so the same angle swings it to the end of the line.
        batch.draw(BaseAssets.get().lineEnd, x + width, y, -width, thickness * 0.5f, thickness * 0.5f, thickness, 1, 1, angle);
    }

    public void setUp(float lifeSpan, float x1, float y1, float x2, float y2, float thickness, Color colour) {
        super.setUp(lifeSpan);
        x = x1;
        // Shifted down half the thickness so that, with the thickness/2 origin used in drawing,
        // the line's centre runs through y1.
        y = y1 - 0.5f * thickness;
        startLife = lifeSpan;
        this.thickness = thickness;
        float dX = x2 - x1;
        float dY = y2 - y1;
        this.colour = colour.toIntBits();
        // A zero-length segment is ended at once, leaving width and angle from its previous use.
        if (dX == 0 && dY == 0) { this.life = 0f; return; }
        width = (float) Math.sqrt(dX * dX + dY * dY);
        // atan2 gives radians; batch.draw expects degrees.
        angle = MathUtils.atan2(dY, dX) * 180 / MathUtils.PI;
    }
}
