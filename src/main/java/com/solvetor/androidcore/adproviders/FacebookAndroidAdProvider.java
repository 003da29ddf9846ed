/*
 * Shows Audience Network banner and interstitial adverts through the AdvertProvider contract,
 * attaching the banner to the top of the application's RelativeLayout. Calls from the game post
 * view work to the UI thread, and the listener classes report back by setting bannerLoaded,
 * interstitialLoaded and the interstitial's load time, which the readiness checks read. Pausing
 * destroys both ad objects and resuming builds and loads them again. Clicks on either ad type are
 * reported to the owning adverts manager.
 */
package com.solvetor.androidcore.adproviders;

import android.view.View;
import android.widget.RelativeLayout;

import com.badlogic.gdx.utils.TimeUtils;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.gamebase.adverts.AdvertProvider;
import com.solvetor.gamebase.adverts.AdvertsManager;
import com.solvetor.gamebase.screens.BaseScreen;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;

public class FacebookAndroidAdProvider extends AdvertProvider {

    private static final String TAG = "FACEBOOK_ADS";
    private final String interstitialAdId;
    private final String bannerAdId;
    private final InterstitialListener interstitialListener = new InterstitialListener();
    private final BannerListener bannerListener = new BannerListener();
    private final ScribbleAndroidApplication application;

    private InterstitialAd interstitial;
    private AdView adView;

    private boolean interstitialLoaded;
    private boolean bannerLoaded;
    private boolean creatingBanner;
    /**
     * Set in onAdLoaded; used to treat an interstitial as stale after 30 minutes.
     */
    private long interstitialLoadTime;
    private boolean interstitialBeingShown;

    public FacebookAndroidAdProvider(ScribbleAndroidApplication application, String interstitialAdId, String bannerAdId) {
        this.interstitialAdId = interstitialAdId;
        this.bannerAdId = bannerAdId;
        this.application = application;

        if (ScribbleAndroidApplication.isDebug()) {
            // In debug builds one fixed device hash is registered as a test device.
            AdSettings.addTestDevice("32937290a794d0fb60ab4c3915d0ed30");
        }

        AudienceNetworkAds.initialize(application);
    }

    @Override
    public boolean hasInterstitialReady() {
        // A loaded interstitial counts as ready only within 30 minutes of loading.
        return interstitialLoaded && !interstitialMoreThan30MinsOld();
    }

    private boolean interstitialMoreThan30MinsOld() {
        // 30 minutes is 1000 * 60 * 30 = 1,800,000 ms; an ad loaded at time T is stale once T +
        // 1,800,000 is below the current time. Before any load the time is 0, so this returns
        // true.
        return interstitialLoadTime + (1000 * 60 * 30) < TimeUtils.millis();
    }

