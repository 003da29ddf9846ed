package com.solvetor.gamebase.controls.ingame.itemSelector;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.utils.ObjectSet;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.assets.BaseAssets;
import com.solvetor.gamebase.game.grid.GameGrid;
import com.solvetor.gamebase.game.grid.GridItem;
import com.solvetor.gamebase.game.grid.GridLayer;
import com.solvetor.gamebase.game.grid.ItemState;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

/**
 * Used when the user is selecting an item from a grid, you specify the layer that the user is allowed to
 * select from, then you can either select one item or a certain number of items
 *
 * Note: We use the selectedItems set because if you want to check the currently selected item, call set.first() this
 * works because there is only one item in the set, if you aren't sure about how many items are selected here then
 * just loop through the list using an iterator.
 *
 * Optionally you can specify the total number of blocks that can be selected, when the selection limit is reached
 * it wont select any more items.
 *
 * Extend this class to decide which blocks can be selected
 */
public abstract class GridItemSelector extends BaseControl {
    private GameGrid grid;
    protected final GridLayer selectableLayer;
    private ObjectSet<GridItem> selectedItems = new ObjectSet<>();
    private int selectableItemCount = Integer.MAX_VALUE;
    private boolean onlyAllowAdjacent = false;
    private float currentFade = 0;

    public GridItemSelector(ContainerScreen screen, GameGrid grid, GridLayer selectableLayer) {
        super(screen);

        this.grid = grid;
        this.selectableLayer = selectableLayer;

        // Overrides the unlimited field default: a new selector allows two items until
        // setSelectableItemCount() is called.
        setSelectableItemCount(2);

        // Covers the whole screen so every touch reaches it and the fade darkens everything.
        setLeft(screen.getLeft());
        setBottom(screen.getBottom());

        setWidth(BaseScreen.getScreenWidth());
        setHeight(BaseScreen.getScreenHeight());
    }

    @Override
    public boolean update(float delta) {
        currentFade = getCurrentFade(delta);

        return super.update(delta);
    }

    /**
     * The fade only rises, by 4 per second, capped at 0.75; from 0 it reaches the cap after about
     * 0.19 s.
     */
    protected float getCurrentFade(float delta) {
        float desiredFade = 0.75f;

        return Math.min(currentFade + delta * 4, desiredFade);
    }

    public GameGrid getGrid() {
        return grid;
    }

    public boolean isOnlyAllowAdjacent() {
        return onlyAllowAdjacent;
    }

    public void setOnlyAllowAdjacent(boolean onlyAllowAdjacent) {
        this.onlyAllowAdjacent = onlyAllowAdjacent;
    }

    public int getSelectableItemCount() {
        return selectableItemCount;
    }

    public void setSelectableItemCount(int selectableItemCount) {
        this.selectableItemCount = selectableItemCount;
    }

    public ObjectSet<GridItem> getSelectedItems() {
        return selectedItems;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        // A null result means the touch missed the grid and nothing changes.
        int[] blockPos = grid.pointToBlock(screenX, screenY, 0.5d);

        if (blockPos != null) {
            GridItem block = selectableLayer.get(blockPos[0], blockPos[1]);

            tryToSelectOrDeselectBlock(block);
        }

        // Always consumes the touch, even when it misses the grid.
        return true;
    }

    /**
     * Deselects the block if it is already selected, otherwise tries to select it
     */
    protected void tryToSelectOrDeselectBlock(GridItem block) {
        // Deselecting skips the disabled, canSelectBlock and limit checks, so a selected item can
        // always be removed.
        if (isSelected(block)) {
            deselectItem(block);
        } else {
            tryToSelectBlock(block);
        }
    }

    /**
     * Selects the block if: The block isn't disabled, we can select items, and it won't
     * go over the max selection limit
     */
    private void tryToSelectBlock(GridItem block) {
        //dont bother selecting disabled blocks
        if (block.getState() == ItemState.DISABLED) return;

        if (canSelectBlock(block)) {
            // With a limit of one, a new tap replaces the selection instead of being refused, and
            // adjacency is not checked.
            if (selectableItemCount == 1) {
                //ensure there is only one item in the selected set at a time
                selectedItems.clear();
                selectedItems.add(block);
            } else {
                //this means that we have multiple items to select, so first we need to check to see
                //if we can select anymore items

                if (selectedItems.size < selectableItemCount) {
                    //we can select the item - but only if we either dont have the 'onlyAllowAdjacent' flag on, or
                    //we do have the flag on and the block is adjacent to one of our already selected blocks
                    if (!onlyAllowAdjacent || isAdjacent(block)) {
                        selectedItems.add(block);
                    }
                }
            }
        }
    }

    private boolean isAdjacent(GridItem block) {
        //the block is obviously adjacent if there is nothing else selected
        if (selectedItems.size == 0) return true;

        // Being adjacent to any selected block is enough, so the selection can grow as a chain;
        // removing a middle block can leave the rest unconnected.
        for (GridItem selectedBlock : selectedItems) {
            if (block.isAdjacent(selectedBlock)) return true;
        }

        return false;
    }

    private void deselectItem(GridItem block) {
        selectedItems.remove(block);
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        //ToDo: allow for touch drags
        return true;
    }

    /**
     * Can the user select the block, ie, is it allowed to select that block, since some
     * blocks will be non selectable
     */
    protected abstract boolean canSelectBlock(GridItem block);

    private boolean isSelected(GridItem block) {
        return selectedItems.contains(block);
    }

    @Override
    public void paint(ScribbleSpriteBatch batch, float delta) {
        // Order matters: the fade darkens everything, the selectable layer is drawn over it at
        // full brightness, then the glow of selected items goes on top.
        paintFade(batch);
        paintSelectableLayer(batch);
        paintSelectedItems(batch);
    }

    protected void paintSelectableLayer(ScribbleSpriteBatch batch) {
        for (int row = 0; row < selectableLayer.getRowCount(); ++row) {
            for (int column = 0; column < selectableLayer.getColumnCount(); ++column) {
                selectableLayer.get(column, row).paint(batch, 0);
            }
        }
    }

    protected void paintFade(ScribbleSpriteBatch batch) {
        batch.setColor(0, 0, 0, currentFade);
        batch.draw(BaseAssets.get().dot, getLeft(), getBottom(), getWidth(), getHeight());
        // Restores the batch tint so later drawing is not darkened.
        batch.setColor(Color.WHITE);
    }

    protected void paintSelectedItems(ScribbleSpriteBatch batch) {
        for (GridItem item : getSelectedItems()) {
            item.paintGlow(batch);
        }
    }
}
