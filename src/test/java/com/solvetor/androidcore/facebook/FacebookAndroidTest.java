/*
 * Checks that when the Facebook login is cancelled, a FacebookManager built on FacebookAndroid
 * reports only a disconnect and leaves the game without a token. A listener records connection
 * events as strings, and the permission callback collects each granted set, so whole lists can be
 * compared. The main looper is idled after connect and after requestPermissions so that their
 * results arrive.
 */
package com.solvetor.androidcore.facebook;

import android.os.Looper;

import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.backendshared.flowcontrol.ConnectionListener;
import com.solvetor.device.Device;
import com.solvetor.gamebase.social.facebook.FacebookManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FacebookAndroidTest {
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    @Test
    public void aCancelledLoginLeavesTheGameWithoutAToken() {
        device.launch(Device.launchIntent(null));
        FacebookManager manager = new FacebookManager(
                new FacebookAndroid((ScribbleAndroidApplication) device.controller.get()), "facebook-app-id");
        List<String> events = new ArrayList<>();
        // Each callback appends a tag, so one assert can compare both the order and the number of
        // events.
        manager.connect(new ConnectionListener() {
            @Override public void connected(Object data) {
                events.add("connected");
            }

            @Override public void disconnected(Object data) {
                events.add("disconnected");
            }

            @Override public void connectionError(String errorMessage, Object errorData, Object data) {
                events.add("error " + errorMessage);
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        List<Set<String>> granted = new ArrayList<>();
        // granted::add records every call, so the list assert also proves the callback ran exactly
        // once.
        manager.requestPermissions(List.of(FacebookManager.PERMISSION_USER_FRIENDS), false, granted::add);
        shadowOf(Looper.getMainLooper()).idle();

        // Across both steps, one disconnected event arrives and no connected or error event does.
        assertEquals(List.of("disconnected"), events);
        // The single callback received an empty set, meaning no permission was granted.
        assertEquals(List.of(Set.of()), granted);
        assertFalse(manager.isConnected());
        assertNull(manager.getAccessToken());
    }
}
