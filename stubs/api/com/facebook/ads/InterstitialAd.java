// Stand-in for Audience Network's InterstitialAd: loadAd loads a blank ad and reports onAdLoaded;
// show() reports onInterstitialDisplayed then onInterstitialDismissed, all on the main thread.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class InterstitialAd implements Ad {
    private final Handler main = new Handler(Looper.getMainLooper());
    private InterstitialAdListener adListener;
    private volatile boolean loaded;
    private volatile boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener adListener) {
        this.adListener = adListener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always succeeds, unlike the SDK's network load; this stub never calls onError, onAdClicked
     * or onLoggingImpression.
     */
    @Override
    public void loadAd() {
        main.post(() -> {
            if (destroyed) return;
            loaded = true;
            if (adListener != null) adListener.onAdLoaded(this);
        });
    }

    public boolean show() {
        if (!loaded || destroyed) return false;
        loaded = false;
        main.post(() -> {
            if (adListener != null) adListener.onInterstitialDisplayed(this);
        });
        main.post(() -> {
            if (adListener != null) adListener.onInterstitialDismissed(this);
        });
        return true;
    }

    @Override
    public void destroy() {
        destroyed = true;
        loaded = false;
    }
}
