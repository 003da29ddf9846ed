/*
 * Moves a texture in a straight line from start to target over its life while arcing upward, like
 * a thrown object. The arc height is the sine of progress, peaking halfway at lobRatio times the
 * distance, and the texture spins at a fixed rate. Subclasses can swap the drawn region each frame
 * through getTexture.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class LobbedParticle extends Particle {
    protected TextureRegion texture;
    protected float xNormal, yNormal, fromX, fromY, width, height, rotation, rotationSpeed, originX, originY, distance, startTime;
    private float lobSize;

    public LobbedParticle() {
        super();
    }

    public void setUp(TextureRegion texture, float fromX, float fromY, float toX, float toY, float lobRatio, float width, float height, float originX, float originY, float rotation, float rotationSpeed, float startTime) {
        this.fromX = fromX;
        this.fromY = fromY;
        lobSize = lobRatio;
        this.width = width;
        this.height = height;
        this.originX = originX;
        this.originY = originY;
        this.rotation = rotation;
        this.rotationSpeed = rotationSpeed;
        // Life starts at startTime, so progress runs from 0 to 1 as life counts down.
        super.setUp(startTime);
        this.texture = texture;
        this.startTime = startTime;
        distance = Vector2.dst(fromX, fromY, toX, toY);
        // Unit direction; multiplied by distance and progress, it gives the point along the line.
        xNormal = (toX - fromX) / distance;
        yNormal = (toY - fromY) / distance;
    }

    @Override
    public boolean update(float f) {
        rotation += rotationSpeed * f;
        return super.update(f);
    }

    protected TextureRegion getTexture(SpriteBatch batch) { return texture; }

    @Override
    public void paint(ScribbleSpriteBatch batch) {
        // Progress from start to target, e.g. startTime 2 with life 0.5 gives 0.75.
        float lifeFactor = 1f - life / startTime;
        // sin(pi times progress) is zero at both ends and 1 at the midpoint; distance 200 with
        // lobRatio 0.25 gives a 50-pixel peak.
        float lob = MathUtils.sin(lifeFactor * MathUtils.PI) * distance * lobSize;
        TextureRegion tex = getTexture(batch);
        // The position is the texture's bottom-left corner, and the rotation origin is originX and
        // originY as fractions of width and height.
        batch.draw(tex, fromX + lifeFactor * xNormal * distance, fromY + lifeFactor * yNormal * distance + lob, width * originX, height * originY, width, height, 1, 1, rotation);
    }
}
