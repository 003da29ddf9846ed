/*
 * Draws a full-screen tint by stretching the dot texture over its bounds in black, scaled by
 * fadeAmount. It claims every touch by returning true from each touch handler, and it receives
 * input only while visible. On each resize it can snap to the parent screen's origin, or to 0,0,
 * and to the full screen size.
 */
package com.solvetor.gamebase.controls.visual;

import com.badlogic.gdx.graphics.Color;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

public class FadeSheet extends BaseControl {
    public boolean setSizeOnResize = true;
    public boolean setPositionOnResize = true;
    /**
     * Meant for the range 0 to 1, where 0 draws nothing visible and 1 draws the full colour; the
     * same value is used as the alpha.
     */
    private float fadeAmount = 0f;
    private final Color fadeColour = Color.BLACK.cpy();

    public FadeSheet(Container parent) {
        super(parent);
        forcePaintText = true;
        setReceivesInput(ReceivesInput.WHEN_VISIBLE);
    }

    @Override
    public void screenResized() {
        super.screenResized();

        if (setPositionOnResize) {
            // A ContainerScreen parent supplies its own left and bottom, so the sheet lines up
            // with that screen instead of with 0,0.
            if (parent instanceof ContainerScreen) {
                ContainerScreen cs = (ContainerScreen) parent;
                setLeft(cs.getLeft());
                setBottom(cs.getBottom());
            } else {
                setLeft(0f);
                setBottom(0f);
            }
        }

        if (setSizeOnResize) {
            setWidth(BaseScreen.getScreenWidth());
            setHeight(BaseScreen.getScreenHeight());
        }
    }

    public float getFadeAmount() {
        return fadeAmount;
    }

    public void setFadeAmount(float fadeAmount) {
        this.fadeAmount = fadeAmount;
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float deltaTime) {
        // The colour channels are multiplied by the alpha as premultiplied-alpha blending expects;
        // e.g. a fadeAmount of 0.5 on black gives (0, 0, 0, 0.5).
        batch.setColor(
                fadeColour.r * fadeAmount, fadeColour.g * fadeAmount,
                fadeColour.b * fadeAmount, fadeAmount);

        batch.draw(BaseAssets.get().dot, getLeft(), getBottom(), getWidth(), getHeight());

        // Resetting to white keeps later draws on the shared batch from taking on this tint.
        batch.setColor(Color.WHITE);
    }

    /**
     * Each touch handler returns true, so the sheet consumes the event.
     */
    @Override
    public boolean touchEnter(int x, int y, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchLeave(int x, int y, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchUp(int x, int y, int pointer, int button) {
        return true;
    }

    @Override
    public boolean touchDragged(int x, int y, int pointer) {
        return true;
    }

    @Override
    public boolean touchDown(int x, int y, int pointer, int button) {
        return true;
    }
}
