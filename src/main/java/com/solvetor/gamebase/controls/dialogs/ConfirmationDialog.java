/*
 * Icon dialog that asks a yes or no question with tick and cross buttons. Each button closes the
 * dialog and then passes true or false to the builder's callback, if there is one.
 */
package com.solvetor.gamebase.controls.dialogs;

import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.screens.BaseScreen;

public class ConfirmationDialog extends IconDialog {

    private final Button tickButton;
    private final Button crossButton;

    public ConfirmationDialog(final ConfirmationDialogBuilder builder) {
        super(builder);
        // Both buttons are built at size 0.16 from the builder's textures.
        tickButton = new Button(this, builder.tickButtonTexture, 0.16f);
        tickButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // Closing comes first, so the callback runs with the dialog already closed.
                close();
                if (builder.callback != null) {
                    builder.callback.callback(true);
                }
                return true;
            }
        });
        crossButton = new Button(this, builder.crossButtonTexture, 0.16f);
        crossButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                close();
                if (builder.callback != null) {
                    builder.callback.callback(false);
                }
                return true;
            }
        });
        // Closing on a touch is turned off, leaving the two buttons to dismiss the dialog with an
        // answer.
        closeOnTouch = false;
    }

    @Override
    public void screenResized() {
        super.screenResized();
        // The tick goes at a quarter of the width and the cross at three quarters, both at 10%
        // height.
        tickButton.setRelativePosition(0.25f, 0.1f);
        crossButton.setRelativePosition(0.75f, 0.1f);
    }

    @Override
    protected float getMessageOffsetYPx() {
        return BaseScreen.getSize(0.22f);
    }
}
