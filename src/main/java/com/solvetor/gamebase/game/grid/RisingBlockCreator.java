/*
 * Drops one item at a time into the column RisingColumnManager chooses, placing it in the first
 * non-DISABLED cell from row 0 when that cell is INACTIVE, and waits timeBetweenLetterDrops before
 * the next drop.
 */
package com.solvetor.gamebase.game.grid;

public class RisingBlockCreator extends BlockCreator {
    /**
     * Starts at 0, so the first update may drop at once.
     */
    private float timeUntilNextDrop;
    private float timeBetweenLetterDrops = 0.1f;
    private boolean itemDropped;

    RisingColumnManager risingColumnManager;

    public RisingBlockCreator(GridLayer gridLayer, Class<? extends GridItem> itemClass) {
        super(gridLayer, itemClass);
        risingColumnManager = new RisingColumnManager(gridLayer);
    }

    public float getTimeBetweenLetterDrops() {
        return timeBetweenLetterDrops;
    }

    public void setTimeBetweenLetterDrops(float timeBetweenLetterDrops) {
        this.timeBetweenLetterDrops = timeBetweenLetterDrops;
    }

    @Override
    public boolean update(float delta) {
        return tryToDropNewFlower(delta);
    }

    private boolean tryToDropNewFlower(float delta) {
        timeUntilNextDrop -= delta;

        if (timeUntilNextDrop <= 0 && getGridLayer().canCreateNewItem()) {
            int dropXIndex = risingColumnManager.getHighestColumn();
            // Returns false if `dropNewFlower` then declines, in which case the timer is not reset.
            if (dropXIndex != -1) {
                itemDropped = false;
                dropNewFlower(dropXIndex);
                return itemDropped;
            }
        }

        return false;
    }

    private void dropNewFlower(int columnIndex) {
        int rowIndex = 0;

        // Skips DISABLED cells from row 0 upward; with rows 0 and 1 DISABLED the item goes into
        // row 2.
        while (rowIndex < getGridLayer().getRowCount() && getGridLayer().getState(columnIndex, rowIndex) == ItemState.DISABLED) {
            rowIndex++;
        }

        if (rowIndex == getGridLayer().getRowCount()) {
            return;
        }

        // Empty cells report INACTIVE, so an empty cell is accepted; an occupied cell in any other
        // state stops the drop.
        if (getGridLayer().getState(columnIndex, rowIndex) != ItemState.INACTIVE) {
            return;
        }

        createNewItem(columnIndex, rowIndex);
        itemDropped = true;
        timeUntilNextDrop = timeBetweenLetterDrops;
    }
}
