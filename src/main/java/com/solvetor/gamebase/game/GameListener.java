/*
 * Callback that ScribbleGame.afterLoadingComplete invokes on each registered listener.
 */
package com.solvetor.gamebase.game;

public interface GameListener
{
    void loadingComplete();
}
