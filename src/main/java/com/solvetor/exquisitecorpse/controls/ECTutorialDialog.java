/*
 * Shows a tutorial page for the exquisite corpse game and records which pages the user no longer
 * wants to see. The constructor checks local data and closes the dialog at once if the page was
 * already dismissed. setUpOkButton builds both the OK and "Don't show again" buttons, and
 * setOkButtonPosition lays them out side by side. The "Don't show again" click records the page
 * and then presses OK, so both buttons leave through the same close path. For the colour-picker
 * and pencil-picker pages, setTargetPosition places the dialog beside the draw screen's palette
 * buttons and paint draws a pointer toward them.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.exquisitecorpse.screens.DrawScreen;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.base.buttons.TextButton;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.ninepatch.NinePatchControl;
import com.solvetor.gamebase.controls.tutorial.TutorialDialog;
import com.solvetor.gamebase.controls.tutorial.TutorialPage;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.rendering.fonts.StrokeFontHelper;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;

public class ECTutorialDialog extends TutorialDialog {

    public TextButton dontShowAgainButton;

    protected ECTutorialDialog(ContainerScreen parent, float contentScaleFactor, NinePatchControl.Textures ninePatchTextures, TutorialPage page, StrokeFontHelper.Settings textSettings) {
        super(parent, contentScaleFactor, ninePatchTextures, page, textSettings);

        fadeBehind = false;
        marginSizeRelative = 0.05f;

        // Auto-close if already shown this tutorial page
        if(!LocalData.get().shouldShowTutorialPage(page.getTextKey())) {
            setVisible(false);
            close();
        }
    }
    /**
     * Uses a content scale of 0.65 with the game's dialog nine-patch and dialog text font.
     */
    public ECTutorialDialog(ContainerScreen parent, TutorialPage page) {
        this(parent, 0.65f, ECAssets.get().dialog, page, Fonts.DIALOG_DISPLAY_TEXT);
    }
    @Override
    public boolean update(float deltaSec) {
        // The "Don't show again" button stays disabled for the first 500 ms of display, so a tap
        // meant for something else can't record the page by accident.
        if(dontShowAgainButton != null) {
            dontShowAgainButton.setEnabled(getDisplayDurationMs() > 500);
        }
        // Reports true while the base update does or while the button is still disabled, so the
        // first 500 ms keep counting as active updates until the button turns on.
        if(super.update(deltaSec) || (dontShowAgainButton != null && !dontShowAgainButton.isEnabled())) {
            return true;
        }
        return false;
    }

    public ECTutorialDialog() {
        super(null, 0f, null, null, null);
    }
    @Override
    protected TextButton setUpOkButton(String text) {
        // Both buttons are created here because the base class asks only for the OK button; the
        // second button is kept in a field for layout and update.
        TextButton okButton = new TextButton(this, Fonts.GREEN_TEXT_BUTTON, ECAssets.get().greenButton, text, 0.2f);
        okButton.setTextScale(0.8f);
        dontShowAgainButton = new TextButton(this, Fonts.BLUE_TEXT_BUTTON, ECAssets.get().blueButton, "Don't show again", 0.2f);
        dontShowAgainButton.setTextScale(0.8f);
        dontShowAgainButton.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // Records the page first and then clicks OK, so the dialog closes exactly as a
                // normal OK would.
                addDontShowAgainPage();
                ECTutorialDialog.this.okButton.click();
                return true;
            }
        });
        return okButton;
    }
    private void addDontShowAgainPage() {
        LocalData.get().addDontShowTutorialPage(getPage().getTextKey());
    }

    @Override
    public void close() {
        // With no "Don't show again" button (setUpOkButton never ran), any close marks the page as
        // seen.
        if(dontShowAgainButton == null) {
            addDontShowAgainPage();
        }
        super.close();
    }

    @Override
    public void screenResized() {
        super.screenResized();
    }

    @Override
    protected void closed() {
        super.closed();
    }
    @Override
    public Dialog.CloseDirection getCloseDirection() {
        // Leaves to the left once closing has started; otherwise reports right.
        if(closing) {
            return Dialog.CloseDirection.LEFT;
        }
        else {
            return Dialog.CloseDirection.RIGHT;
        }
    }
    @Override
    protected void setOkButtonPosition(Button okButton) {
        // Each button is 40% of the dialog width, centred at 15% and 85% across, and drops a
        // quarter of its height below the dialog's bottom edge. This relies on setUpOkButton
        // having already set dontShowAgainButton.
        okButton.setWidth(getWidth() * 0.4f);
        okButton.setRelativeX(0.15f);
        okButton.setBottom( -okButton.getHeight() * 0.25f);

        dontShowAgainButton.setWidth(okButton.getWidth());
        dontShowAgainButton.setHeight(okButton.getHeight());
        dontShowAgainButton.setRelativeX(0.85f);
        dontShowAgainButton.setBottom( -dontShowAgainButton.getHeight() * 0.25f);
    }
    @Override
    public void paint(ScribbleSpriteBatch spriteBatch, float blendAmount) {
        super.paint(spriteBatch, blendAmount);

        // The pointer is drawn only for the two palette pages, after the dialog so it sits on top.
        if(pageId.equals("colour-picker") || pageId.equals("pencil-picker")) {
            TextureRegion tex = ECAssets.get().modalPointer;
            float iconSize = BaseScreen.getPixelSizeFromTextureSize(tex.getRegionWidth());
            float iconHeight = BaseScreen.getPixelSizeFromTextureSize(tex.getRegionHeight());
            if(BaseScreen.isLandscape()) {
                // On right of dialog
                tex = ECAssets.get().modalPointer;
                // In landscape the pointer is rotated 90 degrees, placed just right of the dialog
                // and centred vertically on it; its width comes from the texture height and its
                // height from the texture width.
                spriteBatch.draw( tex,
                        getScreenRight() + iconHeight * 0.6f,
                        getScreenBottom() + (getHeight() - iconSize) * 0.5f,
                        0.0f, 0.0f,
                        iconSize, iconHeight,
                        1.0f, 1.0f,
                        90
                );
            }
            else {
                // On bottom of dialog
                tex = ECAssets.get().modalPointer;
                // In portrait the pointer hangs 40% of its height below the dialog, centred
                // horizontally.
                spriteBatch.draw(tex,
                        getScreenLeft() + (getWidth() - iconSize) * 0.5f,
                        getScreenBottom() - iconHeight * 0.40f,
                        iconSize, iconHeight
                );
            }
        }
    }

    @Override
    public void setTargetPosition() {
        if(pageId.equals("colour-picker") || pageId.equals("pencil-picker")) {
            // These two page ids must only be shown over a DrawScreen, because the parent is cast
            // to it to find the palette buttons.
            DrawScreen screen = (DrawScreen)parent;
            PaletteButton.Type type = pageId.equals("colour-picker") ? PaletteButton.Type.COLOUR : PaletteButton.Type.BRUSH;
            Rectangle rect = screen.controlPanel.getButtonsRectangle( type );
            if(BaseScreen.isLandscape()) {
                // Landscape puts the dialog left of the button rectangle with a 5% gap. The
                // vertical target is (rect.y + rect.height - height) / 2; for example, y 100, rect
                // height 300 and dialog height 200 give 100.
                targetX = rect.x - getWidth() - BaseScreen.getSize(0.05f);
                targetY = (rect.y + rect.height - getHeight()) * 0.5f;
            }
            else {
                // Portrait places the dialog above the rectangle's height plus a 2% gap, with the
                // same halving of the horizontal sum.
                targetX = (rect.x + rect.width - getWidth()) * 0.5f;
                targetY = rect.height + BaseScreen.getSize(0.02f);
            }
        }
        else {
            super.setTargetPosition();
        }
    }

    @Override
    protected float getMessageOffsetYPx() {
        // Leaves more room under the message when there is an OK button to hang below it.
        if(okButton != null) {
            return BaseScreen.getSize(0.05f);
        }
        return BaseScreen.getSize(0.01f);
    }
    @Override
    protected float getAdditionalHeightPx() {
        return BaseScreen.getSize(0.01f);
    }
}
