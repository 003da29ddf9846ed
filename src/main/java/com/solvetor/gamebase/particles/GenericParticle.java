/*
 * A textured particle that moves with a starting velocity, slows with friction, falls with
 * gravity, grows or shrinks, and spins either at a fixed rate or to face its direction of travel.
 * Speed and gravity are given as fractions of the screen's short edge, so motion scales with
 * screen size. Painting fades alpha over the last startDecay seconds of life, and a particle found
 * off screen is ended.
 */
package com.solvetor.gamebase.particles;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.MathUtils;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.colour.ColourUtils;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.TrigUtils;

public class GenericParticle extends Particle {
    protected transient TextureRegion texture;
    /**
     * x and y hold the texture's bottom-left corner, not its centre.
     */
    protected float vx, vy, x, y, size, rotation, friction, rotationSpeed, scaling;
    protected int rgba;
    protected float originX, originY, startDecay;
    public boolean rotateWithMotion;
    public boolean useOriginalColour;
    protected float gravity = 0;

    public GenericParticle() {
        super();
    }

    /**
     * originX and originY are fractions of the texture size, direction is in radians as used by
     * MathUtils.cos and sin, and decay becomes the particle's life in seconds.
     */
    public void setUp(TextureRegion texture, float x, float y, float originX, float originY, float decay, float startDecay, float direction, float speed, int colour, float size, float friction, float rotation, float rotationSpeed, float scaling, float gravity) {
        this.texture = texture;
        // The pivot is stored in pixels, e.g. 0.5 on a 64-pixel-wide region gives 32.
        this.originX = texture.getRegionWidth() * originX;
        this.originY = texture.getRegionHeight() * originY;
        super.setUp(decay);
        // Moves from the given centre to the bottom-left corner that batch.draw expects.
        this.x = x - texture.getRegionWidth() * 0.5f;
        this.y = y - texture.getRegionHeight() * 0.5f;
        this.startDecay = startDecay;
        // E.g. speed 0.5 on a 720-pixel short edge gives 360 pixels per second before friction.
        vx = MathUtils.cos(direction) * speed * BaseScreen.getShortEdge();
        vy = MathUtils.sin(direction) * speed * BaseScreen.getShortEdge();
        // Values below 1 are screen-relative and converted by BaseScreen.getSize; values of 1 or
        // more are taken as pixels.
        if (size < 1)
            this.size = BaseScreen.getSize(size);
        else
            this.size = size;
        this.friction = friction;
        this.gravity = gravity * BaseScreen.getShortEdge();
        this.scaling = scaling;
        rgba = colour;
        this.rotation = rotation;
        this.rotationSpeed = rotationSpeed;
        // Reset here because pooled particles keep their old field values between uses.
        rotateWithMotion = false;
    }

    public void setUp(TextureRegion texture, float x, float y, float decay, float startDecay, float direction, float speed, int colour, float size, float friction, float rotation, float rotationSpeed, float scaling, float gravity) {
        setUp(texture, x, y, 0.5f, 0.5f, decay, startDecay, direction, speed, colour, size, friction, rotation, rotationSpeed, scaling, gravity);
    }

    @Override
    public boolean update(float f) {
        //move
        x += vx * f;
        y += vy * f;
        //scale
        size = Math.max((size + scaling * f), 0);
        //apply friction
        vx *= (1 - (friction * f));
        vy *= (1 - (friction * f));
        //apply gravity
        vy += gravity * f;
        //rotate
        if (rotateWithMotion)
            rotation = TrigUtils.getVelocityAngle(vx, vy) + 90;
        else
            rotation += rotationSpeed * f;
        return super.update(f);
    }

    @Override
    public void paint(ScribbleSpriteBatch batch) {
        float origColor = 0;
        // Uses the batch's current colour with the fade alpha, then restores the previous packed
        // colour after drawing.
        if (useOriginalColour) {
            origColor = batch.getPackedColor();
            // min(life/startDecay, 1) stays at full alpha until life falls below startDecay and
            // then fades linearly, e.g. life 0.25 with startDecay 0.5 gives alpha 0.5.
            batch.setPackedColor(ColourUtils.getFloatColourPremultipliedAlpha(Color.rgba8888(batch.getColor()), Math.min(life/startDecay,1f)));
        }
        else
            batch.setPackedColor(ColourUtils.getFloatColourPremultipliedAlpha(rgba, Math.min(life/startDecay,1f)));
        // Scale factor that draws the region size pixels wide, e.g. size 32 on a 64-pixel region
        // gives 0.5.
        float tmpSize = size / texture.getRegionWidth();
        //skip it if off screen.
        float th = Math.max(texture.getRegionWidth(), texture.getRegionHeight());
        if (!BaseScreen.isOnScreen(x, y, th, th)) {
            // Zero life lets the pool drop it on its next update pass.
            life = 0;
            return;
        }
        batch.draw(texture, x, y, originX, originY, texture.getRegionWidth(), texture.getRegionHeight(), tmpSize, tmpSize, rotation);
        if (useOriginalColour)
            batch.setPackedColor(origColor);
    }
}
