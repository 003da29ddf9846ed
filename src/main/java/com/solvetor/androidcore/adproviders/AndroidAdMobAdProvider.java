/*
 * Shows Google Mobile Ads banner and interstitial adverts through the AdvertProvider contract,
 * placing the banner as a child of the application's RelativeLayout. Calls from game code post
 * their view work to the UI thread through the application, and the SDK listeners report back by
 * setting the interstitialLoaded and bannerLoaded flags that the readiness checks read. The banner
 * is created lazily: loadBanner calls initialiseBanner when no view exists, and initialiseBanner
 * calls loadBanner once the view is attached. Resizing tears the banner down and rebuilds both ad
 * types so the adaptive banner width follows the new layout.
 */
package com.solvetor.androidcore.adproviders;

import android.graphics.Color;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewManager;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.gamebase.adverts.AdvertProvider;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;

import java.util.Collections;

public class AndroidAdMobAdProvider extends  AdvertProvider {

    public static final String TestInterstitialId = "ca-app-pub-3940256099942544/1033173712";
    public static final String TestBannerAdId = "ca-app-pub-3940256099942544/6300978111";
    private static final String TAG = "AdMobAdProvider";
    /**
     * These values match RelativeLayout's ALIGN_PARENT_TOP and ALIGN_PARENT_BOTTOM rule verbs, so
     * a caller can pass either as the alignment argument, which initialiseBanner hands straight to
     * addRule.
     */
    public static final int ALIGN_PARENT_TOP = 10;
    public static final int ALIGN_PARENT_BOTTOM = 12;
    private final InterstitialAdListener interstitialAdListener = new InterstitialAdListener();
    private final BannerAdListener bannerAdListener = new BannerAdListener();
    private final ScribbleAndroidApplication application;
    private final String interstitialAdId;
    private final String bannerAdId;
    private final int alignment;
    private AdView adView;
    private InterstitialAd interstitial;
    /**
     * Set only inside initialiseBanner's UI-thread task, so getBannerInfo needs that task to have
     * run first.
     */
    private AdSize adSize;
    /**
     * Written by the SDK listeners on load and by the reset paths; read by hasInterstitialReady
     * and hasBannerReady.
     */
    private boolean interstitialLoaded;
    private boolean bannerLoaded;
    /**
     * Guards initialiseBanner against a second call arriving before the posted creation task runs,
     * which would otherwise add a second AdView to the layout.
     */
    private boolean creatingBanner;

    public AndroidAdMobAdProvider(ScribbleAndroidApplication application,
                                  String interstitialAdId, String bannerAdId, int alignment) {
        this.application = application;
        this.interstitialAdId = interstitialAdId;
        this.bannerAdId = bannerAdId;
        this.alignment = alignment;

        // SDK initialisation happens once per provider instance, before any ad object is built.
        MobileAds.initialize(application);

        // In debug builds one fixed device id is registered as a test device, so requests from
        // that device get test ads.
        if (ScribbleAndroidApplication.isDebug()) {
            MobileAds.setRequestConfiguration(
                    new RequestConfiguration.Builder()
                            .setTestDeviceIds(Collections.singletonList("D0B4558FBE0FB04306F3FB9FF9C7929C"))
                            .build()
            );
        }
    }

    @Override
    public boolean hasInterstitialReady() {
        return interstitialLoaded;
    }

