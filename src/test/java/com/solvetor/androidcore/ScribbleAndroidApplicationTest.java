/*
 * Checks, across three launches of one device, how ScribbleAndroidApplication handles the install
 * referrer. With none available it records nothing; the first referrer is acted on and
 * REFERRAL_PROCESSED is stored; a later referrer is ignored. The referrer is supplied through the
 * installReferrer system property, which close clears so that it cannot reach other tests.
 */
package com.solvetor.androidcore;

import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.solvetor.device.Device;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScribbleAndroidApplicationTest {
    private final Device device = new Device(null);

    @After
    public void close() {
        System.clearProperty("installReferrer");
        device.close();
    }

    @Test
    public void anInstallReferrerIsHandedOnOnceAndAnUnavailableServiceIsAskedAgain() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        device.launch(Device.launchIntent(null)); // no referrer: SERVICE_UNAVAILABLE
        // The flag stays unset after an unavailable service, which is why the next launch asks for
        // the referrer again.
        assertFalse(prefs.contains(ScribbleAndroidApplication.REFERRAL_PROCESSED));
        device.close();

        System.setProperty("installReferrer", "utm_source=share&utm_content=parent=REF1AAAA");
        device.launch(Device.launchIntent(null));
        // AndroidLauncher.processReferralUrl opens the drawing to extend, which the game asks the server for
        assertTrue(served("image REF1AAAA"));
        assertTrue(prefs.getBoolean(ScribbleAndroidApplication.REFERRAL_PROCESSED, false));
        device.close();

        System.setProperty("installReferrer", "utm_source=share&utm_content=parent=REF2AAAA");
        device.launch(Device.launchIntent(null));
        // The flag stored on the second launch means the third referrer's drawing is never
        // requested from the server.
        assertFalse(served("image REF2AAAA"));
    }

    private static boolean served(String text) {
        // True when any served entry is a get-image request that contains the given text, such as
        // "image REF1AAAA".
        return Device.server().served().stream().anyMatch(s -> s.startsWith("GET /service/ec/get-image") && s.contains(text));
    }
}
