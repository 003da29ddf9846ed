/*
 * Shows a non-modal action bar with a bin button and a close button for the items selected in an
 * ISelectableImageList. Close clears the selection. Bin opens a confirmation dialog, and only a
 * confirmed answer makes binConfirmationCallback deselect, delete and remove each selected item in
 * turn. The bar targets the horizontal middle at relative height 1 and closes upwards.
 */
package com.solvetor.exquisitecorpse.controls;

import com.badlogic.gdx.utils.Array;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.dialogs.ConfirmationDialogBuilder;
import com.solvetor.gamebase.controls.dialogs.Dialog;
import com.solvetor.gamebase.controls.dialogs.DialogBuilder;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;

public class SelectedImageActionDialog extends Dialog
{
    private final Button binButton;
    private final Button closeButton;
    private final ISelectableImageList imageList;

    private final Callback<Boolean> binConfirmationCallback = new Callback<Boolean>()
    {
        @Override
        public void callback(Boolean confirmed)
        {
            if(confirmed)
            {
                // The selection is read when the answer arrives, not when the bin was pressed.
                Array<ISelectableImage> items = imageList.getSelectedItems();
                for(int i = 0; i < items.size; i++)
                {
                    ISelectableImage n = items.get(i);
                    n.setSelected(false);
                    n.deleteImage();
                    imageList.removeItem(n);
                }
            }
        }
    };

    public SelectedImageActionDialog(ContainerScreen parent, final ISelectableImageList imageList)
    {
        super(new DialogBuilder().setParent(parent).setNinPatchTexture(ECAssets.get().dialog).setModal(false)
                .setWidth((float)BaseScreen.getScreenWidth() / BaseScreen.getShortEdge()).setHeight(0.2f));

        this.imageList = imageList;
        setDialogOpenOscillations(0);

        binButton = new Button(this, ECAssets.get().binButton, 0.135f);
        binButton.addClickListener(new ButtonListener()
        {
            @Override
            public boolean clicked(BaseControl control)
            {
                binClicked();
                return true;
            }
        });

        closeButton = new Button(this, ECAssets.get().crossButton, 0.15f);
        closeButton.addClickListener(new ButtonListener()
        {
            @Override
            public boolean clicked(BaseControl control)
            {
                imageList.deselectAll();
                return true;
            }
        });
    }

    private void binClicked()
    {
        // Exactly one selected item uses the singular message key; zero or several use the plural
        // one.
        String message = imageList.getSelectedItems().size == 1 ? "Delete_Confirmation" : "Delete_Confirmation_Plural";

        // The parent must be a ContainerScreen for this cast, and the user's answer comes back
        // through binConfirmationCallback.
        new ConfirmationDialogBuilder((ContainerScreen)parent, Fonts.DIALOG_DISPLAY_TEXT, ECAssets.get().dialog,
                binConfirmationCallback)
            .setMessage(LanguageManager.getString(message))
            .setIcon(ECAssets.get().questionMarkIcon)
            .setIconLayout(IconDialog.IconLayout.TOP)
            .setWidth(0.9f)
            .setTickButtonTexture(ECAssets.get().tickButton)
            .setCrossButtonTexture(ECAssets.get().crossButton)
            .build();
    }

    @Override
    public void screenResized()
    {
        super.screenResized();
        // The bin button is centred in the bar, and the close button is pinned to the top-right
        // corner, inset by 0.02 of the screen size unit.
        binButton.setSize(0.2f);
        closeButton.setSize(0.1f);

        binButton.setRelativePosition(0.5f, 0.5f);
        float padding = BaseScreen.getSize(0.02f);
        closeButton.setRight(getWidth() - padding);
        closeButton.setTop(getHeight() - padding);
    }

    @Override
    public void setTargetPosition()
    {
        targetX = getXPosition(0.5f);
        targetY = getYPosition(1);
    }

    @Override
    public CloseDirection getCloseDirection()
    {
        return CloseDirection.UP;
    }
}
