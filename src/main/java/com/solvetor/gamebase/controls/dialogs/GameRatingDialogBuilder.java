/*
 * Concrete builder that defaults to a modal dialog 0.9 wide and builds a GameRatingDialog.
 */
package com.solvetor.gamebase.controls.dialogs;

public class GameRatingDialogBuilder extends GameRatingDialogBuilderGeneric<GameRatingDialogBuilder>
{
    public GameRatingDialogBuilder()
    {
        width = 0.9f;
        modal = true;
    }

    @Override
    public GameRatingDialog build()
    {
        return new GameRatingDialog(this);
    }
}
