/*
 * Creates items at randomly chosen INACTIVE cells, one per timeBetweenCreation interval, skipping
 * when the layer's last tally shows no INACTIVE cells or the layer refuses new items.
 */
package com.solvetor.gamebase.game.grid;

import com.badlogic.gdx.utils.Array;
import com.solvetor.utils.global.GlobalRand;

public class StaticBlockCreator extends BlockCreator {
    private float timeUntilNextCreation;

    public float timeBetweenCreation = 0f;

    private Array<GridItem> inactiveItems = new Array<>();

    public StaticBlockCreator(GridLayer gridLayer, Class<? extends GridItem> itemClass) {
        super(gridLayer, itemClass);
    }

    @Override
    public boolean update(float delta) {
        timeUntilNextCreation -= delta;
        if (timeUntilNextCreation > 0) {
            return false;
        }

        if (getGridLayer().getItemInStateCount(ItemState.INACTIVE) == 0 || !getGridLayer().canCreateNewItem()) {
            return false;
        }

        GridLayer gridLayer = getGridLayer();

        inactiveItems.clear();

        for (int i=0; i<getGridLayer().getColumnCount(); i++) {
            for (int j=0; j<gridLayer.getRowCount(); j++) {
                // Calls getState on each cell's item, so every cell must hold an item here.
                if (gridLayer.get(i, j).getState() == ItemState.INACTIVE) {
                    inactiveItems.add(gridLayer.get(i, j));
                }
            }
        }

        if (inactiveItems.size > 0) {
            GridItem gridItem = inactiveItems.get(GlobalRand.nextInt(inactiveItems.size));
            createNewItem(gridItem.getColumnIndex(), gridItem.getRowIndex());
            timeUntilNextCreation = timeBetweenCreation;
            
            if (timeUntilNextCreation <= 0) {
            	// With an interval of zero or less, creation repeats within the same update; each
            	// nested call rescans the cells, but its first check still reads the INACTIVE
            	// count from the layer's last update pass.
            	update(delta);
            }
            
            return true;
        }

        return false;
    }
}
