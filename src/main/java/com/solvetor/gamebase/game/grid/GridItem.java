/*
 * One occupant of a GridLayer cell, placed by column and row and sized by the owning GameGrid's
 * current block size. State changes go through the grid to its listeners before they take effect.
 * Per-frame work is split between updatables run by update and delayed updatables run by
 * delayedUpdate; the hit timer is one of the delayed ones. moveTo hands off to the layer,
 * returning the displaced item to the layer's pool.
 */
package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.reflection.ReflectedConstruction;

public class GridItem implements ReflectedConstruction {
    private int columnIndex;
    private int rowIndex;
    private ItemState state = ItemState.INACTIVE;

    /**
     * Transient fields are skipped by Java serialization; only column, row and state are kept.
     */
    private final transient HitTimer hitTimer = new HitTimer();

    private final transient Array<Updatable> updatables = new Array<>();
    private final transient Array<Updatable> delayedUpdatables = new Array<>();

    protected final transient GameGrid grid;

    private final transient GridLayer<? extends GridItem> layer;

    /**
     * Leaves grid and layer null and registers no hit timer, so setState, the geometry getters and
     * moveTo need an item built with a layer.
     */
    public GridItem() {
        this.grid = null;
        this.layer = null;
    }

    public GridItem(GridLayer<? extends GridItem> layer) {
        this.grid = layer.grid;
        this.layer = layer;

        registerDelayedUpdatable(hitTimer);
    }

    public GridLayer<? extends GridItem> getLayer() {
        return layer;
    }

    public void registerUpdatable(Updatable updatable) {
        updatables.add(updatable);
    }

    public void removeUpdatable(Updatable updatable) {
        updatables.removeValue(updatable, true);
    }

    public void registerDelayedUpdatable(Updatable updatable) {
        delayedUpdatables.add(updatable);
    }

    public void removeDelayedUpdatable(Updatable updatable) {
        delayedUpdatables.removeValue(updatable, true);
    }

    public float getNextHitValue() {
        return hitTimer.getNextHitValue();
    }

    public void addHitTime(float timeTillHit, float hitValue) {
        hitTimer.addHitTime(timeTillHit, hitValue);
    }

    public boolean hasQueuedHit() {
        return hitTimer.hasQueuedHit();
    }

    public void clearHits() {
        hitTimer.clear();
    }

    public ItemState getState() {
        return state;
    }

    /**
     * Same-state calls return early, so listeners fire only on a real change, and before the field
     * changes.
     */
    public void setState(ItemState newState) {
        ItemState oldState = state;

        if (oldState == newState) {
            return;
        }

        grid.itemStateChanging(this, oldState, newState);

        this.state = newState;
    }

    public int getColumnIndex() {
        return columnIndex;
    }

    public void setColumnIndex(int columnIndex) {
        this.columnIndex = columnIndex;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    public void setRowIndex(int rowIndex) {
        this.rowIndex = rowIndex;
    }

    /**
     * True if any updatable returned true; every updatable still runs after one does.
     */
    public boolean update(float deltaTime) {
        boolean result = false;

        for (int i = 0; i < updatables.size; i++) {
            result |= updatables.get(i).update(deltaTime);
        }

        return result;
    }

    public boolean delayedUpdate(float deltaTime) {
        boolean result = false;

        for (int i = 0; i < delayedUpdatables.size; i++) {
            result |= delayedUpdatables.get(i).update(deltaTime);
        }

        return result;
    }

    public float getWidth() {
        return grid.getBlockWidth();
    }

    /**
     * Positions are read from the grid on every call, so they follow resizes; e.g. row 2, grid
     * bottom 125 and block height 50 give bottom 225, top 275 and middle 250.
     */
    public float getBottom() {
        return grid.getBlockBottom(rowIndex);
    }

    public float getLeft() {
        return grid.getBlockLeft(columnIndex);
    }

    public float getHeight() {
        return grid.getBlockHeight();
    }

    public void paint(ScribbleSpriteBatch batch, float deltaTime) {
    }

    public void setup(int column, int row) {
        this.columnIndex = column;
        this.rowIndex = row;
    }

    /**
     * Drops only pending hits; position and state stay.
     */
    public void clear() {
        hitTimer.clear();
    }

    public void reset() {
    }

    /**
     * A Euclidean distance under 1.5 accepts all eight neighbours (diagonals are about 1.41 away)
     * and the item itself, and rejects cells two apart.
     */
    public boolean isAdjacent(GridItem other) {
        return Vector2.dst(columnIndex, rowIndex, other.columnIndex, other.rowIndex) < 1.5f;
    }

    /**
     * The item already in the target cell goes back to the layer's pool before the layer moves
     * this item there.
     */
    public void moveTo(int column, int row) {
        GridItem other = layer.get(column, row);

        if (other == this && GdxUtils.isDebugOrDesktop()) {
            ErrorHandler.logError("You can't move an item onto itself", true);
        }

        layer.getItemPool().release(other);

        layer.moveItem(columnIndex, rowIndex, column, row);
    }

    public void paintGlow(ScribbleSpriteBatch batch) {
    }

    public float getTop() {
        return getBottom() + getHeight();
    }

    public float getMiddleX() {
        return getLeft() + (getWidth() * 0.5f);
    }

    public float getMiddleY() {
        return getBottom() + (getHeight() * 0.5f);
    }
}
