/*
 * Receives the press, block-selection and release events that GameGrid forwards to input layers.
 */
package com.solvetor.gamebase.game.grid;

public interface GridInputReceiver {
    public void touchDown(int screenX, int screenY, int pointer, int button);
    public void selectBlock(int column, int row);
    public void touchUp(int screenX, int screenY, int pointer, int button);
}