    @Override
    public void showInterstitial() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // With nothing ready, a fresh load is started and the banner is shown in its
                    // place; showBanner does nothing if no banner view exists yet.
                    if (interstitial == null || !interstitial.isLoaded()) {
                        loadInterstitial();
                        showBanner();

                    } else {
                        interstitial.show();
                    }
                } catch (Exception e) {
                    // SDK errors are logged rather than rethrown from the UI-thread task.
                    ErrorHandler.logError(e, true);
                }
            }
        });
    }

    /**
     * When no interstitial exists this goes through initialiseInterstitial, which builds one and
     * calls back here; on that second pass the object exists, so the request is posted to the UI
     * thread.
     */
    public void loadInterstitial() {
        if (interstitial == null) initialiseInterstitial();
        else {
            application.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    interstitial.loadAd(getAdRequestBuilder().build());
                }
            });
        }
    }

    private AdRequest.Builder getAdRequestBuilder() {
        return new AdRequest.Builder();
    }

    @Override
    public boolean hasBannerReady() {
        return bannerLoaded;
    }

    @Override
    public void showBanner() {
        // Only posts a change when the view exists and is not already visible, avoiding redundant
        // UI-thread tasks.
        if (adView != null && adView.getVisibility() != adView.VISIBLE)
            setAdViewVisibility(adView.VISIBLE);
    }

    /**
     * The posted task reads the adView field when it runs, not when posted, so if destroyAdView
     * cleared it in between, setVisibility throws and the error is logged.
     */
    private void setAdViewVisibility(final int visibility) {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adView.setVisibility(visibility);
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }
            }
        });
    }

    /**
     * Builds an anchored adaptive banner size for the current orientation from a width in dp.
     */
    private AdSize getAdSize() {

        Display display = application.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);

        float widthPixels = outMetrics.widthPixels;
        float density = outMetrics.density;

        // Once the layout has been measured (non-zero width), its width wins over the full display
        // width.
        if (application.getLayout().getWidth() != 0)
            widthPixels = application.getLayout().getWidth();

        // For example, a 1080 px wide layout at density 2.75 gives 1080 / 2.75 = 392.7, truncated
        // to 392 dp.
        int widthDp = (int) (widthPixels / density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(application.getContext(), widthDp);
    }

    @Override
    public BannerInfo getBannerInfo() {
        // Pixel sizes come from the adaptive size computed at creation, so they stay fixed until
        // resized rebuilds the banner.
        return new BannerInfo(
                hasBannerReady(),
                adSize.getWidthInPixels(application),
                adSize.getHeightInPixels(application)
        );
    }

    @Override
    public void initialiseBanner() {
        // A null banner id disables banners; the flag drops calls made while a creation task is
        // pending.
        if (creatingBanner || bannerAdId == null) return;

        creatingBanner = true;

        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adSize = getAdSize();

                adView = new AdView(application);

                adView.setAdUnitId(bannerAdId);
                adView.setAdSize(adSize);
                adView.setAdListener(bannerAdListener);
                adView.setBackgroundColor(Color.TRANSPARENT);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT
                );

                // place the bannerView in the center of the screen
                params.addRule(alignment);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);

                params.setMargins(0, 0, 0, 0);

                application.getLayout().addView(adView, params);

                // The banner starts hidden and is revealed only by showBanner, so loading does not
                // pop it onto the screen.
                adView.setVisibility(View.GONE);

                // adView is set now, so loadBanner posts the request instead of looping back here;
                // the flag is cleared only afterwards.
                loadBanner();
                creatingBanner = false;
            }
        });
    }

    public void loadBanner() {
        // Cleared before every request so hasBannerReady reports false until the listener's
        // onAdLoaded fires for this load.
        bannerLoaded = false;
        if (adView == null) {
            initialiseBanner();
            return;
        }

        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    adView.loadAd(getAdRequestBuilder().build());
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                    // A failed request hides the banner so an empty slot is not left on screen.
                    setAdViewVisibility(adView.GONE);
                }
            }
        });
    }

    @Override
    public void initialiseInterstitial() {
        // Each call replaces the interstitial with a new object, discarding any ad already loaded
        // into the previous one.
        interstitialLoaded = false;
        interstitial = new InterstitialAd(application);
        interstitial.setAdUnitId(interstitialAdId);
        interstitial.setAdListener(interstitialAdListener);
        // interstitial is non-null now, so loadInterstitial posts the request instead of calling
        // back into this method.
        loadInterstitial();
    }

    @Override
    public void resized() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The old view is detached and destroyed before a new one is built at the new
                    // width; if a creation is already pending, initialiseBanner returns and that
                    // pending task supplies the banner.
                    destroyAdView();
                    initialiseBanner();
                    initialiseInterstitial();
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }
            }
        });

    }

    private void destroyAdView() {
        // The field is cleared at once and the old view captured, so later calls see no banner
        // while the removal task still targets the view that was attached.
        final AdView finalAdView = adView;
        if (finalAdView == null) return;
        adView = null;

        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A view that was never attached has no parent, so removal is skipped and only
                    // destroy runs.
                    if (finalAdView.getParent() != null)
                        ((ViewManager) finalAdView.getParent()).removeView(finalAdView);
                    finalAdView.destroy();
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }
            }
        });
    }

    @Override
    public void hideBanner() {
        // Hiding also requests a fresh ad for the next showBanner; bannerLoaded is false until it
        // arrives.
        if (adView != null && adView.getVisibility() == adView.VISIBLE) {
            setAdViewVisibility(adView.GONE);
            loadBanner();
        }
    }

    @Override
    public void resume() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only the banner view is paused and resumed; the interstitial is left alone.
                    if (adView != null) adView.resume();
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }

            }
        });
    }

    @Override
    public void pause() {
        application.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adView != null) adView.pause();
                } catch (Exception e) {
                    ErrorHandler.logError(e, true);
                }

            }
        });
    }

    @Override
    public String getProviderName() {
        return "google";
    }

    /**
     * Attached to the banner view: onAdLoaded marks the banner ready, onAdClosed resets
     * interstitialLoaded and requests a new interstitial, and failures leave bannerLoaded false.
     */
    private class BannerAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            Logger.log(TAG, "BannerAdListener onAdClosed");
            interstitialLoaded = false;
            loadInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            Logger.log(TAG, "BannerAdListener onAdFailedToLoad " + errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            Logger.log(TAG, "BannerAdListener onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Logger.log(TAG, "BannerAdListener onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            Logger.log(TAG, "BannerAdListener onAdLoaded");
            bannerLoaded = true;
        }

        @Override
        public void onAdClicked() {
            Logger.log(TAG, "BannerAdListener onAdClicked");
        }

        @Override
        public void onAdImpression() {
            Logger.log(TAG, "BannerAdListener onAdImpression");
        }
    }

    /**
     * onAdLoaded sets interstitialLoaded, and onAdClosed clears it and starts the next load, so a
     * new interstitial is requested as soon as the shown one closes.
     */
    private class InterstitialAdListener extends AdListener {
        @Override
        public void onAdClosed() {
            Logger.log(TAG, "InterstitialAdListener onAdClosed");
            interstitialLoaded = false;
            loadInterstitial();
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            // A failed load leaves interstitialLoaded false and starts no retry here.
            Logger.log(TAG, "InterstitialAdListener onAdFailedToLoad " + errorCode);
        }

        @Override
        public void onAdLeftApplication() {
            Logger.log(TAG, "InterstitialAdListener onAdLeftApplication");
        }

        @Override
        public void onAdOpened() {
            Logger.log(TAG, "InterstitialAdListener onAdOpened");
        }

        @Override
        public void onAdLoaded() {
            Logger.log(TAG, "InterstitialAdListener onAdLoaded");
            interstitialLoaded = true;
        }

        @Override
        public void onAdClicked() {
            Logger.log(TAG, "InterstitialAdListener onAdClicked");
        }

        @Override
        public void onAdImpression() {
            Logger.log(TAG, "InterstitialAdListener onAdImpression");
        }
    }
}
