package com.solvetor.gamebase.controls.dialogs;

/**
 * The implementation of IconDialogBuilder used to build a IconDialog
 */
public final class IconDialogBuilder extends IconDialogBuilderGeneric<IconDialogBuilder> {

    @Override
    public IconDialog build() {
        // Each call creates a new dialog from the builder's current state.
        return new IconDialog(this);
    }
}
