/*
 * A control built from a parent container and an array of brush textures; the constructor passes
 * only the parent to BaseControl, and paint draws nothing.
 */
package com.solvetor.gamebase.controls.drawing;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

/**
 * a widget for selecting the brush of the drawing canvas
 */
public class BrushSelector extends BaseControl {

    public BrushSelector(Container parent, TextureRegion[] brushes) {
        super(parent);
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float alpha) {

    }
}
