// Stand-in for AdMob's banner AdView: a plain View of the banner's size that draws nothing;
// loadAd reports onAdLoaded on the main thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler main = new Handler(Looper.getMainLooper());
    private AdSize adSize;
    private AdListener adListener = new AdListener() { };
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * The request and the ad unit id are ignored, and onAdLoaded is always reported, never
     * onAdFailedToLoad.
     */
    public void loadAd(AdRequest adRequest) {
        main.post(() -> {
            if (!destroyed) adListener.onAdLoaded();
        });
    }

    public void destroy() {
        destroyed = true;
    }

    public void resume() {
    }

    public void pause() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (adSize == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            setMeasuredDimension(adSize.getWidthInPixels(getContext()), adSize.getHeightInPixels(getContext()));
        }
    }
}
