/*
 * Lets the user pick one of 16 brush sizes from a 4 by 4 grid. The constructor fills the grid.
 * paint draws each size as a brush stamp from the DrawCanvas, scaled by the canvas's
 * getLineWidthPx and centred in its cell over a darkened backdrop. Touches are consumed, and on
 * release the touched cell's size becomes the selection and the picker hides itself.
 */
package com.solvetor.gamebase.controls.drawing;

import com.badlogic.gdx.graphics.Color;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class BrushSizePicker extends BaseControl {

    /**
     * Supplies the brush texture and converts each size into a pixel width for painting.
     */
    private final DrawCanvas drawCanvas;
    /**
     * Indexed [column][row], with row 0 painted at the bottom of the control.
     */
    private float[][] brushSizeGrid;
    /**
     * current user selected brush size
     */
    private float selectedSize = 7f;

    public BrushSizePicker(Container parent, DrawCanvas drawCanvas) {
        super(parent);
        this.drawCanvas = drawCanvas;
        populateSizeGrid();

    }

    /**
     * current user selected brush size
     */
    public float getSelectedSize() {
        return selectedSize;
    }

    private void populateSizeGrid() {
        brushSizeGrid = new float[4][];
        for (int x = 0; x < 4; x++) {
            brushSizeGrid[x] = new float[4];
        }
        // Sizes grow by 1.5 from 1 and fill the top row (y = 3) left to right first. The top row
        // therefore holds 1, 2.5, 4 and 5.5, the bottom row holds 19 to 23.5, and the default of 7
        // is the leftmost cell of row 2.
        float brushSize = 1f;
        for (int y = 3; y >= 0; y--)
            for (int x = 0; x < 4; x++) {
            brushSizeGrid[x][y] = brushSize;
            brushSize += 1.5f;
        }
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // Only claims the touch so that the release arrives here; the choice itself is made in
        // touchUp.
        return true;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return true;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Screen y grows downward, so it is flipped to a fraction from the bottom. The touch
        // is clamped to the nearest cell; for example, an xFraction of 0.6 picks column 2.
        float yFraction = (screen.getHeight() - screenY - getBottom())/ getHeight();
        float xFraction = (screenX - getLeft())
                / getWidth();
        int xPos = Math.max(0, Math.min(brushSizeGrid.length - 1, (int) (brushSizeGrid.length * xFraction)));
        int yPos = Math.max(0, Math.min(brushSizeGrid[0].length - 1, (int) (brushSizeGrid[0].length * yFraction)));
        selectedSize = brushSizeGrid[xPos][yPos];
        // The picker hides after every pick.
        setVisible(false);
        return true;
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float alpha) {
        // The backdrop is drawn once in the batch's current colour, then again in 20% black on
        // top.
        batch.draw(BaseAssets.get().dot, getLeft(), getBottom(), getWidth(), getHeight());
        batch.setColor(0, 0, 0, 0.2f);
        batch.draw(BaseAssets.get().dot, getLeft(), getBottom(), getWidth(), getHeight());
        float xStep = getWidth() / brushSizeGrid.length;
        float yStep = getHeight()/ brushSizeGrid[0].length;
        for (int x = 0; x < brushSizeGrid.length; x++) {
            for (int y = 0; y < brushSizeGrid[x].length; y++) {
                batch.setColor(Color.BLACK);
                float brushSize = brushSizeGrid[x][y];
                // The cell holds the size in canvas units; the canvas converts it into the pixel
                // width of the stamp.
                float adjustedBrushSize = drawCanvas.getLineWidthPx(brushSize);
                //draw each brush three times
                for (int i = 0; i < 3; i++)
                    batch.draw(drawCanvas.getBrush(), getLeft() + x * xStep + (xStep - adjustedBrushSize) * 0.5f,
                            getBottom() + y * yStep + (yStep - adjustedBrushSize) * 0.5f, adjustedBrushSize, adjustedBrushSize);
            }
        }
        // Restores white, since the loop leaves the batch colour at black.
        batch.setColor(Color.WHITE);
    }
}
