/*
 * Drives the game on a Robolectric device through scripted steps to check the back key and the
 * activity lifecycle. Helpers tap through tutorial pages and draw one stroke on a new drawing.
 * newDrawings compares LocalData's image ids with an earlier snapshot to find what was saved. One
 * test walks back from the drawing screen and galleries to the menu and then catches the quit. The
 * other pauses with unsaved changes, destroys the activity and relaunches to find the user and
 * drawing again.
 */
package com.solvetor.exquisitecorpse;

import com.badlogic.gdx.utils.Array;
import com.solvetor.backendshared.objects.users.exquisitecorpse.ECUser;
import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.exquisitecorpse.screens.GalleryOverviewScreen;
import com.solvetor.exquisitecorpse.screens.MenuScreen;
import com.solvetor.exquisitecorpse.screens.NewDrawingScreen;
import com.solvetor.exquisitecorpse.screens.PictureGalleryScreen;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.utils.gdxjson.JsonManager;
import com.solvetor.utils.string.StringUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.security.Permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The back key, and the activity pausing, being destroyed and starting again. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LifecycleTest {
    /**
     * Null until a test starts a device, which is why close checks for null.
     */
    private Device device;

    @After
    public void close() {
        // Closing here also covers a test that failed before reaching its own close.
        if (device != null) device.close();
    }

    private static File file(String path) {
        // Paths are relative to the app's files directory, where the checked users, images and
        // local-data.dat files sit under data/.
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), path);
    }

    private static void key(Device device, String name) {
        // Each key press is followed by a wait step, so the next check sees the screen the key led
        // to.
        device.step("key " + name);
        device.step("wait");
    }

    /** The drawings LocalData records that it did not before. */
    private static Array<String> newDrawings(Array<String> before) {
        Array<String> ids = LocalData.get().getImageIds();
        // removeAll with identity false compares by equals, so every id already in before is
        // dropped and only new ids remain.
        ids.removeAll(before, false);
        return ids;
    }

    /** Answers the tutorial pages showing: OK once a page has shown for half a second, else on DrawScreen the colour
     * page then the brush page, by tapping a colour and a brush. */
    private static void answerTutorials(Device device) {
        boolean colourTapped = false;
        // Stops once the description no longer shows ECTutorialDialog, or after 8 rounds so a
        // dialog that never closes cannot loop forever.
        for (int i = 0; i < 8 && device.describe().contains("ECTutorialDialog"); i++) {
            device.step("frames 40");
            BaseControl ok = device.find(LanguageManager.getString("button-OK"));
            if (ok != null) device.tap(ok);
            else device.step(colourTapped ? "tap 248 1224" : "tap 98 999");
            // Set after the first round that found no OK button, so the next such round taps the
            // brush instead of a colour. Two rounds without OK tap 98 999 and then 248 1224.
            colourTapped |= ok == null;
        }
    }

    /** From the menu, a new drawing on DrawScreen with one stroke. */
    private static void drawAStroke(Device device) {
        // A tutorial may open after either screen change, so answerTutorials runs after both the
        // start tap and the Lets_Draw! tap.
        device.tap(device.find(LanguageManager.getString("Start_A_New_Drawing")));
        device.step("wait");
        answerTutorials(device);
        device.tap(device.find(LanguageManager.getString("Lets_Draw!")));
        device.step("wait");
        answerTutorials(device);
        // Confirms the tutorials are gone and only the drawing screen and its two panels remain
        // before the stroke is dragged.
        assertEquals("DrawScreen + dialog HeaderPanel + dialog DrawingControlPanel", device.describe());
        device.step("drag 100 300 600 800");
    }

    @Test
    public void backQuitsFromTheMenuAndElsewhereSavesAndReturns() {
        device = SettingsPanelTest.menu();
        device.tap(device.find(LanguageManager.getString("Start_A_New_Drawing")));
        device.step("wait");
        // The limit of 5 ends the loop if back never leaves NewDrawingScreen; the assert below
        // then fails.
        for (int i = 0; i < 5 && device.screen() instanceof NewDrawingScreen; i++)
            key(device, "back"); // open tutorial pages take the first
        assertTrue(device.screen() instanceof MenuScreen);

        Array<String> before = LocalData.get().getImageIds();
        drawAStroke(device);
        // Back on the drawing screen saves the drawing before returning, as the one new id and its
        // .eci file show.
        key(device, "back");
        assertTrue(device.screen() instanceof MenuScreen);
        assertEquals(1, newDrawings(before).size);
        String drawing = newDrawings(before).first();
        assertTrue(file("data/images/" + drawing + ".eci").exists());
        assertTrue(RestoreTest.menuLists(device, drawing));

        // A drawing-finished type with two fresh ids joined by & leads to PictureGalleryScreen, as
        // the assert below checks.
        device.step("extra type=drawing-finished");
        device.step("extra id=" + StringUtils.getUniqueId() + "&" + StringUtils.getUniqueId());
        device.step("intent -");
        assertTrue(device.screen() instanceof PictureGalleryScreen);
        key(device, "back");
        assertTrue(device.screen() instanceof GalleryOverviewScreen);
        key(device, "back");
        assertTrue(device.screen() instanceof MenuScreen);

        // On the menu it finishes the activity and ends the process (System.exit(0)), which must not end this JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            device.step("key back");
            // Reached only if back on the menu returned without calling System.exit.
            fail("the game did not quit");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
            assertTrue(device.controller.get().isFinishing());
        } finally {
            // The device is closed and the manager removed even when an assert fails, so later
            // tests can run and exit normally.
            device.close();
            System.setSecurityManager(null);
        }
    }

    @Test
    public void pauseSavesUserAndDrawingDestroyWritesLocalDataNextStartFindsBoth() throws IOException {
        device = SettingsPanelTest.menu();
        Array<String> before = LocalData.get().getImageIds();
        drawAStroke(device);
        // Drawing a stroke alone saves nothing yet; the pause below is what writes the drawing.
        assertEquals(0, newDrawings(before).size);
        // A change the game has not saved yet (it saves the user ten frames after a change).
        ECUser me = (ECUser) ScribbleGame.userManager.getMe();
        String name = StringUtils.getUniqueId();
        me.setScreenName(name);

        device.step("pause");
        // Waits for the save work started by the pause before the files are read.
        device.await();
        // The new screen name is already in me.dat, so the pause saved the user instead of waiting
        // for the delayed save.
        assertEquals(name, JsonManager.getObject(Files.readAllBytes(file("data/users/me.dat").toPath()), ECUser.class).getScreenName());
        assertEquals(1, newDrawings(before).size);
        String drawing = newDrawings(before).first();
        assertTrue(file("data/images/" + drawing + ".eci").exists());
        File localData = file("data/local-data.dat");

        device.step("resume");
        // Deleting local-data.dat after resume means the file read below can only have been
        // written by the close.
        assertTrue(localData.delete());
        device.close();
        // contains with identity false matches the drawing id by equals.
        assertTrue(JsonManager.getObject(Files.readAllBytes(localData.toPath()), LocalData.class).getImageIds().contains(drawing, false));

        // Launching again over the same files must restore the menu, the same user id and the new
        // screen name.
        device.launch(Device.launchIntent(null));
        assertTrue(device.screen() instanceof MenuScreen);
        assertEquals(me.getId(), ScribbleGame.userManager.getMe().getId());
        assertEquals(name, ScribbleGame.userManager.getMe().getScreenName());
        // RestoreTest.menuLists confirms that the saved drawing is listed on the menu after the
        // restart.
        assertTrue(RestoreTest.menuLists(device, drawing));
    }
}
