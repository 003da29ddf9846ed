/*
 * Asks the player once whether to keep adverts or pay, in a dialog that does not close on touch.
 * Either button stores the current time in LocalData under ADS_DIALOG_SHOWN_TIME and closes the
 * dialog. ShowIfRequired reads that value back and opens a new dialog only while none has been
 * stored. screenResized stacks the two buttons near the bottom of the dialog, and both overridden
 * sizes return the same value.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.IconDialogBuilder;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

public class ShowAdvertsDialog extends IconDialog {
    /**
     * Key for the time in milliseconds of the player's answer; a stored 0 and a missing value both
     * count as never answered.
     */
    public static final String ADS_DIALOG_SHOWN_TIME = "ads-dialog-shown-time";
    private final TextButton showAdsButton;
    private final TextButton playButton;

    private ShowAdvertsDialog(ContainerScreen parentScreen) {
        super(new IconDialogBuilder()
                .setParent(parentScreen)
                .setMessageFontSettings(Fonts.DIALOG_DISPLAY_TEXT)
                .setMessage(LanguageManager.getString("Adverts-dialog"))
                .setWidth(0.95f)
                .setNinPatchTexture(ECAssets.get().dialog)
                .setMarginSizeRelative(0.05f)
        );

        // Touching does not close the dialog; the buttons below call close.
        closeOnTouch = false;

        showAdsButton = new TextButton(this, Fonts.BLUE_TEXT_BUTTON, ECAssets.get().blueButtonLong, LanguageManager.getString("Show-me-adverts"), 0.5f);
        showAdsButton.setTextScale(0.3f);
        showAdsButton.setWidth(getWidth() * 0.9f);
        showAdsButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // Both buttons store the same kind of timestamp, so either answer stops
                // ShowIfRequired from opening the dialog again.
                LocalData.get().addData(ADS_DIALOG_SHOWN_TIME, TimeUtils.millis());
                close();
                return true;
            }
        });

        playButton = new TextButton(this, Fonts.GREEN_TEXT_BUTTON, ECAssets.get().greenButtonLong, LanguageManager.getString("Id-Like-to-pay"), 0.5f);
        playButton.setTextScale(0.3f);
        playButton.setWidth(getWidth() * 0.9f);
        playButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                LocalData.get().addData(ADS_DIALOG_SHOWN_TIME, TimeUtils.millis());
                close();
                return true;
            }
        });
    }

    private static long getLastShownTime() {
        return LocalData.get().getDataLong(ADS_DIALOG_SHOWN_TIME, 0);
    }

    public static boolean hasBeenShown() {
        // Any stored time above 0 counts; the default 0 from getDataLong means no answer yet.
        return (getLastShownTime() > 0);
    }

    /**
     * Opens the dialog on the current screen while the question is unanswered and returns it,
     * else null.
     */
    public static ShowAdvertsDialog ShowIfRequired() {
        if (hasBeenShown()) return null;
        return new ShowAdvertsDialog((ContainerScreen) ScribbleGame.getGame().getScreen());
    }

    @Override
    public void screenResized() {
        super.screenResized();

        // The play button is placed first, centred horizontally at 0.1 of the height, because its
        // top is read next: the adverts button sits above it with a gap of 18% of the play
        // button's height, e.g. 18px for a 100px button.
        playButton.setRelativePosition(0.5f, 0.1f);
        showAdsButton.setRelativeX(0.5f);
        showAdsButton.setBottom(playButton.getTop() + playButton.getHeight() * 0.18f);
    }

    @Override
    protected float getMessageOffsetYPx() {
        // Same 0.26 screen size as getAdditionalHeightPx below.
        return BaseScreen.getSize(0.26f);
    }

    @Override
    protected float getAdditionalHeightPx() {
        return BaseScreen.getSize(0.26f);
    }
}
