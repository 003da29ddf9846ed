/*
 * Checks a pooled layer's item pool. A released item is handed out again and moved to its new
 * cell. In a non-release build, the layer refuses to place an item that has already appeared in
 * the grid.
 */
package com.solvetor.gamebase.game.grid;

import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.settings.CommonSettings;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

public class GridItemPoolTest {

    static class PooledLayer extends GridLayer<GameGridTest.Block> {
        PooledLayer(GameGrid grid) {
            super(grid);
        }

        @Override protected boolean usesPooledItems() { return true; }
    }

    @Test
    public void debugBuildsCheckTheGridAgainstThePool() throws Exception {
        GameBaseTestSupport.start();
        GameBaseTestSupport.setting(CommonSettings.IS_RELEASE, false);
        // A 2 by 1 grid with no screen gives the two cells (0,0) and (1,0).
        PooledLayer layer = new PooledLayer(new GameGrid(null, 2, 1, null, null));
        GridItemPool pool = layer.getItemPool();
        GameGridTest.Block first = pool.getItem(GameGridTest.Block.class, layer, 0, 0);
        pool.release(first);
        // A released item is reused.
        assertSame(first, pool.getItem(GameGridTest.Block.class, layer, 1, 0));
        // Reuse moves the item to column 1, the cell given on the second getItem.
        assertEquals(1, first.getColumnIndex());

        try {
            // first already sits at (1,0), so placing it at (0,0) is expected to throw with
            // IS_RELEASE false.
            layer.set(0, 0, first);
            fail("an item in two cells passed the check");
        } catch (RuntimeException expected) {
            assertEquals("An obtained item has already appeared in the grid", expected.getMessage());
        }
    }
}
