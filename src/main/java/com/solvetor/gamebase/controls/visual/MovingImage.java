/*
 * Slides a texture from a start point to a target over a given duration. Two WobblyNumberCos
 * values, registered as updatables, are advanced by the base update. After super.update, update
 * copies their values into left and bottom, and paint draws the texture there with its own origin,
 * scale and rotation.
 */
package com.solvetor.gamebase.controls.visual;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.positioning.WobblyNumberCos;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class MovingImage extends BaseControl {
    private TextureRegion texture;
    private float originX, originY;
    private WobblyNumberCos x = new WobblyNumberCos(0, 1f);
    private WobblyNumberCos y = new WobblyNumberCos(0, 1f);
    private float scaleX = 1f, scaleY = 1f, rotation;

    public MovingImage(Container parent, TextureRegion texture, float startX, float startY,
                       float targetX, float targetY, float duration) {
        super(parent);
        this.texture = texture;
        x.setCurrentValue(startX);
        y.setCurrentValue(startY);
        x.setTargetValue(targetX, duration, 0);
        y.setTargetValue(targetY, duration, 0);
        registerUpdatable(x);
        registerUpdatable(y);
    }

    @Override
    public boolean update(float deltaTime) {
        // super.update runs first so x and y advance before this frame's position is copied from
        // them.
        boolean r = super.update(deltaTime);
        setLeft(x.getCurrentValue());
        setBottom(y.getCurrentValue());
        return r;
    }

    public void setOriginX(float originX) {
        this.originX = originX;
    }

    public void setOriginY(float originY) {
        this.originY = originY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float deltaTime) {
        // The origin is passed as it is, so the pivot lies originX and originY from the
        // bottom-left corner and defaults to that corner.
        batch.draw(texture, getLeft(), getBottom(),
                originX, originY, getWidth(), getHeight(),
                scaleX, scaleY, rotation);
    }
}
