/*
 * Abstract base for an advert source: subclasses load, show and hide banner and interstitial
 * adverts and react to resize, pause and resume. AdvertsManager calls providers in the order they
 * were added and sets the manager back-reference.
 */
package com.solvetor.gamebase.adverts;

public abstract class AdvertProvider {

    /**
     * Package-private so that AdvertsManager can assign it in addBannerProvider and
     * addInterstitialProvider; it stays null until then.
     */
    AdvertsManager manager;

    public AdvertsManager getManager() {
        return manager;
    }

    public abstract void showBanner();

    public abstract boolean hasBannerReady();

    public abstract boolean hasInterstitialReady();

    public abstract void showInterstitial();

    public abstract void hideBanner();

    // lets the ad provider know about any external changes
    public abstract void resized();

    public abstract void resume();

    public abstract void pause();

    public abstract void initialiseBanner();
    public abstract void initialiseInterstitial();

    public abstract String getProviderName();

    /**
     * Reports only whether a banner is ready; width and height are always 0 here, so subclasses
     * that know their banner size must override this.
     */
    public BannerInfo getBannerInfo() {
        return new BannerInfo(hasBannerReady(), 0, 0);
    }

    public static class BannerInfo {
        private final boolean available;
        private final int width;
        private final int height;

        public BannerInfo(boolean available, int width, int height) {
            this.available = available;
            this.width = width;
            this.height = height;
        }

        public boolean isAvailable() {
            return available;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }
}
