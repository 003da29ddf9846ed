/*
 * Drives interstitial adverts on a launched device through AdvertsManager with real Android
 * providers. Main-looper tasks are run by hand, so each load, open and close callback happens at a
 * known point between asserts. The first test cycles an AdMob and a Facebook provider through
 * load, show, close and reload. The second checks that pausing hides a Facebook interstitial until
 * a load after resume completes.
 */
package com.solvetor.androidcore.adproviders;

import android.os.Looper;

import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.device.Device;
import com.solvetor.gamebase.adverts.AdvertProvider;
import com.solvetor.gamebase.adverts.AdvertsManager;
import com.solvetor.gamebase.adverts.AdvertsManager.AdvertType;
import com.solvetor.gamebase.game.ScribbleGame;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InterstitialAdProvidersTest {
    private final Device device = new Device(null);

    @After
    public void close() {
        device.close();
    }

    @Test
    public void anInterstitialLoadsIsShownAndLoadsAgainAfterItCloses() {
        device.launch(Device.launchIntent(null));
        // Provider results reach the manager only when this looper is idled or stepped, as the
        // false-then-true asserts around each idle show.
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // AndroidLauncher's AdMob interstitial loaded once loading completed
        assertTrue(ScribbleGame.getGame().getAdvertsManager().hasInterstitialToShow());

        ScribbleAndroidApplication activity = (ScribbleAndroidApplication) device.controller.get();
        // Both providers attach to the running activity; the AdMob one uses its TestInterstitialId
        // so a test ad unit is requested.
        AdvertProvider[] providers = {
                new AndroidAdMobAdProvider(activity, AndroidAdMobAdProvider.TestInterstitialId, null,
                        AndroidAdMobAdProvider.ALIGN_PARENT_BOTTOM),
                new FacebookAndroidAdProvider(activity, "facebook-interstitial", null)};
        for (AdvertProvider provider : providers) {
            // no time between interstitials (the game waits two minutes of real time)
            AdvertsManager manager = new AdvertsManager(ScribbleGame.getGame(), 0);
            manager.addInterstitialProvider(provider);
            manager.loadAnyUnloadedAds();
            // The load has only been requested at this point; the ad becomes available once the
            // looper runs its callback.
            assertFalse(manager.hasInterstitialToShow());
            main.idle();
            assertTrue(manager.hasInterstitialToShow());

            manager.showAdvert(AdvertType.INTERSTITIAL);
            assertEquals(AdvertType.INTERSTITIAL, manager.getLastAdTypeShown());
            main.runOneTask(); // opened
            main.runOneTask(); // closed: the provider drops the shown ad and asks for the next
            // No ad is offered straight after the close, which shows the shown ad was dropped
            // rather than kept for reuse.
            assertFalse(manager.hasInterstitialToShow());
            main.idle();
            assertTrue(manager.hasInterstitialToShow());
        }
    }

    @Test
    public void aFacebookInterstitialThatAPauseDestroyedIsNotOfferedUntilAnotherLoads() {
        device.launch(Device.launchIntent(null));
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        AdvertsManager manager = new AdvertsManager(ScribbleGame.getGame(), 0);
        manager.addInterstitialProvider(new FacebookAndroidAdProvider(
                (ScribbleAndroidApplication) device.controller.get(), "facebook-interstitial", null));
        // Here loadingComplete starts the loads, where the first test called loadAnyUnloadedAds.
        manager.loadingComplete();
        main.idle();
        assertTrue(manager.hasInterstitialToShow());

        manager.pause();
        // The ad must disappear as soon as pause returns, before any looper task runs.
        assertFalse(manager.hasInterstitialToShow());
        // Resume alone does not make an ad available; the new load completes only when the looper
        // idles.
        manager.resume();
        main.idle();
        assertTrue(manager.hasInterstitialToShow());
    }
}
