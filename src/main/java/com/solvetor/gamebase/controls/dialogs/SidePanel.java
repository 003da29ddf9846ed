/*
 * A dialog docked against the left or right screen edge, showing an optional title, a close button
 * and a vertical list of menu items, each an icon button with text to its right. Layout happens in
 * screenResized, which resizes the panel. setPanelPositions then places the close button, and
 * setItemPositions stacks the items below the title. paint and paintText read those positions, so
 * an item added with addMenuItem has no position until that layout runs again. A button covering
 * the screen beside the panel, repositioned on every update, closes the panel when touched, as
 * does the close button. The one stroke font is shared, so its settings are switched before each
 * measurement or draw.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.TextPainter;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.ScribbleMath;

public class SidePanel extends Dialog implements TextPainter {

    protected Button closeButton;
    protected StrokeFontHelper.Settings titleFont;
    protected StrokeFontHelper.Settings textFont;
    //font variables
    protected StrokeFontHelper font;
    protected String title;
    /**
     * Indent from the panel's left edge to where title and item text start; the close button is
     * centred horizontally within this strip.
     */
    protected float textLeft;
    private final TextureRegion dividerTexture;
    /**
     * Fraction of an icon's height plus the item spacing, measured up from the icon's bottom, at
     * which each divider is drawn.
     */
    public float dividerPositioning = 0.46f;

    /**
     * Computed when the panel is created and again on each resize.
     */
    private float TITLE_OFFSET = BaseScreen.getSize(0.03f);
    private final Array<MenuItem> items = new Array<MenuItem>();
    /**
     * The width given to the constructor; every resize passes it through BaseScreen.getSize to set
     * the panel's actual width.
     */
    private final float width;
    /**
     * Vertical distance between consecutive item bottoms, set by calculateItemHeight during
     * layout.
     */
    private float itemHeight;
    /**
     * Upper bound on itemHeight, so that a few items are not spread over the whole panel height;
     * it is recomputed on resize.
     */
    private float MAX_ITEM_HEIGHT = BaseScreen.getSize(0.15f);
    /**
     * Covers the screen beside the panel; update resizes and moves it each frame.
     */
    private Button touchToClose;

    public SidePanel(ContainerScreen screen, NinePatchControl.Textures textures, TextureRegion dividerTexture, float width, float height) {
        super(new DialogBuilder()
                .setParent(screen)
                .setNinPatchTexture(textures)
                .setWidth(width)
                .setHeight(height));
        font = BaseAssets.get().strokeFont;
        textLeft = BaseScreen.getSize(0.15f);
        //this dialog does not oscillate when it opens
        this.width = width;
        setDialogOpenOscillations(0);
        this.dividerTexture = dividerTexture;
        setEnableBackButton(true);
        // Must run in the constructor, because update dereferences touchToClose on every frame.
        handleClosing();
    }

    @Override
    public void initialise() {
        super.initialise();
    }

    /**
     * sets all 4 sizes for the side panel based on the direction it is closing in, saves mucking around in the subclasses to do it.
     */
    private void setSizes() {
        // Zeroes the scale on the edge the panel closes toward and on both edges perpendicular to
        // it, keeping the opposite edge's scale; with LEFT only rightScale is kept.
        switch (getCloseDirection()) {
            case UP:
                topScale = 0;
                leftScale = 0;
                rightScale = 0;
                break;
            case DOWN:
                bottomScale = 0;
                leftScale = 0;
                rightScale = 0;
                break;
            case LEFT:
                leftScale = 0;
                topScale = 0;
                bottomScale = 0;
                break;
            case RIGHT:
                rightScale = 0;
                topScale = 0;
                bottomScale = 0;
                break;
        }
        setComponentSizes();
    }

    @Override
    public CloseDirection getCloseDirection() {
        return CloseDirection.LEFT;
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float alpha) {
        super.paint(batch, alpha);
        // Dividers are drawn only when a divider texture was given; their height comes from the
        // texture's region height converted to screen pixels.
        if (dividerTexture != null) {
            float dividerHeight = BaseScreen.getPixelSizeFromTextureSize(dividerTexture.getRegionHeight());
            // For example, an icon 40 high with its bottom at 100 and an itemHeight of 50 puts the
            // divider at 100 + 90 * 0.46 = 141.4, and the extra divider under the last item at
            // 91.4.
            for (int i = 0; i < items.size; i++) {
                Button iconButton = items.get(i).iconButton;
                //paint a divider above each item
                batch.draw(dividerTexture,
                        getLeft(),
                        iconButton.getBottom() + (iconButton.getHeight() + itemHeight) * dividerPositioning,
                        getWidth(), dividerHeight);
                //paint an extra divider below the last item
                if (i == items.size - 1)
                {
                    batch.draw(dividerTexture, getLeft(),
                            //start at the divider above the last entry and go down by 1 item height
                            iconButton.getBottom() + (iconButton.getHeight() + itemHeight) * dividerPositioning - itemHeight,
                            getWidth(), dividerHeight);
                }
            }
        }
    }

    @Override
    public void setTargetPosition() {
        // Docks the panel flush against the right screen edge when closing right, otherwise
        // against the left edge, with its bottom at the bottom of the screen in both cases.
        if (getCloseDirection() == CloseDirection.RIGHT)
            targetX = BaseScreen.getScreenWidth() - getWidth();
        else
            targetX = 0;
        targetY = 0;
    }

    /**
     * closes the panel when the user clicks outside it.
     */
    private void handleClosing() {
        touchToClose = new Button(this, null, 1f);
        touchToClose.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                close();
                return true;
            }
        });
        touchToClose.setReceivesInput(BaseControl.ReceivesInput.ALWAYS);
    }

    /**
     * Create the close button
     */
    protected void createCloseButton(TextureRegion textureRegion, float size) {
        closeButton = new Button(this, textureRegion, size);
        closeButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                close();
                return true;
            }
        });
    }

    @Override
    public void screenResized() {
        // Both sizes are refreshed before super.screenResized and the layout below, since title
        // and item positions are computed from them.
        TITLE_OFFSET = BaseScreen.getSize(0.03f);
        MAX_ITEM_HEIGHT = BaseScreen.getSize(0.15f);
        super.screenResized();
        // The stored constructor width is converted afresh each time, while the height always
        // spans the full screen.
        setWidth(BaseScreen.getSize(width));
        setHeight(BaseScreen.getScreenHeight());
        // setSizes applies the scales and component sizes first; the children are then positioned
        // against the new panel height, and setPositions(false) runs last.
        setSizes();
        //calculate all relative positions of elements in the panel (they all generally need a position/size update).
        setPanelPositions();
        setPositions(false);
    }

    /**
     * override to position all non-menu item child components
     */
    protected void setPanelPositions() {
        if (closeButton != null) {
            // For a panel 1000 high with a TITLE_OFFSET of 30, a title 40 high and a button 30
            // high, the bottom is 1000 - 70 + 5 = 935, centring the button on the title band.
            closeButton.setLeft((textLeft - closeButton.getWidth()) * 0.5f);
            closeButton.setBottom(getHeight() - (TITLE_OFFSET + getTitleHeight())
                    + (getTitleHeight() - closeButton.getHeight()) * 0.5f);
        }
        setItemPositions();
    }

    /**
     * calculates the height of each item
     */
    private void calculateItemHeight() {
        float availableHeight = getHeight() - TITLE_OFFSET - getMargin() - getTitleHeight();
        // The height left below the title band and margin is shared evenly among the items and
        // capped at MAX_ITEM_HEIGHT; with no items the result is 0, which avoids a division by
        // zero. For example, 800 pixels over 10 items gives 80, while 2 items would give 400 and
        // be capped.
        float maxHeight = items.size == 0 ? 0 : availableHeight / items.size;
        itemHeight = ScribbleMath.min(MAX_ITEM_HEIGHT, maxHeight);
    }

    private float getTitleHeight() {
        // Returns 0 unless both a title and a title font are set; measuring switches the shared
        // font to the title settings as a side effect.
        if (title != null && titleFont != null) {
            font.setSettings(titleFont);
            return font.getBounds(title).height;
        }
        return 0;
    }

    private void setItemPositions() {
        // Items are stacked downward in the order they were added, starting from the same top edge
        // that calculateItemHeight uses, each bottom one itemHeight below the previous.
        float yPos = getHeight() - TITLE_OFFSET - getMargin() - getTitleHeight();
        // Must run before the loop, because the loop reads itemHeight.
        calculateItemHeight();
        for (int i = 0; i < items.size; i++) {
            MenuItem item = items.get(i);
            yPos -= itemHeight;
            item.iconButton.setBottom(yPos);
            item.iconButton.setLeft(getMargin());
            // The text touch area starts at the icon's right edge and copies the icon's bottom and
            // height, so the icon and its text form one touch row.
            item.touchButton.setLeft(item.iconButton.getRight());
            //subtract the text indent and the margin
            item.touchButton.setWidth(getWidth() - textLeft - getMargin());
            item.touchButton.setBottom(item.iconButton.getBottom());
            item.touchButton.setHeight(item.iconButton.getHeight());
        }
    }

    /**
     * @param text       the item to display
     * @param iconButton the icon button to display to the left of the item text
     * @return the new menu item
     */
    public MenuItem addMenuItem(final String text, final Button iconButton) {
        // Only creates and records the item; it gets no position until setPanelPositions runs
        // again.
        final MenuItem item = new MenuItem();
        item.text = text;
        item.iconButton = iconButton;
        //if the user clicks on the text we will trigger the icon button
        item.touchButton = new Button(this, null, 1f);
        item.touchButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                item.iconButton.clicked();
                return true;
            }
        });
        items.add(item);
        return item;
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float alpha) {
        if (title != null && titleFont != null) {
            font.setSettings(titleFont);
            // The title is fitted to the width of the text column and drawn at TITLE_OFFSET below
            // the panel height.
            font.setMaxTextWidth(title, getWidth() - textLeft - getMargin());
            font.drawText(batch, title,
                    getLeft() + textLeft, getHeight() - TITLE_OFFSET,
                    getWidth() - textLeft - getMargin(),
                    Align.left, false, false);
        }
        if (textFont != null) {
            for (int i = 0; i < items.size; i++) {
                MenuItem item = items.get(i);
                float textWidth = getWidth() - getMargin() - textLeft;
                font.setSettings(textFont);
                GlyphLayout layout = font.setMaxTextWidth(item.text, textWidth);
                // Centres the text block on the icon: an icon top of 200, an icon height of 50 and
                // a text height of 20 give 200 - 15 = 185.
                float yPos = item.iconButton.getTop() - (item.iconButton.getHeight() - layout.height) * 0.5f;
                font.drawText(batch, item.text, getLeft() + textLeft, yPos, textWidth, Align.left, false, true);
            }
        }
    }

    @Override
    public boolean update(float delta) {
        boolean updated = super.update(delta);
        // Repositioned every frame so that the close area follows the panel as it moves. It fills
        // the side of the screen away from the docked edge, its width being the screen width minus
        // the panel width.
        if (getCloseDirection() == CloseDirection.RIGHT)
            touchToClose.setRight(getLeft());
        else
            touchToClose.setLeft(getRight());
        touchToClose.setBottom(getBottom());
        touchToClose.setHeight(BaseScreen.getScreenHeight());
        touchToClose.setWidth(BaseScreen.getScreenWidth() - getWidth());
        return updated;
    }

    public static class MenuItem {
        public String text;
        public Button iconButton;
        /**
         * Set only by addMenuItem; its click listener forwards each click to iconButton.
         */
        private Button touchButton;
    }
}
