/*
 * Registers a FirebaseManager's analytics with the game's shared AnalyticsManager, then checks
 * that plain events, level ends, currency spends and errors reach Firebase under the expected
 * names and parameter keys. Logged events and recorded exceptions are counted before logging, and
 * only entries past those counts are read. The values helper flattens chosen bundle keys into one
 * string, so each event is checked in one assert.
 */
package com.solvetor.androidcore.firebase;

import android.os.Bundle;
import android.util.Pair;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.device.Device;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.utils.analytics.AnalyticsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FirebaseManagerTest {
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    @Test
    public void eventsLoggedThroughTheAnalyticsManagerReachFirebaseWithTheirParameters() {
        device.launch(Device.launchIntent(null));
        FirebaseManager firebase = new FirebaseManager((ScribbleAndroidApplication) device.controller.get(), "ios-client-id");
        AnalyticsManager analytics = ScribbleGame.analyticsManager;
        // From here the shared AnalyticsManager also forwards to this FirebaseAnalytics instance,
        // as the logged events below confirm.
        analytics.registerAnalytics(firebase.getFirebaseAnalytics());
        // the stand-ins are one per process, so only what this test adds is read
        List<Pair<String, Bundle>> events = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication()).getLoggedEventsForTest();
        List<Throwable> errors = FirebaseCrashlytics.getInstance().getRecordedExceptionsForTest();

        analytics.logEvent("shop", "open", "coins", 3);
        analytics.logLevelEnd("level-2", true);
        analytics.logInGameCurrencyEvent("coin", 50, true, "hint", "shop");
        RuntimeException failure = new RuntimeException("test failure");
        analytics.logError(failure);

        List<Pair<String, Bundle>> logged = FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())
                .getLoggedEventsForTest().subList(events.size(), events.size() + 3);
        assertEquals("shop_open", logged.get(0).first);
        // Category and action are joined by an underscore into the event name, so "shop" and
        // "open" give "shop_open", and all four arguments also become parameters.
        assertEquals("[shop, open, coins, 3]", values(logged.get(0).second, "category", "action", "label", "value"));
        assertEquals("level_end", logged.get(1).first);
        // The success flag true arrives as the number 1.
        assertEquals("[level-2, 1]", values(logged.get(1).second, "level_name", "success"));
        assertEquals("spend_virtual_currency", logged.get(2).first);
        // With its boolean true, logInGameCurrencyEvent is logged as spend_virtual_currency, with
        // 50 as the value and "hint" and "shop" as item name and category.
        assertEquals("[coin, 50, hint, shop]", values(logged.get(2).second, "virtual_currency_name", "value", "item_name", "item_category"));
        List<Throwable> recorded = FirebaseCrashlytics.getInstance().getRecordedExceptionsForTest();
        // Throwable uses Object.equals, so contains matches only the same failure object, and only
        // among exceptions recorded after the earlier count.
        assertTrue(recorded.subList(errors.size(), recorded.size()).contains(failure));
    }

    private static String values(Bundle bundle, String... keys) {
        StringBuilder sb = new StringBuilder();
        // Bundle.get returns null for a missing key, which appends as "null", so a missing
        // parameter shows up in the string. For example, keys with values 1 and 2 give "[1, 2]".
        for (String key : keys) sb.append(sb.length() == 0 ? "[" : ", ").append(bundle.get(key));
        return sb.append("]").toString();
    }
}
