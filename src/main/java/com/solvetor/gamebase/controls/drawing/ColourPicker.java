/*
 * Shows a palette of 2, 16 or 64 colours, chosen by PaletteSize, in a square control one short
 * screen edge wide. The constructor builds colourGrid, indexed [column][row] with row 0 painted at
 * the bottom, and paint fills one cell per entry over a backdrop. Touches are consumed. On
 * release, the touched cell's packed colour is stored and passed to the callback, and the picker
 * hides itself.
 */
package com.solvetor.gamebase.controls.drawing;

import com.badlogic.gdx.graphics.Color;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.ControlListener;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.Callback;

public class ColourPicker extends BaseControl {

    private final PaletteSize paletteSize;
    /**
     * Receives the packed colour each time the user picks a cell.
     */
    private final Callback<Float> colourSelected;
    private float[][] colourGrid;
    /**
     * current user selected colour
     */
    private float selectedColour = Color.toFloatBits(0, 0, 0, 1);

    public ColourPicker(Container parent, PaletteSize paletteSize, Callback<Float> colourSelected) {
        super(parent);
        this.paletteSize = paletteSize;
        this.colourSelected = colourSelected;
        populateColourGrid();
        setWidth(BaseScreen.getShortEdge());
        setHeight(BaseScreen.getShortEdge());
    }

    @Override
    public void addListener(ControlListener l) {
        super.addListener(l);
    }

    /**
     * current user selected colour
     */
    public float getSelectedColour() {
        return selectedColour;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Same mapping as the brush size picker: y is flipped out of screen space and both indices
        // are clamped into the grid. In the 2-colour palette each column has only one row, so only
        // x decides.
        float yFraction = (screen.getHeight() - screenY - getBottom())/ getHeight();
        float xFraction = (screenX - getLeft())
                / getWidth();
        int xPos = Math.max(0, Math.min(colourGrid.length - 1, (int) (colourGrid.length * xFraction)));
        int yPos = Math.max(0, Math.min(colourGrid[0].length - 1, (int) (colourGrid[0].length * yFraction)));
        selectedColour = colourGrid[xPos][yPos];
        // The callback fires before the picker hides.
        colourSelected.callback(selectedColour);
        setVisible(false);
        return true;
    }

    private void populateColourGrid() {
        switch (paletteSize) {
            case PALETTE_SIZE_2:
                Create2ColourPalette();
                break;
            case PALETTE_SIZE_16:
                Create16ColourPalette();
                break;
            case PALETTE_SIZE_64:
                Create64ColourPalette();
                break;
        }
    }

    /**
     * 4*4 array of unique colours
     */
    private void Create16ColourPalette() {
        // Colour i goes to column i % 4 and row i / 4, so black through white form the bottom row.
        Color[] colours = {Color.BLACK, Color.DARK_GRAY, Color.LIGHT_GRAY, Color.WHITE,
                Color.RED, Color.ORANGE, Color.YELLOW, Color.BROWN,
                Color.GREEN, Color.FOREST, Color.CYAN, Color.SKY,
                Color.BLUE, Color.NAVY, Color.PURPLE, Color.PINK};
        colourGrid = new float[4][4];
        for (int i = 0; i < colours.length; i++)
            colourGrid[i % 4][i / 4] = colours[i].toFloatBits();
    }

    /**
     * 8*8 array of unique colours
     */

    private void Create64ColourPalette() {
        colourGrid = new float[8][];
        for (int x = 0; x < colourGrid.length; x++)
            colourGrid[x] = new float[8];
        float[] currentColour = new float[3];
        // The 64 colours are every combination of four levels (0, 1/3, 2/3, 1) in each channel.
        // currentColour is shared by all four calls, so the count continues across them and each
        // cell is written once. The first two calls fill columns 0 to 3 of rows 7, 5, 3, 1 and
        // then 6, 4, 2, 0; the last two fill columns 4 to 7 of rows 3 down to 0 and then 4 up to
        // 7.
        populateColours(currentColour, 7, -2, 4, 0, 1, 4);
        populateColours(currentColour, 6, -2, 4, 0, 1, 4);
        populateColours(currentColour, 3, -1, 4, 4, 1, 4);
        populateColours(currentColour, 4, 1, 4, 4, 1, 4);
    }

    private void Create2ColourPalette() {
        // Two columns of one row each: black on the left, white on the right.
        colourGrid = new float[][] {{Color.BLACK.toFloatBits()}, {Color.WHITE.toFloatBits()}};
    }

    /**
     * The x parameters step the grid's second index, the painted row, and the y parameters step
     * its first index, the painted column.
     */
    private void populateColours(float[] currentColour, int xStart, int xAdd, int xTicks, int yStart, int yAdd, int yTicks) {
        for (; xTicks > 0;) {
            //every column starts again at yStart
            int y = yStart;
            for (int yTick = yTicks; yTick > 0;) {
                // Element 2 of the counter becomes red and element 0 blue, so red changes fastest
                // from cell to cell.
                colourGrid[y][xStart] = Color.toFloatBits(currentColour[2], currentColour[1], currentColour[0], 1);
                incrementColourArray(currentColour);
                yTick--;
                y += yAdd;
            }
            xTicks--;
            xStart += xAdd;
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float alpha) {
        // The batch colour is saved and restored so the palette colours do not carry over into
        // later drawing.
        float previousColour = batch.getPackedColor();
        batch.draw(BaseAssets.get().dot, getLeft(), getBottom(), getWidth(), getHeight());
        float xStep = getWidth() / colourGrid.length;
        float yStep = getHeight()/ colourGrid[0].length;
        for (int x = 0; x < colourGrid.length; x++) {
            for (int y = 0; y < colourGrid[x].length; y++) {
                batch.setPackedColor(colourGrid[x][y]);
                batch.draw(BaseAssets.get().dot, getLeft() + x * xStep, getBottom() + y * yStep, xStep, yStep);
            }
        }
        batch.setPackedColor(previousColour);
    }

    private void incrementColourArray(float[] currentColour) {
        // Adds one third to the last element, carrying into earlier ones like a base-4 counter. An
        // element already at 1 resets to 0 before the next one leftward is bumped, and the loop
        // repeats while a bumped element passes 1, so [0, 0, 1] becomes [0, 1/3, 0]. From all
        // ones, every element resets and it returns at position -1. The 1.000001 limit lets a sum
        // of three thirds count as the top level instead of forcing a carry.
        int position = currentColour.length - 1;
        do {
            if (currentColour[position] >= 1) {
                currentColour[position] = 0;
                position--;
            }
            if (position == -1)
                return;
            currentColour[position] += 0.33333334f;
        } while (currentColour[position] > 1.000001f);
    }

    public enum PaletteSize {
        PALETTE_SIZE_2, PALETTE_SIZE_16, PALETTE_SIZE_64
    }
}
