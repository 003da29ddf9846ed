/*
 * Drops new items into the grid on a timer. Each unpaused update counts down the timer when
 * updateTimerInUpdate is set; otherwise the owner must call updateTimer. Once the timer is at zero
 * and the layer allows a new item, a column is taken from DropColumnManager. The item goes into
 * that column's lowest non-disabled cell if that cell is empty, and the countdown restarts. With
 * no column available gridFullListener is told instead, and update returns true only when an item
 * was actually placed.
 */
package com.solvetor.gamebase.game.grid;

public class FallingBlockCreator extends BlockCreator {

    private boolean paused;
    private float timeBetweenLetterDrops = 0.05f;
    /**
     * Starts at 0, so the first unpaused update can drop an item at once.
     */
    private float timeUntilNextDrop;
    private final DropColumnManager dropColumnManager;
    private boolean itemDropped;

    /**
     * When false, update() never advances the timer, and drops wait for external updateTimer
     * calls.
     */
    public boolean updateTimerInUpdate = true;

    public GridFullListener gridFullListener;

    public FallingBlockCreator(GridLayer<? extends GridItem> gridLayer, Class<? extends GridItem> typeToCreate) {
        super(gridLayer, typeToCreate);
        dropColumnManager = new DropColumnManager(gridLayer);
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public float getTimeBetweenLetterDrops() {
        return timeBetweenLetterDrops;
    }

    /**
     * Clamps the remaining time so that a shorter interval takes effect at once: with 0.5 left,
     * setting 0.2 leaves 0.2.
     */
    public void setTimeBetweenLetterDrops(float timeBetweenLetterDrops) {
        this.timeBetweenLetterDrops = timeBetweenLetterDrops;
        if (this.timeUntilNextDrop > timeBetweenLetterDrops) {
            this.timeUntilNextDrop = timeBetweenLetterDrops;
        }
    }

    @Override
    public boolean update(float delta) {
        return !paused && tryToDropNewFlower(delta);
    }

    private boolean tryToDropNewFlower(float delta) {
        if (updateTimerInUpdate) {
            updateTimer(delta);
        }

        if (timeUntilNextDrop <= 0) {
            if (getGridLayer().canCreateNewItem()) {
                int lowestDropColumn = dropColumnManager.getLowestDropColumn();
                if (lowestDropColumn != -1) {
                    // Cleared first because dropNewFlower can return without placing anything, in
                    // which case the timer isn't reset and the drop is retried on the next update.
                    itemDropped = false;
                    dropNewFlower(lowestDropColumn);
                    return itemDropped;
                }
                else if (gridFullListener != null) {
                    // Because the timer isn't reset on this path, the listener is called again on
                    // every update while the grid stays full.
                    gridFullListener.gridFull();
                }
            }
        }

        return false;
    }

    public boolean updateTimer(float delta) {
        timeUntilNextDrop -= delta;
        return timeUntilNextDrop <= 0;
    }

    /**
     * Scans upward from the bottom row past DISABLED cells: with 5 rows where rows 4 and 3 are
     * disabled, bottomY becomes 2, and the item is placed only if that cell is INACTIVE.
     */
    private void dropNewFlower(int lowestDropColumn) {
        int bottomY = getGridLayer().getRowCount() - 1;
        while (bottomY > -1 && getGridLayer().getState(lowestDropColumn, bottomY) == ItemState.DISABLED) {
            bottomY--;
        }

        if (bottomY == -1) {
            return; //No space to drop new flower in the desired column.
        }

        if (getGridLayer().getState(lowestDropColumn, bottomY) != ItemState.INACTIVE) {
            return; //Something is still in the column so can't drop a new letter.
        }

        createNewItem(lowestDropColumn, bottomY);
        itemDropped = true;
        timeUntilNextDrop = timeBetweenLetterDrops;
    }

    /**
     * Clamped because the timer keeps going negative while a drop is waiting for space.
     */
    public float getTimeUntilNextDrop() {
        return Math.max(timeUntilNextDrop, 0);
    }

    public void resetLetterDropTime() {
        timeUntilNextDrop = timeBetweenLetterDrops;
    }

    public abstract static class GridFullListener {
        public abstract void gridFull();
    }

}
