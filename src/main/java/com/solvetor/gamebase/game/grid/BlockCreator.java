/*
 * Base for objects that add new items to a grid layer. Subclasses decide in update() when to add
 * one and then call createNewItem. That call takes an item of the configured type from the layer's
 * pool at the given cell and notifies every registered listener before returning the item.
 */
package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.utils.Array;
import com.solvetor.utils.reflection.ReflectedConstruction;

public abstract class BlockCreator implements ReflectedConstruction {

    private Array<BlockCreatedListener> listeners = new Array<BlockCreatedListener>();

    private GridLayer gridLayer;
    private Class<? extends GridItem> typeToCreate;

    public BlockCreator(GridLayer gridLayer, Class<? extends GridItem> typeToCreate) {
        this.gridLayer = gridLayer;
        this.typeToCreate = typeToCreate;
    }

    public Class<? extends GridItem> getTypeToCreate() {
        return typeToCreate;
    }

    public abstract boolean update(float delta);

    public GridLayer getGridLayer() {
        return gridLayer;
    }

    /**
     * Listeners see the new item before the caller gets it back.
     */
    protected GridItem createNewItem(int column, int row) {
        GridItem newItem = gridLayer.getItemPool().getItem(typeToCreate, gridLayer, column, row);
        newItemCreated(newItem);
        return newItem;
    }

    private void newItemCreated(GridItem newItem) {
        for (BlockCreatedListener listener : listeners) {
            listener.blockCreated(newItem);
        }
    }

    public void addListener(BlockCreatedListener listener) {
        listeners.add(listener);
    }

    public void removeListener(BlockCreatedListener listener) {
        // Matches by identity (the true flag) and removes only the first occurrence of that
        // instance.
        listeners.removeValue(listener, true);
    }

}
