/*
 * Tests that a push opens the finished picture. push() uploads two parts to the server through
 * Play, sends a drawing-finished data message carrying both ids joined by "&", and returns the tap
 * intent of the notification whose "id" extra matches. opensPicture() delivers that intent to the
 * running game or to a fresh launch, polls frames until a picture has its pixmap, and checks the
 * server log for one successful get-image per part. The test runs this once warm and once cold,
 * then sends a message without a type and checks that it posts nothing.
 */
package com.solvetor.exquisitecorpse;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.solvetor.device.Device;
import com.solvetor.exquisitecorpse.controls.GalleryImagePicture;
import com.solvetor.exquisitecorpse.screens.PictureGalleryScreen;
import com.solvetor.gamebase.controls.base.BaseControl;
import com.solvetor.gamebase.screens.ContainerScreen;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A "drawing-finished" data message posts a notification whose tap shows the finished picture. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PushTest {
    /**
     * Each test gets its own device, and close() ends its game afterwards, so no test starts
     * inside another test's game.
     */
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    /** Plays intent (as a new intent, or as a cold start after the game is closed) and checks PictureGalleryScreen
     * shows the picture, its parts fetched. */
    private static void opensPicture(Device device, Intent intent, boolean coldStart, String... parts) {
        // The size of the server log is taken before the intent, so only requests caused by this
        // intent are searched below.
        int served = Device.server().served().size();
        if (coldStart) {
            // The running game is closed first, so launch() starts a new game that must handle the
            // intent at startup.
            device.close();
            device.launch(intent);
        } else {
            // The intent goes to the activity that is already running, and await() lets the game
            // handle it before the screen is checked.
            device.controller.newIntent(intent);
            device.await();
        }
        assertTrue(device.describe(), device.screen() instanceof PictureGalleryScreen);
        // The picture's parts are fetched and drawn over later frames (one picture at a time).
        for (int i = 0; i < 600 && !pictureShown(device); i++)
            device.phone.frames(1);
        // The loop stops after 600 frames. Reaching this line with no pixmap means the picture was
        // never drawn.
        assertTrue(pictureShown(device));
        List<String> requests = Device.server().served().subList(served, Device.server().served().size());
        // The " (" after the part id keeps one id from matching a longer id that starts with it.
        for (String part : parts)
            assertTrue(requests.toString(), requests.stream().anyMatch(s -> s.startsWith("GET /service/ec/get-image -> 200 DrawingResponse image " + part + " (")));
    }

    private static boolean pictureShown(Device device) {
        // Only the screen's top-level children are searched. Any GalleryImagePicture with a pixmap
        // counts as shown.
        for (BaseControl control : ((ContainerScreen) device.screen()).getChildren())
            if (control instanceof GalleryImagePicture && ((GalleryImagePicture) control).pixmap != null) return true;
        return false;
    }

    /** Posts a drawing-finished message for a new picture of two uploaded parts; answers the notification's tap intent. */
    private static Intent push(Device device, String[] parts) {
        // Both parts have a count of 2, and the second names the first as its parent, so together
        // they make a finished picture with id "first&second".
        parts[0] = Play.serverDrawing(2);
        parts[1] = Play.serverDrawing(2, parts[0]);
        // The count is taken before the push, so the check below requires exactly one new
        // notification.
        int count = Device.notifications().size();
        String picture = parts[0] + "&" + parts[1];
        device.push("type=drawing-finished", "id=" + picture);
        List<Notification> posted = Device.notifications();
        assertEquals(count + 1, posted.size());
        // Notifications from earlier pushes stay in the list, so the matching one is picked by the
        // "id" extra of its saved tap intent.
        for (Notification notification : posted) {
            Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
            if (!picture.equals(tap.getStringExtra("id"))) continue;
            assertEquals("drawing-finished", notification.getChannelId());
            return tap;
        }
        throw new AssertionError("no notification for " + picture);
    }

    @Test
    public void drawingFinishedPostsANotificationThatOpensThePicture() {
        new GwtUnsafeHelper();
        device.launch(Device.launchIntent(null));

        String[] parts = new String[2];
        Intent tap = push(device, parts);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
            .getSystemService(Context.NOTIFICATION_SERVICE);
        // The channel must also be registered with the system's notification manager, not only
        // named on the notification.
        assertNotNull(manager.getNotificationChannel("drawing-finished"));
        opensPicture(device, tap, false, parts);

        // The second push overwrites parts with two new uploads, so the cold start must fetch a
        // different picture.
        tap = push(device, parts);
        opensPicture(device, tap, true, parts);

        // This message has no type. The count stays at the two notifications posted earlier, so
        // nothing new is posted.
        device.push("id=" + parts[0]);
        assertEquals(2, Device.notifications().size());
    }
}
