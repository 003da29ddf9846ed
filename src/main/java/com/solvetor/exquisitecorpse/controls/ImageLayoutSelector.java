/*
 * Lets the user choose how many of four panels to use by tapping or dragging along a strip of four
 * dots, laid out left to right or top to bottom. A touch maps to a dot index, and
 * setSelectedPanelCount stores index + 1 with a floor of 2 while clearing a paired selector to 0,
 * so the two never both hold a choice. paint greys out the dots beyond the count and draws dashed
 * separators between dots. setWidth and setHeight each derive the other side to keep a 4:1 strip
 * and recompute the square dot size.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;

public class ImageLayoutSelector extends BaseControl
{
    public enum Orientation
    {
        HORIZONTAL,
        VERTICAL
    }

    private static final float MAX_PANELS = 4;
    private final Color notSelectedColour = new Color(0x919191ff);
    private int selectedPanelCount;
    private float panelSize;
    private ImageLayoutSelector pairedPanel;
    private final Orientation orientation;

    public ImageLayoutSelector(Container container, Orientation orientation)
    {
        super(container);
        this.orientation = orientation;
    }

    public int getSelectedPanelCount()
    {
        return selectedPanelCount;
    }

    public void setSelectedPanelCount(int selectedPanelCount)
    {
        // Zero means no selection and is stored as given. Any other count is raised to at least 2,
        // so touching the first dot still selects two. pairedPanel must be set before a nonzero
        // count arrives, because it is cleared without a null check.
        if(selectedPanelCount == 0)
        {
            this.selectedPanelCount = selectedPanelCount;
        }
        else
        {
            this.selectedPanelCount = Math.max(selectedPanelCount, 2);
            pairedPanel.setSelectedPanelCount(0);
        }
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha)
    {
        float px = getLeft();
        float py = getBottom();
        float xi = 0;
        float yi = 0;
        if(orientation == ImageLayoutSelector.Orientation.HORIZONTAL)
        {
            xi = panelSize;
        }
        else
        {
            // Vertical strips start at the top dot and step downwards, so index 0 is the top dot.
            py = getTop() - panelSize;
            yi = -panelSize;
        }

        for(int i = 0; i < MAX_PANELS; i++)
        {
            if(i >= selectedPanelCount)
            {
                batch.setColor(notSelectedColour);
            }
            else
            {
                batch.setColor(Color.WHITE);
            }

            batch.draw(ECAssets.get().dot, px, py, panelSize, panelSize);
            if(i < MAX_PANELS - 1)
            {
                paintDashes(batch, px, py);
            }
            px += xi;
            py += yi;
        }

        batch.setColor(Color.WHITE);
    }

    private void paintDashes(ScribbleSpriteBatch batch, float px, float py)
    {
        // Each separator is 7 dashes (i runs 0 to 6) of length q spaced 2q apart. With q =
        // panelSize / 13, the last dash ends at 12q + q = 13q, exactly one dot edge.
        float q = panelSize / 13;
        float w = 1;
        float h = q;
        batch.setColor(Color.GRAY);

        float xi = 0;
        float yi = 0;

        if(orientation == Orientation.HORIZONTAL)
        {
            // In a horizontal strip the dashes form a vertical line along the dot's right edge; in
            // a vertical strip they run along the dot's bottom edge. Either way the line is at
            // least 1 pixel thick.
            w = Math.max(1, panelSize / 75);
            px += panelSize - w;
            xi = 0;
            yi = q * 2;

        }
        else
        {
            w = q;
            h = Math.max(1, panelSize / 75);
            xi = q * 2;
            yi = 0;
        }

        for(int i = 0; i < 6.5f; i++)
        {
            batch.draw(ECAssets.get().dot, px, py, w, h);
            px += xi;
            py += yi;
        }
    }

    @Override
    public void setWidth(float width)
    {
        super.setWidth(width);

        if(orientation == Orientation.HORIZONTAL)
        {
            super.setHeight(width / MAX_PANELS);
        }
        else
        {
            super.setHeight(width * MAX_PANELS);
        }

        setPanelSize();
    }

    private void setPanelSize()
    {
        // Dots are square and sized by the shorter side: a horizontal width of 400 gives height
        // 100 and panelSize 100.
        panelSize = Math.min(getWidth(), getHeight());
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer)
    {
        handleTouch(screenX, screenY);
        return true;
    }

    @Override
    public void setHeight(float height)
    {
        super.setHeight(height);

        if(orientation == Orientation.HORIZONTAL)
        {
            super.setWidth(height * MAX_PANELS);
        }
        else
        {
            super.setWidth(height / MAX_PANELS);
        }

        setPanelSize();
    }

    public void setPairedPanel(ImageLayoutSelector pairedPanel)
    {
        this.pairedPanel = pairedPanel;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button)
    {
        handleTouch(screenX, screenY);

        return true;
    }

    private void handleTouch(int screenX, int screenY)
    {
        float x = (screenX - getLeft()) / getWidth();
        // Screen y grows downwards, so it is flipped before being made relative to the control.
        float y = (screen.getHeight() - screenY - getBottom()) / getHeight();
        int xi = Math.min((int)(x * MAX_PANELS), (int)MAX_PANELS - 1);
        // The vertical index counts from the top, so y = 0.9 gives 3 - 3 = 0, the top dot. Both
        // indices are capped at 3. A drag past the first dot yields a count below 1, which
        // setSelectedPanelCount raises to 2.
        int yi = Math.min((int)MAX_PANELS - 1 - (int)(y * MAX_PANELS), (int)MAX_PANELS - 1);

        if(orientation == Orientation.VERTICAL)
        {
            setSelectedPanelCount(yi + 1);
        }
        else
        {
            setSelectedPanelCount(xi + 1);
        }
    }
}
