/*
 * Tests restore links. backupLink() builds the link shape on the local server's URL. menuLists()
 * searches the menu's drawing lists for an image id. The first test syncs a user to the server,
 * encrypts that user's id into a code, and plays the link twice: first at a cold start where the
 * player declines, then as an intent to the running game where the player accepts. It then checks
 * the user id, the syncuser request, the menu and the gallery. The second test shows an error for
 * a code no user matches, and checks that a link to the device's own user changes nothing.
 */
package com.solvetor.exquisitecorpse;

import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.controls.DrawingList;
import com.solvetor.exquisitecorpse.controls.DrawingListItem;
import com.solvetor.exquisitecorpse.controls.GalleryItem;
import com.solvetor.exquisitecorpse.data.BackupLinks;
import com.solvetor.exquisitecorpse.screens.GalleryOverviewScreen;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import com.solvetor.utils.security.SecurityUtils;
import com.solvetor.utils.string.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


import static com.solvetor.exquisitecorpse.SettingsPanelTest.tapInDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** A backup link (<app-engine-url>ec?rid=CODE) opening the game restores the account it was made for. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestoreTest {
    /**
     * A new device for each test. close() ends its game so the next test starts cold.
     */
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    /** A backup link as the settings panel shares it (BackupLinks.createBackupLink), made before the game runs. */
    static String backupLink(String code) {
        // The code follows "rid=". Play.url() points the link at the local server.
        return Play.url() + "ec?rid=" + code;
    }

    /** Whether the menu's drawing list shows imageId. */
    static boolean menuLists(Device device, String imageId) {
        // Only top-level DrawingList controls are searched, and each of their children is cast to
        // DrawingListItem.
        for (BaseControl control : ((ContainerScreen) device.screen()).getChildren())
            if (control instanceof DrawingList)
                for (BaseControl item : ((DrawingList) control).getContainer().getChildren())
                    if (imageId.equals(((DrawingListItem) item).getImageId())) return true;
        return false;
    }

    @Test
    public void backupLinkAsksThenRestoresTheUserWithTheirDrawingsAndPictures() {
        // The backed-up account, synced from another device: one uploaded drawing and one finished picture.
        new GwtUnsafeHelper();
        // other names drawing as its parent, and both have a count of 2, so "drawing&other" is the
        // id of the finished picture below.
        String backedUp = StringUtils.getUniqueId(), drawing = Play.serverDrawing(2), other = Play.serverDrawing(2, drawing);
        ECUser user = new ECUser();
        user.setId(backedUp);
        user.setImageUploaded(drawing);
        user.addCompletedImage(drawing + "&" + other);
        // Once synced, the server holds this user for the restore to fetch.
        Play.serverUser(user);
        // The code is the hex encryption of the user id, the same form that BackupLinks makes.
        String link = backupLink(SecurityUtils.encryptValueToHex(backedUp));
        String confirm = LanguageManager.getString("Restore_dialog_text");

        // Cold start: asks; no keeps the user.
        device.launch(Device.launchIntent(link));
        // The id of the fresh install's own user, taken before the dialog is answered.
        String mine = ScribbleGame.userManager.getMe().getId();
        assertNotNull(device.find(confirm));
        // Index 1 is the confirmation's cross, so the player declines.
        tapInDialog(device, confirm, 1);
        device.step("wait");
        assertEquals(mine, ScribbleGame.userManager.getMe().getId());
        // After the decline, no confirmation dialog is left on the screen.
        assertFalse(device.describe().contains("ConfirmationDialog"));

        // The same link while the game runs: asks; yes switches the id and syncs.
        int served = Device.server().served().size();
        // The same link delivered to the running game must ask again.
        device.step("intent " + link);
        // Index 0 is the tick, so the player accepts.
        tapInDialog(device, confirm, 0);
        device.step("wait");
        assertEquals(backedUp, ScribbleGame.userManager.getMe().getId());
        // Only requests made since served are searched. Accepting must sync the restored user, and
        // the log line names backedUp.
        assertTrue(Device.server().served().subList(served, Device.server().served().size()).stream()
            .anyMatch(s -> s.startsWith("POST /service/syncuser -> 200 SyncUserResponse user " + backedUp)));
        // The restored user's uploaded drawing appears in the menu after the sync.
        assertTrue(menuLists(device, drawing));
        device.step("press 144 417 700"); // the synced drawing, pressed long, opens the action dialog; its x closes it
        assertTrue(device.describe().endsWith("dialog SelectedImageActionDialog"));
        device.step("tap 670 50");

        // This tap must lead to GalleryOverviewScreen, where at least one GalleryItem shows the
        // restored picture.
        device.step("tap 661 59");
        device.step("wait");
        assertTrue(device.screen() instanceof GalleryOverviewScreen);
        assertTrue(((ContainerScreen) device.screen()).getChildren().select(c -> c instanceof GalleryItem).iterator().hasNext());
    }

    @Test
    public void madeUpCodeShowsTheInvalidLinkErrorAndOwnCodeDoesNothing() {
        // The launch link carries a code that no user matches, and the error text must show.
        device.launch(Device.launchIntent(backupLink("0123456789ABCDEF")));
        assertNotNull(device.find(LanguageManager.getString("Invalid_Restore_Link")));

        String mine = ScribbleGame.userManager.getMe().getId();
        String before = device.describe();
        // A link made from the current user's own id must leave both the screen and the user
        // unchanged.
        device.step("intent " + BackupLinks.createBackupLink(mine));
        // describe() gives the same text before and after, so no dialog opened.
        assertEquals(before, device.describe());
        assertEquals(mine, ScribbleGame.userManager.getMe().getId());
    }
}
