/*
 * Builds a 4 by 4 grid with one layer of falling blocks and a game-over handler that ends after a
 * single move, then steps it and feeds it touches. A FallingBlockCreator makes the blocks, a
 * listener sets each one ACTIVE, and a StraightFalling updatable moves them down. The grid hands
 * touches to the layer, which selects blocks, and it reports game over through OneMove. The grid
 * test's Block is reused by the pool test.
 */
package com.solvetor.gamebase.game.grid;

import com.solvetor.gamebase.GameBaseTestSupport;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.game.gameoverhandlers.GameOverHandler;
import com.solvetor.gamebase.game.movement.ItemMovement;
import com.solvetor.gamebase.game.movement.Moveable;
import com.solvetor.gamebase.game.movement.StraightFalling;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class GameGridTest {

    /**
     * Grid item that can always move; its ItemMovement holds the yOffset the test reads while a
     * block falls and after it lands.
     */
    public static class Block extends GridItem implements Moveable {
        final ItemMovement movement = new ItemMovement();

        public Block(GridLayer<? extends GridItem> layer) {
            super(layer);
        }

        @Override public boolean canMove() { return true; }
        @Override public ItemMovement getItemMovement() { return movement; }
    }

    static class BlockLayer extends GridLayer<Block> implements GridInputReceiver {
        BlockLayer(GameGrid grid) {
            super(grid);
        }

        @Override public void touchDown(int screenX, int screenY, int pointer, int button) { }
        /**
         * Drag selection goes through the layer's own selectBlockIfAdjacentOrNew, which accepts
         * the diagonal step from (0,0) to (1,1) below.
         */
        @Override public void selectBlock(int column, int row) { selectBlockIfAdjacentOrNew(column, row); }
        @Override public void touchUp(int screenX, int screenY, int pointer, int button) { }
    }

    /** The game ends after one move. */
    public static class OneMove extends GameOverHandler {
        int moves;

        public OneMove(GameGrid grid) {
            super(grid);
        }

        /**
         * setUp clears the count, so each game starts at zero moves, and one completed move makes
         * isGameOver true.
         */
        @Override public void setUp() { moves = 0; }
        @Override public void moveCompleted() { moves++; }
        @Override public boolean isGameOver() { return moves > 0; }
        @Override public String getDisplayTitle() { return "moves"; }
        @Override public String getDisplayValue() { return "" + moves; }
        @Override public String getDisplayInfo() { return ""; }
    }

    @Test
    @SuppressWarnings("unchecked")
    public void fillsFallsSelectsAndEndsThroughItsGameOverHandler() throws Exception {
        GameBaseTestSupport.start();
        BaseScreen.setScreenSizes(480, 800);
        ContainerScreen screen = new ContainerScreen(ScribbleGame.getGame()) {
            @Override protected String getScreenName() { return "grid"; }
        };
        // The handler is passed as a class, so the grid builds OneMove itself and the test never
        // holds it.
        GameGrid grid = new GameGrid(screen, 4, 4, null, new Class[]{OneMove.class});
        // 400 px over 4 columns and 4 rows makes each cell 100 px square, which the touch
        // coordinates below rely on.
        grid.setWidth(400);
        grid.setHeight(400);
        BlockLayer layer = new BlockLayer(grid);
        FallingBlockCreator creator = new FallingBlockCreator(layer, Block.class);
        // Each new block is set ACTIVE, the state counted once all 16 cells are filled.
        creator.addListener(item -> item.setState(ItemState.ACTIVE));
        layer.setBlockCreator(creator);
        grid.addLayer(layer);
        grid.registerUpdatable(new StraightFalling(layer));
        grid.initialise();

        // After 0.2 s the first block is still falling (positive yOffset) and the top row, row 3,
        // is still empty.
        grid.update(0.1f);
        grid.update(0.1f);
        Block first = layer.get(0, 0);
        assertTrue(first != null && first.movement.yOffset > 0 && layer.get(0, 3) == null);
        // A further 4 s lets every cell fill and every block come to rest.
        for (int i = 0; i < 40; i++) grid.update(0.1f);
        assertEquals(16, layer.getItemInStateCount(ItemState.ACTIVE));
        assertEquals(0f, first.movement.yOffset, 0f);

        // y-down screen touches: block (0,0) has its centre at (50, 800 - 50), block (1,1) at (150, 800 - 150)
        grid.touchDown(50, 750, 0, 0);
        // Dragging from block (0,0) to block (1,1) selects both, in that order.
        grid.touchDragged(150, 650, 0);
        assertEquals(2, layer.getSelectedBlocks().size);
        assertTrue(layer.getSelectedBlocks().get(1) == layer.get(1, 1));
        assertFalse(grid.isGameOver());
        // Releasing completes one move, and the next update lets OneMove report game over.
        grid.touchUp(150, 650, 0, 0);
        grid.update(0.1f);
        assertTrue(grid.isGameOver());
        // Once the game is over, a touch on block (2,0) at (250, 750) leaves the two-block
        // selection as it was.
        grid.touchDown(250, 750, 0, 0);
        assertEquals(2, layer.getSelectedBlocks().size);
    }
}
