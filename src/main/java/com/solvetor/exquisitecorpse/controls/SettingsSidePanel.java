/*
 * Builds the settings side panel: a half-width panel sized from the screen height, with a close
 * button and three menu items for rating the game, backing up the account and resetting hints.
 * Each item is a Button whose click listener either calls the game's rating dialog or opens a
 * ConfirmationDialogBuilder dialog. That dialog's Boolean callback acts only on a true answer. The
 * backup callback is a field, so it is already assigned when the constructor body runs and its
 * listener can refer to it. Show is the entry point and opens the panel on the game's current
 * screen.
 */
package com.solvetor.exquisitecorpse.controls;

import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.exquisitecorpse.ECAssets;
import com.solvetor.exquisitecorpse.ExquisiteCorpseGame;
import com.solvetor.exquisitecorpse.data.BackupLinks;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.graphics.Fonts;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.controls.base.buttons.Button;
import com.solvetor.gamebase.controls.base.buttons.ButtonListener;
import com.solvetor.gamebase.controls.dialogs.ConfirmationDialogBuilder;
import com.solvetor.gamebase.controls.dialogs.IconDialog;
import com.solvetor.gamebase.controls.dialogs.SidePanel;
import com.solvetor.gamebase.devicespecific.DeviceSpecific;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.rendering.ScribbleSpriteBatch;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.utils.Callback;

public class SettingsSidePanel extends SidePanel {

    public SettingsSidePanel(ContainerScreen parent)
    {
        // The panel takes 0.5 for its width and a percentage of the screen height for its size,
        // and reuses the dialog nine-patch that the confirmation dialogs also use.
        super(parent, ECAssets.get().dialog, null, 0.5f,
                BaseScreen.getPercentageSize(BaseScreen.getScreenHeight()));

        title = LanguageManager.getString("Settings");
        titleFont = Fonts.TITLE;
        textFont = Fonts.DIALOG_DISPLAY_TEXT;

        // The close button is created first, then the items are added in the order rate, backup,
        // reset hints.
        createCloseButton(ECAssets.get().crossButton, 0.09f);

        addRateMeButton();
        addBackupButton();
        addResetHints();
    }

    private void addResetHints()
    {
        // Acts only on a true answer, by clearing the stored set of hidden tutorials; a null
        // Boolean would throw when unboxed in the if.
        Callback<Boolean> resetHintsCallback = new Callback<Boolean>() {
            @Override
            public void callback(Boolean b) {
                if (b) {
                    LocalData.get().clearHiddenTutorials();
                }
            }
        };

        Button button = new Button(this, ECAssets.get().helpMenuItem, ECLayout.MENU_BUTTON_SIZE);
        button.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // The dialog opens on whatever screen the game shows at click time, not on this
                // panel's parent as the backup dialog does, and reports to the resetHintsCallback
                // captured above.
                new ConfirmationDialogBuilder((ContainerScreen)ExquisiteCorpseGame.getGame().getScreen(),
                        Fonts.DIALOG_DISPLAY_TEXT, ECAssets.get().dialog, resetHintsCallback)
                        .setMessage(LanguageManager.getString("Reset-hints-dialog-text"))
                        .setIcon(ECAssets.get().questionMarkIcon)
                        .setIconLayout(IconDialog.IconLayout.TOP)
                        .setWidth(0.9f)
                        .setTickButtonTexture(ECAssets.get().tickButton)
                        .setCrossButtonTexture(ECAssets.get().crossButton)
                        .build();

                return true;
            }
        });
        addMenuItem(LanguageManager.getString("Reset-Hints"), button);
    }

    private void addRateMeButton()
    {
        Button button = new Button(this, ECAssets.get().rateMeIcon, ECLayout.MENU_BUTTON_SIZE);
        button.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // Rating is handed entirely to the game's shared rating dialog.
                ExquisiteCorpseGame.showGameRatingDialog();
                return true;
            }
        });
        addMenuItem(LanguageManager.getString("Rate_Game"), button);
    }

    /**
     * Casts the game's current screen to ContainerScreen, so any other screen type fails with
     * ClassCastException; the new panel is not kept in a variable.
     */
    public static void Show()
    {
        new SettingsSidePanel((ContainerScreen)ScribbleGame.getGame().getScreen());
    }

    private void addBackupButton()
    {
        Button button = new Button(this, ECAssets.get().backupIcon, ECLayout.MENU_BUTTON_SIZE);
        button.addClickListener(new ButtonListener() {
            @Override
            public boolean clicked(BaseControl control) {
                // Uses the inherited parent field as the dialog's screen; backupConfirmedCallback
                // is read at click time, well after field initialisation.
                new ConfirmationDialogBuilder((ContainerScreen) parent, Fonts.DIALOG_DISPLAY_TEXT, ECAssets.get().dialog, backupConfirmedCallback)
                        .setMessage(LanguageManager.getString("Backup_dialog_text"))
                        .setWidth(0.95f)
                        .setTickButtonTexture(ECAssets.get().tickButton)
                        .setCrossButtonTexture(ECAssets.get().crossButton)
                        .setMarginSizeRelative(0.06f).build();
                return true;
            }
        });
        addMenuItem(LanguageManager.getString("Backup"), button);
    }

    private final Callback<Boolean> backupConfirmedCallback = new Callback<Boolean>() {
        @Override
        public void callback(Boolean confirmed) {
            // A cancel answer returns before any link is built or shared.
            if (!confirmed) {
                return;
            }

            // Create a link for this account
            ECUser user = (ECUser)ExquisiteCorpseGame.getUserManager().getMe();
            // The link is built from the signed-in user's id, so getMe must return an ECUser here
            // or the cast fails.
            String backupLink = BackupLinks.createBackupLink(user.getId());

            // Subject and body both start with the localised recovery title; the body then adds
            // two CRLF breaks and the formatted email text that embeds the link.
            DeviceSpecific.get().shareText("Let's Draw " + LanguageManager.getString("Account_Recovery"),
                    "Let's Draw " + LanguageManager.getString("Account_Recovery") + "\r\n\r\n" +
                    LanguageManager.formatString("Account_Recovery_Email_Text", backupLink));
        }
    };

    /**
     * Only delegates to the base painting and resizing.
     */
    @Override
    public void paint(ScribbleSpriteBatch batch, float parentAlpha) {
        super.paint(batch, parentAlpha);
    }

    @Override
    public void screenResized() {
        super.screenResized();
    }
}
