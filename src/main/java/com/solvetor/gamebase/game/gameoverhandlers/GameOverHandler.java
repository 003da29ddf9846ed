/*
 * Base for rules deciding when a game on a grid ends. Subclasses must implement setUp and
 * isGameOver, and may override the empty moveStarted and moveCompleted hooks, and update, which by
 * default returns false.
 */
package com.solvetor.gamebase.game.gameoverhandlers;

import com.solvetor.gamebase.controls.ingame.InfoDisplayData;
import com.solvetor.gamebase.game.flowcontrol.Updatable;
import com.solvetor.gamebase.game.grid.GameGrid;
import com.solvetor.utils.reflection.ReflectedConstruction;

public abstract class GameOverHandler implements Updatable, InfoDisplayData, ReflectedConstruction {

    private transient GameGrid grid;

    public GameOverHandler(GameGrid grid) {
        this.grid = grid;
    }

    public GameGrid getGrid() {
        return grid;
    }

    public abstract void setUp();

    public void moveStarted() {

    }

    public void moveCompleted() {

    }

    public abstract boolean isGameOver();

    @Override public boolean update(float delta) {
        return false;
    }

}
