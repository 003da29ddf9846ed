/*
 * Drives the settings panel. menu() launches the game and dismisses the first "How it works"
 * dialog. settingsPanel() builds on menu() and checks that the panel is open. tapInDialog() finds
 * a dialog by the text it shows and taps one of its children by index, waiting 30 frames before
 * and after so the dialogs can slide into place. One test confirms a backup and checks that the
 * shared restore link decodes to the current user. The other presses each of the rating dialog's
 * three buttons and checks which intent starts and that the dialog closes.
 */
package com.solvetor.exquisitecorpse;

import android.content.Intent;

import com.solvetor.backendshared.games.ECConstants;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.data.BackupLinks;
import com.solvetor.gamebase.containers.Container;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The settings panel (the menu's top left button): backup and rating. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsPanelTest {
    /**
     * Stays null until a test assigns it, which is why close() checks it first.
     */
    private Device device;

    @After
    public void close() {
        if (device != null) device.close();
    }

    /** A start to the menu, its first "How it works" dialog (shown once a process) closed. */
    static Device menu() {
        Device device = new Device(null);
        device.launch(Device.launchIntent(null));
        // The dialog is found by its text. It shows only once in a process, so it may be missing.
        BaseControl howItWorks = device.find(LanguageManager.getString("How_It_Works_Message"));
        if (howItWorks != null) device.tap(howItWorks);
        device.step("wait");
        return device;
    }

    /** The menu with the settings panel open. */
    static Device settingsPanel() {
        Device device = menu();
        device.step("tap 59 59");
        device.step("frames 30");
        // describe() lists the screen and then each open dialog, so this text shows the panel is
        // the only dialog.
        assertEquals("MenuScreen + dialog SettingsSidePanel", device.describe());
        return device;
    }

    /** Taps the index-th control of the dialog showing text (e.g. a confirmation's tick 0 and cross 1). */
    static void tapInDialog(Device device, String text, int index) {
        device.step("frames 30");
        // The control found for the text is cast to Container, so it must be the dialog itself,
        // and the index picks among its direct children.
        device.tap(((Container) device.find(text)).getContainer().getChildren().get(index));
        device.step("frames 30");
    }

    @Test
    public void backupConfirmsThenSharesTheRestoreLinkOfThisUser() {
        device = settingsPanel();
        device.step("tap 61 264");
        String confirm = LanguageManager.getString("Backup_dialog_text");
        assertTrue(device.describe(), device.describe().endsWith("dialog ConfirmationDialog"));
        // Opening the confirmation alone starts no intent. The share comes only after the tick.
        assertTrue(device.startedIntents().isEmpty());

        tapInDialog(device, confirm, 0);
        List<Intent> started = device.startedIntents();
        assertEquals(1, started.size());
        // The started intent is a chooser, and the SEND it wraps is in EXTRA_INTENT.
        Intent send = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The code is the run of word characters after the restore key in the shared text.
        Matcher link = Pattern.compile("ec\\?" + ECConstants.RESTORE_LINK_KEY + "=(\\w+)").matcher(text);
        assertTrue(text, link.find());
        // Decoding the code must give back this device's user id.
        assertEquals(ScribbleGame.userManager.getMe().getId(), BackupLinks.getUserIdFromRestoreCode(link.group(1)));
    }

    @Test
    public void ratingDialogRatesMailsAndCloses() {
        device = settingsPanel();
        String message = LanguageManager.getString("Ratings-dialog");
        // Buttons 0 and 1 must each start one intent with the listed data string. For button 2,
        // null means no intent is expected.
        String[] expected = {"market://details?id=com.solvetor.exquisitecorpse",
            "mailto:feedback@studio.example?subject=Let%27s%20Draw%21%20Feedback", null};
        for (int button = 0; button < 3; button++) {
            // The rating dialog is opened again on each pass, because every button closes it.
            device.step("tap 61 156");
            assertEquals("MenuScreen + dialog SettingsSidePanel + dialog GameRatingDialog", device.describe());
            tapInDialog(device, message, button);
            List<Intent> started = device.startedIntents();
            assertEquals(expected[button] == null ? 0 : 1, started.size());
            if (expected[button] != null) assertEquals(expected[button], started.get(0).getDataString());
            assertFalse(device.describe().contains("GameRatingDialog"));
        }
    }
}
