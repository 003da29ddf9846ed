/*
 * Recycles grid items through one libGDX Pool per item class, building new instances by reflection
 * with a GridLayer constructor argument. getItem obtains and resets an item, releases whatever
 * occupies the target cell, then stores the new item there; release empties an item's cell and
 * hands it back to its pool. In debug builds the obtained and released sets record each item's
 * lifecycle so checkGrid can confirm a layer holds exactly the obtained items, once each, while
 * suspendChecks silences those checks during steps in which the grid is briefly inconsistent.
 */
package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.Pool;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.reflection.ReflectedConstructor;

import java.util.HashSet;

/** Maintains pools of grid items so they can be reused rather than dynamically allocating new instances. */
public class GridItemPool {
    /**
     * Fixed at construction; when false, obtained and released stay null and every debug branch
     * below is skipped.
     */
    public final boolean isDebug = !CommonSettings.isRelease();
    public boolean suspendChecks = false;


    /**
     * Keyed by the class passed to getItem, while release looks pools up by slot.getClass(), so an
     * item goes back only when its runtime class is that key.
     */
    private final ObjectMap<Class<?>, Pool<? extends GridItem>> objects = new ObjectMap<>();
    private final HashSet<Object> obtained, released;

    {
        obtained = isDebug ? new HashSet<>() : null;
        released = isDebug ? new HashSet<>(): null;
    }

    public <T extends GridItem> T getItem(final Class<? extends T> type, final GridLayer<? extends GridItem> gridLayer, final int columnIndex, final int rowIndex) {
        int releasedBefore = isDebug ? released.size() : 0;
        Pool<? extends GridItem> pool = objects.get(type);

        if (pool == null) {
            // newObject runs only when the pool has no free instance; it captures the gridLayer of
            // the call that created the pool, so all items this pool builds receive that layer.
            pool = new Pool<GridItem>() {
                @Override
                protected GridItem newObject() {
                    ReflectedConstructor reflectedConstructor = ReflectedConstructor.getInstance(type);
                    reflectedConstructor.addParameter(GridLayer.class, gridLayer);
                    return (GridItem) reflectedConstructor.createInstance();
                }
            };
            objects.put(type, pool);
        }

        int freeBefore = pool.getFree();
        T item = (T) pool.obtain();
        item.reset();
        item.setup(columnIndex, rowIndex);

        GridItem currentGridItem = gridLayer.get(columnIndex, rowIndex);

        if (isDebug) {
            released.remove(item);

            // When this class's pool holds released items, every obtain must reuse exactly one of them.
            // The set must shrink by one, for example from 3 to 2.
            if (freeBefore > 0 && releasedBefore - released.size() != 1) {
                throw new RuntimeException("Item should have been taken from the pools");
            }

            obtained.add(item);
            currentGridItem = gridLayer.get(columnIndex, rowIndex);

            if (currentGridItem != null && currentGridItem.getState().isVisibleState()) {
                throw new RuntimeException("Active items should not be replaced");
            }
        }

        // release calls layer.set(null), which in debug runs checkGrid; the new item is already in
        // obtained but not yet in the grid, so without suspension checkGrid would throw that not
        // all obtained items are present.
        suspendChecks = true;
        release(currentGridItem);
        suspendChecks = false;
        gridLayer.set(columnIndex, rowIndex, item);
        return item;
    }

    public void release(final GridItem slot) {
        if (slot == null) {
            return;
        }

        Pool pool = objects.get(slot.getClass());
        if (pool == null) {
            // Happens for example after clear() has dropped every pool; the item is then neither
            // freed nor removed from its cell.
            ErrorHandler.logError("Class type not found in pool", true);
            return;
        }
        if (isDebug) {
            if (!obtained.contains(slot) && !suspendChecks) {
                throw new RuntimeException("Releasing item that has not been obtained");
            }

            obtained.remove(slot);
            released.add(slot);
        }

        slot.getLayer().set(slot.getColumnIndex(), slot.getRowIndex(), null);
        pool.free(slot);
    }

    public void checkGrid(GridLayer<? extends GridItem> layer) {
        if (suspendChecks) {
            return;
        }

        // Working copy of obtained: each item met in the grid is removed once, so a failed removal
        // marks a duplicate and leftovers mark obtained items missing from the grid. Example:
        // obtained {A, B} with A in two cells fails on A's second removal.
        HashSet<Object> objectInLayer = new HashSet<Object>(obtained);

        for (int j = 0; j < layer.getRowCount(); j++) {
            for (int i = 0; i < layer.getColumnCount(); i++) {
                GridItem item = layer.get(i, j);
                if (item != null) {
                    if (!obtained.contains(item)) {
                        throw new RuntimeException("An item in the grid has not been obtained");
                    }

                    if (!objectInLayer.remove(item)) {
                        throw new RuntimeException("An obtained item has already appeared in the grid");
                    }

                    if (released.contains(item)) {
                        throw new RuntimeException("An released item is in the grid");
                    }
                }
            }
        }

        if (objectInLayer.size() > 0) {
            throw new RuntimeException("Not all obtained items are in the grid");
        }
    }


    public void clear() {
        // Dropping the pools discards their free items; the next getItem per class builds a new
        // pool bound to that call's layer.
        objects.clear();
        if (isDebug) {
            obtained.clear();
            released.clear();
        }
    }
}