    @Override
    public void showInterstitial() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // No readiness check is made here; any exception from show, including one from
                    // a missing object, is logged.
                    interstitial.show();
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }
            }
        });
    }

    @Override
    public boolean hasBannerReady() {
        // Needs both a view and a completed load, since destroyBanner nulls the view and clears
        // the flag.
        return adView != null && bannerLoaded;
    }

    @Override
    public void showBanner() {
        if (adView != null && adView.getVisibility() != adView.VISIBLE)
            setAdViewVisibility(adView.VISIBLE);
    }

    @Override
    public void initialiseBanner() {
        // Banner creation and loading share one path: loadBanner builds the view when none exists.
        loadBanner();
    }

    private void loadBanner() {
        // The creation task ends by calling back here, when adView exists and the request goes
        // out.
        if (adView == null) {
            createAndLoadBanner();
            return;
        }
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adView.loadAd();
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                    // A failed request hides the view; if that also fails, setAdViewVisibility
                    // recreates the banner.
                    setAdViewVisibility(adView.GONE);
                }
            }
        });
    }

    private void createAndLoadBanner() {
        // Stops a second view being built while a posted creation task has not yet run.
        if (creatingBanner) return;

        creatingBanner = true;
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // BANNER_HEIGHT_50 is used in landscape and BANNER_HEIGHT_90 otherwise; the
                    // size is fixed at creation, so resized must rebuild it.
                    if (BaseScreen.isLandscape()) {
                        adView = new AdView(application, bannerAdId, AdSize.BANNER_HEIGHT_50);
                    } else {
                        adView = new AdView(application, bannerAdId, AdSize.BANNER_HEIGHT_90);
                    }

                    adView.setAdListener(bannerListener);

                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT
                    );

                    // place the bannerView in the center of the screen
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                    params.addRule(RelativeLayout.CENTER_IN_PARENT);

                    params.setMargins(0, 0, 0, 0);

                    application.getLayout().addView(adView, params);

                    // Starts hidden so loading does not show it; showBanner reveals it.
                    adView.setVisibility(View.GONE);
                    loadBanner();
                    creatingBanner = false;
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }
            }
        });
    }

    private void setAdViewVisibility(final int visibility) {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adView.setVisibility(visibility);
                } catch (Exception e) {
                    // Any failure, such as a null view, falls back to building and loading a new
                    // banner.
                    createAndLoadBanner();
                }
            }
        });
    }

    @Override
    public void initialiseInterstitial() {
        loadInterstitial();
    }

    @Override
    public void resized() {
        // Both ads are discarded and rebuilt so the banner picks the size for the new orientation.
        destroyInterstitial();
        destroyBanner();
        loadInterstitial();
        initialiseBanner();
    }

    @Override
    public void hideBanner() {
        // GONE is a static constant, so reading it through a null adView does not throw; the
        // posted task then fails on the null view and recreates the banner.
        setAdViewVisibility(adView.GONE);
    }

    @Override
    public void resume() {
        // Undoes pause, which destroyed both ad objects; loadBanner rebuilds the view because
        // adView is null.
        loadInterstitial();
        loadBanner();
    }

    @Override
    public void pause() {
        destroyInterstitial();
        destroyBanner();
    }

    private void loadInterstitial() {
        try {
            // Each call starts from a new ad object; destroying the previous one also clears
            // interstitialLoaded.
            if (interstitial != null)
                destroyInterstitial();

            // The object is built on the calling thread; only the load request is posted to the UI
            // thread.
            interstitial = new InterstitialAd(application, interstitialAdId);
            interstitial.setAdListener(interstitialListener);

            application.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // If destroyInterstitial ran before this task, for instance from pause,
                        // the field is null and the whole load starts over.
                        if (interstitial == null) {
                            loadInterstitial();
                            return;
                        }
                        // Skips the request when this object already holds an ad or an
                        // interstitial is flagged as on screen.
                        if (!interstitial.isAdLoaded() && !interstitialBeingShown)
                            interstitial.loadAd();
                    } catch (Exception e) {
                        ErrorHandler.logError(e, true);
                    }
                }
            });
        } catch (Exception e) {
            ErrorHandler.logError(e, true);
        }
    }

    private void destroyInterstitial() {
        try {
            if (interstitial != null) interstitial.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The reference and flag are cleared whatever destroy did.
        interstitial = null;
        interstitialLoaded = false;
    }

    private void destroyBanner() {
        try {
            // Captured before the field is cleared, because the posted task runs later and must
            // remove the view that was attached, not whatever adView holds then.
            final AdView finalAdView = adView;
            if (adView != null) {
                application.runOnUiThread(new Runnable() {
                    public void run() {
                        application.getLayout().removeView(finalAdView);
                        finalAdView.destroy();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Cleared immediately, so calls made before the removal task runs already see no banner.
        adView = null;
        bannerLoaded = false;
    }

    @Override
    public String getProviderName() {
        return "facebook-android";
    }

    private class InterstitialListener implements InterstitialAdListener {

        @Override
        public void onInterstitialDisplayed(Ad ad) {
            Logger.log(TAG, "Interstitial ad displayed.");
        }

        @Override
        public void onInterstitialDismissed(Ad ad) {
            Logger.log(TAG, "Interstitial ad dismissed.");

            // Dismissal clears both flags and loads the next interstitial.
            interstitialBeingShown = false;
            interstitialLoaded = false;
            loadInterstitial();
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            // Load errors only log; interstitialLoaded stays false until another load succeeds.
            Logger.log(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
        }

        @Override
        public void onAdLoaded(Ad ad) {
            Logger.log(TAG, "Interstitial ad is loaded and ready to be displayed!");
            interstitialLoaded = true;
            // Starts the 30-minute freshness window checked by hasInterstitialReady.
            interstitialLoadTime = TimeUtils.millis();
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.log(TAG, "Interstitial ad clicked!");
            // Clicks are reported to the owning manager, tagged as interstitial.
            FacebookAndroidAdProvider.this.getManager().advertClicked(FacebookAndroidAdProvider.this, AdvertsManager.AdvertType.INTERSTITIAL);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.log(TAG, "Interstitial ad impression logged!");
        }
    }

    private class BannerListener implements AdListener {
        /**
         * Banner load errors are ignored, so bannerLoaded stays false and hasBannerReady reports
         * no banner.
         */
        @Override
        public void onError(Ad ad, AdError adError) {
        }

        @Override
        public void onAdLoaded(Ad ad) {
            bannerLoaded = true;
        }

        @Override
        public void onAdClicked(Ad ad) {
            FacebookAndroidAdProvider.this.getManager().advertClicked(FacebookAndroidAdProvider.this, AdvertsManager.AdvertType.BANNER);
        }

        @Override
        public void onLoggingImpression(Ad ad) {
        }
    }
}
