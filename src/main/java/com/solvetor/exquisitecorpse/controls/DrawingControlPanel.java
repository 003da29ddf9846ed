/*
 * Lays out a non-modal palette panel for the draw screen with 23 colour swatches, a pipette, five
 * brush sizes, an eraser, undo and redo, 32 buttons in all. Each button's callback acts on the
 * shared DrawCanvas and reports colour or brush changes through the two public callbacks, which
 * the owner sets. positionButtons tiles the buttons into centred rows whenever the screen is
 * resized. paint swaps the background texture to match the orientation. The getButtons methods
 * return screen-space bounds for the buttons of one type.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogBuilder;
import com.solvetor.gamebase.controls.drawing.DrawCanvas;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.Callback;
import com.solvetor.utils.ScribbleMath;

public class DrawingControlPanel extends Dialog
{
    /**
     * These are the line sizes given to the canvas; the middle entry, 10, is the initial size.
     */
    private static final int[] brushSizes = {3, 6, 10, 15, 20};
    /**
     * Packed colour ints, one swatch per entry in this order; colours sampled with the pipette are
     * also snapped to these entries.
     */
    private static final int[] paletteArray =  {
            0x6130a0ff, 0x23228cff, 0x5756cdff, 0x3477f6ff, 0x78c5f4ff, 0x009300ff,
            0x00ae00ff, 0x9adb2fff, 0x784926ff, 0x9e6943ff, 0xe8bc97ff, 0xf6cd46ff,
            0xf09937ff, 0xff8700ff, 0xea4d3dff, 0xa40021ff, 0x000000ff, 0x353535ff,
            0x626161ff, 0x838080ff, 0x989898ff, 0xbdbdbdff, 0xffffffff};

    /**
     * A scratch colour reused by getClosestColourMatch so that no Color is allocated for each
     * comparison.
     */
    private final Color tempColour = new Color();
    /**
     * Buttons are kept in creation order, which is also the order positionButtons lays them out
     * in.
     */
    Array<PaletteButton> buttons = new Array<>();

    private final DrawScreen drawScreen;
    private final DrawCanvas canvas;

    public Callback<Float> brushSelectedCallback;
    public Callback<Color> colourSelectedCallback;

    public DrawingControlPanel(DrawScreen parent, DrawCanvas canvas)
    {
        super(new DialogBuilder().setParent(parent).setBackgroundTexture(ECAssets.get().paletteBackgroundHoriz));

        setOverridePositions(true);
        setModal(false);

        this.drawScreen = parent;
        this.canvas = canvas;

        createButtons();
    }

    public DrawCanvas getCanvas()
    {
        return canvas;
    }

    private void createButtons()
    {
        // Choosing a swatch reports its colour first and then marks that button as selected.
        for (int i = 0; i < paletteArray.length; i++)
        {
            final PaletteButton button = new PaletteButton(this, ECAssets.get().colourSelect, PaletteButton.Type.COLOUR, DrawingControlPanel.this, new Callback<PaletteButton>()
            {
                @Override
                public void callback(PaletteButton param)
                {
                    colourSelected(param.getColor());
                    param.setSelected();
                }
            });

            button.setName("colourButton");
            button.setColor(new Color(paletteArray[i]));
            buttons.add(button);
        }

        // The pipette toggles the canvas's sample mode; the canvas then reports the picked colour
        // through colourSampledCallback.
        final PaletteButton pipetteButton = new PaletteButton(this, ECAssets.get().pipetteIcon, PaletteButton.Type.PIPETTE, this, new Callback<PaletteButton>()
        {
            @Override
            public void callback(PaletteButton param) {
                canvas.toggleState(DrawCanvas.State.COLOUR_SAMPLE);
            }
        });

        canvas.colourSampledCallback = new Callback<Color>()
        {
            @Override
            public void callback(Color c)
            {
                // The sampled colour is snapped in place to the nearest swatch before it is
                // reported, so the owner only ever receives palette colours.
                getClosestColourMatch(c);
                colourSelected(c);
            }
        };

        pipetteButton.setName("pipetteButton");

        buttons.add(pipetteButton);

        for (int i = 0; i < brushSizes.length; i++)
        {
            final PaletteButton button = new PaletteButton(this, ECAssets.get().circle, PaletteButton.Type.BRUSH, DrawingControlPanel.this, new Callback<PaletteButton>()
            {
                @Override
                public void callback(PaletteButton param)
                {
                    // Choosing a brush also leaves erase or sample mode, because it forces the
                    // DRAWING state.
                    param.setSelected();
                    canvas.setLineSize(param.getBrushSize());
                    canvas.setState(DrawCanvas.State.DRAWING);

                    if (brushSelectedCallback != null) brushSelectedCallback.callback(param.getBrushSize());
                }
            });

            button.setName("brushButton");
            button.setColor(new Color(0x757575ff));
            button.setBrushSize(brushSizes[i]);
            buttons.add(button);
        }

        PaletteButton eraserButton = new PaletteButton(this, ECAssets.get().eraser, PaletteButton.Type.ERASER, this, new Callback<PaletteButton>()
        {
            @Override
            public void callback(PaletteButton param)
            {
                canvas.toggleState(DrawCanvas.State.ERASE);
            }
        });

        buttons.add(eraserButton);

        eraserButton.setName("eraserButton");

        PaletteButton undoButton = new PaletteButton(this, ECAssets.get().undo, PaletteButton.Type.UNDO, this, new Callback<PaletteButton>()
        {
            @Override
            public void callback(PaletteButton param)
            {
                // Undo and redo first put the canvas back into the DRAWING state.
                canvas.setState(DrawCanvas.State.DRAWING);
                canvas.undo();
            }
        });

        undoButton.setName("undoButton");

        buttons.add(undoButton);

        PaletteButton redoButton = new PaletteButton(this, ECAssets.get().redo, PaletteButton.Type.REDO, this, new Callback<PaletteButton>()
        {
            @Override
            public void callback(PaletteButton param)
            {
                canvas.setState(DrawCanvas.State.DRAWING);
                canvas.redo();
            }
        });

        redoButton.setName("redoButton");

        buttons.add(redoButton);
    }

    /**
     * Finds the palette entry with the smallest sum of absolute RGBA channel differences and
     * overwrites c with it. For example, opaque pure red is 1 away from opaque black (red differs
     * by 1) and 2 away from opaque white (green and blue differ by 1 each), so black would win
     * between those two.
     */
    private void getClosestColourMatch(Color c)
    {
        float minDist = Float.MAX_VALUE;
        int closestColour = 0;

        for (int i = 0; i < paletteArray.length; i++)
        {
            tempColour.set(paletteArray[i]);

            float dist = Math.abs(tempColour.a - c.a) + Math.abs(tempColour.r - c.r) + Math.abs(tempColour.g - c.g) + Math.abs(tempColour.b - c.b);

            if (dist < minDist)
            {
                closestColour = paletteArray[i];

                // An exact match ends the scan; a tie keeps the earlier entry, because only a
                // strictly smaller distance replaces the current best.
                if (dist == 0)
                {
                    break;
                }

                minDist = dist;
            }
        }

        c.set(closestColour);
    }

    private void colourSelected(Color c)
    {
        if (colourSelectedCallback != null) colourSelectedCallback.callback(c);
    }

    @Override
    public void screenResized()
    {
        super.screenResized();

        positionButtons();
    }

    /**
     * Fits all buttons into square tiles sized by ScribbleMath.getTileSize over 90 percent of the
     * width in landscape, or 90 percent of the height in portrait. It then fills rows from the top
     * down, centring each row horizontally.
     */
    public void positionButtons()
    {
        float padding = 0f;
        float pW = getWidth() * (BaseScreen.isLandscape() ? 0.9f : 1);
        float pH = getHeight() * (BaseScreen.isLandscape() ? 1 : 0.9f);

        int actualItemSize = ScribbleMath.getTileSize(pW, pH, buttons.size);

        // A tile size of zero would divide by zero below, so the layout is skipped and the buttons
        // keep their previous bounds.
        if (actualItemSize == 0) return;

        int buttonsPerRow = BaseScreen.isLandscape() ? (int) Math.floor(pW / actualItemSize) : (int) Math.floor(pH / actualItemSize);

        int numberOfRows;

        // Landscape rounds the row count up: with 32 buttons and 5 per row, 32/5 gives 6 rows
        // holding 30 buttons, so a seventh row is added.
        if (BaseScreen.isLandscape())
        {
            numberOfRows = buttons.size / buttonsPerRow;

            if(numberOfRows * buttonsPerRow < buttons.size) numberOfRows++;
        }
        else
        {
            // Portrait allows at most four rows: past that, tiles are resized so eight fit across
            // (32/4). With fewer rows, for example 3, each row gets 32/3 = 10 buttons.
            numberOfRows = (int)Math.floor(pH  / actualItemSize);

            if (numberOfRows > 4)
            {
                actualItemSize = (int)(pW / (buttons.size / 4));
                numberOfRows = 4;
            }

            buttonsPerRow = buttons.size / numberOfRows;
        }

        // Leftover buttons go one each to the first rows: 3 rows of 10 leave 2, giving rows of 11,
        // 11 and 10. In the landscape example, 7 rows of 5 already cover 32, and the min below
        // gives rows of 5, 5, 5, 5, 5, 5 and 2.
        int remainder = numberOfRows * buttonsPerRow < buttons.size ? buttons.size % numberOfRows : 0;

        int[] itemsPerRow = new int[numberOfRows];
        int itemsRemaining = buttons.size;

        for (int i = 0; i < itemsPerRow.length; i++)
        {
            itemsPerRow[i] = Math.min(buttonsPerRow, itemsRemaining);

            if (remainder-- > 0) itemsPerRow[i]++;

            itemsRemaining -= itemsPerRow[i];
        }

        // Landscape shifts everything right by 2.5 percent of the width. mW is a 10 percent margin
        // on each side of a tile, so each button is 80 percent of the tile size.
        float xOffset = BaseScreen.isLandscape() ? getWidth() * 0.025f : 0;

        float mW = actualItemSize * 0.1f;

        float x = padding + mW + (getWidth() - itemsPerRow[0] * actualItemSize) * 0.5f + xOffset;
        // The first row's bottom is set so the whole block of rows is centred vertically, with mW
        // of inset inside the top tile.
        float y = getHeight() - (actualItemSize - mW) - (getHeight() - itemsPerRow.length * actualItemSize) * 0.5f;

        int currentRow = 0;

        for(int i = 0; i < buttons.size; i++)
        {
            Button b = buttons.get(i);

            b.setWidth(actualItemSize - padding - mW * 2);
            b.setHeight(actualItemSize - padding - mW * 2);
            b.setLeft(x);
            b.setBottom(y);

            x += actualItemSize;

            // When the current row's count runs out, the next button moves down one tile and x is
            // recentred for the next row's count; stopping at the last row keeps the index in
            // range.
            if (--itemsPerRow[currentRow] <= 0)
            {
                if(currentRow >= itemsPerRow.length - 1) break;

                currentRow++;
                y -= actualItemSize;
                x = padding + mW + (getWidth() - itemsPerRow[currentRow] * actualItemSize) * 0.5f + xOffset;
            }
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float delta)
    {
        // The background is chosen on every paint so it follows orientation changes: vertical art
        // in landscape, horizontal art in portrait.
        if (BaseScreen.isLandscape())
        {
            dialogImage = ECAssets.get().paletteBackgroundVert;
        }
        else
        {
            dialogImage = ECAssets.get().paletteBackgroundHoriz;
        }

        super.paint(batch, delta);
    }

    /**
     * Passes palette clicks on to the owning DrawScreen.
     */
    public void buttonClicked(PaletteButton paletteButton)
    {
        drawScreen.buttonClicked(paletteButton);
    }

    public float getInitialBrushSize()
    {
        // brushSizes[5/2] is brushSizes[2], which is 10.
        return brushSizes[brushSizes.length / 2];
    }

    /**
     * Returns the top of the first button of the type, which sits in the highest row because rows
     * fill from the top; returns 0 when no button matches.
     */
    public float getButtonsTop(PaletteButton.Type type)
    {
        for (int i = 0;  i < buttons.size; i++)
        {
            PaletteButton b = buttons.get(i);

            if (b.getType() == type)
            {
                return b.getScreenTop();
            }
        }

        return 0;
    }

    public float getButtonsBottom(PaletteButton.Type type)
    {
        // Keeps the bottom of the last matching button, which sits in the lowest row; returns 0
        // when no button matches.
        float bottom = 0;

        for (int i = 0;  i < buttons.size; i++)
        {
            PaletteButton b = buttons.get(i);

            if (b.getType() == type)
            {
                bottom = b.getScreenBottom();
            }
        }

        return bottom;
    }

    public float getButtonsLeft(PaletteButton.Type type)
    {
        // Returns the smallest left edge among matching buttons, or Float.MAX_VALUE when none
        // match.
        float left = Float.MAX_VALUE;

        for (int i = 0;  i < buttons.size; i++)
        {
            PaletteButton b = buttons.get(i);

            if (b.getType() == type)
            {
                left = Math.min(left, b.getScreenLeft());
            }
        }

        return left;
    }

    public float getButtonsRight(PaletteButton.Type type)
    {
        // Returns the largest right edge among matching buttons, or 0 when none match.
        float right = 0;

        for (int i = 0;  i < buttons.size; i++)
        {
            PaletteButton b = buttons.get(i);

            if (b.getType() == type)
            {
                right = Math.max(right, b.getScreenRight());
            }
        }

        return right;
    }

    public Rectangle getButtonsRectangle(PaletteButton.Type type)
    {
        return new Rectangle(getButtonsLeft(type), getButtonsBottom(type), getButtonsRight(type), getButtonsTop(type));
    }
}
