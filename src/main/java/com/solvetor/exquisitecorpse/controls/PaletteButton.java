/*
 * A palette button whose type decides what it mirrors from the shared DrawCanvas. Every frame,
 * update recomputes selection for colour, brush, pipette and eraser buttons, and the enabled state
 * for undo and redo. A click runs the optional callback first, then notifies the owning
 * DrawingControlPanel. Brush buttons draw their icon scaled to the pixel width of their line, and
 * selected buttons get a frame drawn around them.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.drawing.DrawCanvas;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.utils.Callback;

public class PaletteButton extends Button
{
    public static final float BRUSH_SIZE_ICON_SCALING = 0.9f;
    private static final Color disabledColour = new Color(0.4f, 0.4f, 0.4f, 0.4f);

    private Type type;
    private Array<PaletteButton> buttonArray;
    private DrawCanvas canvas;
    private float brushSize = 0;
    /**
     * Static, so one factor is shared by every PaletteButton. Each brush button resets it to 1 in
     * calculateBrushIconScaling, so the value left is the one from the last brush button resized.
     */
    private static float brushIconScaling = 1;
    private boolean selected;

    public enum Type
    {
        COLOUR,
        BRUSH,
        PIPETTE,
        ERASER,
        UNDO,
        REDO
    }

    public PaletteButton(Container container, TextureRegion texture, Type type, final DrawingControlPanel panel,
                         final Callback<PaletteButton> clickedCallback)
    {
        super(container, texture, 1);
        this.type = type;

        // buttonArray is the panel's own array, so setSelected reaches every sibling button.
        buttonArray = panel.buttons;
        canvas = panel.getCanvas();

        addClickListener(new ButtonListener()
        {
            @Override
            public boolean clicked(BaseControl control)
            {
                if(clickedCallback != null)
                {
                    clickedCallback.callback(PaletteButton.this);
                }

                panel.buttonClicked(PaletteButton.this);

                return true;
            }
        });
    }

    @Override
    public void screenResized()
    {
        super.screenResized();
        calculateBrushIconScaling();
    }

    private void calculateBrushIconScaling()
    {
        if(brushSize > 0)
        {
            brushIconScaling = 1;
            float w = getBrushIconSize();
            // If the line is wider than the button, the factor shrinks it to fit: a 60 px icon in
            // a 40 px button gives 1.5, so the factor becomes 40/60 and paint's downScale works
            // out to 1.
            downScale = w / getWidth() * brushIconScaling;
            if(downScale > 1)
            {
                brushIconScaling = 1 / (w / getWidth());
            }
        }
    }

    private float getBrushIconSize()
    {
        return canvas.getLineWidthPx(brushSize * BRUSH_SIZE_ICON_SCALING);
    }

    public float getBrushSize()
    {
        return brushSize;
    }

    public void setBrushSize(float brushSize)
    {
        this.brushSize = brushSize;
    }

    public Type getType()
    {
        return type;
    }

    public void setSelected()
    {
        setSelected(true);
    }

    public void setSelected(boolean selected)
    {
        if(selected)
        {
            // Selecting clears every button of the same type, this one included, before marking
            // this one, so at most one per type stays marked. Deselecting touches only this
            // button.
            for(int i = 0; i < buttonArray.size; i++)
            {
                if(buttonArray.get(i).getType() == getType())
                {
                    buttonArray.get(i).selected = false;
                }
            }
        }

        this.selected = selected;
    }

    @Override
    public boolean update(float delta)
    {
        // For colour, brush, pipette and eraser buttons this overwrites selected every frame from
        // the canvas, so for them setSelected only holds until the next update.
        if(type == Type.COLOUR)
        {
            // Colours are compared by their packed float bits, and brush sizes by exact float
            // equality.
            selected = canvas.selectedColour == getColor().toFloatBits();
        }
        else if(type == Type.BRUSH)
        {
            selected = canvas.getLineSize() == getBrushSize();
        }
        else if(type == Type.UNDO)
        {
            enabled = canvas.canUndo();
            setColor(enabled ? Color.WHITE : disabledColour);
        }
        else if(type == Type.REDO)
        {
            enabled = canvas.canRedo();
            setColor(enabled ? Color.WHITE : disabledColour);
        }
        else if(type == Type.PIPETTE)
        {
            selected = canvas.getState() == DrawCanvas.State.COLOUR_SAMPLE;

        }
        else if(type == Type.ERASER)
        {
            selected = canvas.getState() == DrawCanvas.State.ERASE;
        }

        return super.update(delta);
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        if(selected)
        {
            // The frame extends 18% of the button width beyond each side.
            float padding = getWidth() * 0.18f;
            batch.draw(ECAssets.get().imageFrame, getScreenLeft() - padding, getScreenBottom() - padding,
                    getWidth() + padding * 2, getHeight() + padding * 2);
        }

        if(brushSize > 0)
        {
            downScale = getBrushIconSize() / getWidth() * brushIconScaling;
        }

        // A selected white swatch first draws a black copy 10% larger beneath itself as an
        // outline. It then restores downScale and colour before the normal draw.
        if(selected && type == Type.COLOUR && getColor().toFloatBits() == Color.WHITE_FLOAT_BITS)
        {
            float m = downScale;
            Color c = getColor();

            downScale *= 1.1f;
            setColor(Color.BLACK);
            super.paint(batch, parentAlpha);

            downScale = m;
            setColor(c);
        }

        super.paint(batch, parentAlpha);
    }
}
