/*
 * Launches the game on a Robolectric device and, in one pass, checks what AndroidDeviceSpecific
 * reports and does: the device id, version and detail strings, the notification channel and push
 * token set up once loading completes, text and image sharing, and the network check. Every share
 * must start a chooser, and the sent helper unwraps it to reach the real send intent. The steps
 * share one Device, which the @After method closes.
 */
package com.solvetor.androidcore;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.badlogic.gdx.graphics.Pixmap;
import com.google.firebase.iid.FirebaseInstanceId;
import com.solvetor.device.Device;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.notifications.Notifications;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AndroidDeviceSpecificTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own Device.
     */
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    @Test
    public void readsTheDeviceSharesAndStoresTheTokenWhenLoadingCompletes() {
        Context app = RuntimeEnvironment.getApplication();
        // Written before launch so that AndroidDeviceSpecific reads this value as the device id.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5a1b2c3d4e5f6071");
        device.launch(Device.launchIntent(null));
        AndroidDeviceSpecific specific = AndroidDeviceSpecific.get();

        assertEquals("5a1b2c3d4e5f6071", specific.getDeviceId());
        assertEquals("1.0", specific.getVersionId());
        assertEquals("android-" + Build.VERSION.RELEASE, specific.getDeviceDetail());

        // loadingComplete: the channels exist and the instance-id token is stored against this device
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(Notifications.GENERAL_CHANNEL_ID));
        // The token is read back from FirebaseInstanceId and must equal the one stored in the
        // device-data entry keyed by the Android id set above.
        String token = FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken();
        assertEquals(token, ScribbleGame.userManager.getMe().getDeviceDataMap().get("5a1b2c3d4e5f6071").getFcmToken());

        specific.shareText("A drawing", "Extend it: http://example/ec?parent=AAAA");
        Intent text = sent(device.startedIntents());
        assertEquals("text/plain", text.getType());
        assertEquals("A drawing", text.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Extend it: http://example/ec?parent=AAAA", text.getStringExtra(Intent.EXTRA_TEXT));

        Pixmap pixmap = new Pixmap(3, 2, Pixmap.Format.RGBA8888);
        specific.shareImage(pixmap, "My drawing", "Made in Let's Draw!");
        // Waits for the device's pending work before the pixmap is disposed and the sent intent is
        // read.
        device.await();
        pixmap.dispose();
        Intent image = sent(device.startedIntents());
        Uri uri = image.getParcelableExtra(Intent.EXTRA_STREAM);
        // The image is exposed through the FileProvider authority under images/, which corresponds
        // to the cache file checked below.
        assertEquals("content://com.solvetor.exquisitecorpse.fileprovider/images/image.png", uri.toString());
        assertEquals("image/png", image.getType());
        assertEquals("My drawing", image.getStringExtra(Intent.EXTRA_SUBJECT));
        // Without this read grant, the receiving app could not open the content URI.
        assertTrue((image.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        File file = new File(app.getCacheDir(), "images/image.png");
        // Decoding the written PNG and finding a width of 3 confirms that the pixmap's pixels, not
        // just a file name, reached the cache.
        assertEquals(3, BitmapFactory.decodeFile(file.getPath()).getWidth());

        assertTrue(specific.isNetworkAvailable());
        // Marking the default network inactive through the ConnectivityManager shadow is enough to
        // turn isNetworkAvailable false.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
        assertFalse(specific.isNetworkAvailable());
    }

    /** The one ACTION_SEND intent offered through a chooser among those started. */
    private static Intent sent(List<Intent> started) {
        assertEquals(1, started.size());
        assertEquals(Intent.ACTION_CHOOSER, started.get(0).getAction());
        // The chooser carries the real share intent as a Parcelable extra, so the subject, text
        // and stream are read from that intent, not from the chooser.
        Intent inner = started.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        return inner;
    }
}
