/*
 * Asks the player to confirm that a drawing is finished before upload, in a dialog opened from
 * DrawScreen that does not close on touch. Each of its two buttons closes the dialog and then
 * reports the answer to the caller's callback: false for not finished, true for done. paintText
 * adds a small centred line about drawings being public, drawn near the dialog's bottom edge.
 * screenResized stacks the done button at the bottom with the not-finished button above it.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.utils.Align;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialogBuilder;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.Callback;

public class UploadDrawingDialog extends IconDialog {
    private final TextButton notFinishedButton;
    private final TextButton finishedButton;

    public UploadDrawingDialog(DrawScreen parentScreen, final Callback<Boolean> confirmationCallback) {
        super(new IconDialogBuilder()
                        .setNinPatchTexture(ECAssets.get().dialog)
                        .setParent(parentScreen)
                        .setMessageFontSettings(Fonts.DIALOG_DISPLAY_TEXT_LARGE)
                        .setMessage(LanguageManager.getString("Upload_Confirmation"))
                        .setMarginSizeRelative(0.06f)
                        .setWidth(0.8f)
        );

        // Touching does not close the dialog, so the answer comes through one of the two buttons.
        closeOnTouch = false;

        notFinishedButton = new TextButton(this, Fonts.BLUE_TEXT_BUTTON, ECAssets.get().blueButtonLong, LanguageManager.getString("Ive-not-finished-yet"), 0.6f);
        notFinishedButton.setTextScale(0.3f);
        notFinishedButton.setWidth(getWidth() * 0.8f);
        notFinishedButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // Closes before calling back, so the caller's code runs with the dialog already
                // closed.
                close();
                confirmationCallback.callback(false);
                return true;
            }
        });

        // Uses a 0.65 size factor and 90% width, against 0.6 and 80% for the not-finished button.
        finishedButton = new TextButton(this, Fonts.GREEN_TEXT_BUTTON, ECAssets.get().greenButtonLong, LanguageManager.getString("Thats-ok-im-done"), 0.65f);
        finishedButton.setTextScale(0.3f);
        finishedButton.setWidth(getWidth() * 0.9f);
        finishedButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                close();
                confirmationCallback.callback(true);
                return true;
            }
        });
    }

    @Override
    public void paintText(ScribbleSpriteBatch batch, float parentAlpha) {
        super.paintText(batch, parentAlpha);

        StrokeFontHelper fontHelper = Fonts.DIALOG_DISPLAY_TEXT_SMALL.set();
        // Wraps the notice to 90% of the dialog width and draws it centred across the full width,
        // 0.08 screen size above the dialog's bottom edge.
        fontHelper.setMaxTextWidth("All drawings are public and may be freely shared", getWidth() * 0.9f);
        fontHelper.drawText(batch, "All drawings are public and may be freely shared",
                getScreenLeft(), getScreenBottom() + BaseScreen.getSize(0.08f), getWidth(), Align.center, false, true);
    }

    @Override
    public void screenResized() {
        super.screenResized();

        finishedButton.setRelativeX(0.5f);
        // The done button is placed first, 0.12 screen size from the bottom, because its top is
        // read to place the other button above it with a gap of a third of its height, e.g. 30px
        // for a 90px button.
        finishedButton.setBottom(BaseScreen.getSize(0.12f));
        notFinishedButton.setRelativeX(0.5f);
        notFinishedButton.setBottom(finishedButton.getTop() + finishedButton.getHeight() * 0.33f);
    }

    @Override
    protected float getAdditionalHeightPx() {
        // Passes a zero factor, against 0.26 in ShowAdvertsDialog.
        return BaseScreen.getSize(0);
    }

    @Override
    protected float getMessageOffsetYPx() {
        // 0.40 screen size, larger than the 0.26 used by ShowAdvertsDialog.
        return BaseScreen.getSize(0.40f);
    }
}
