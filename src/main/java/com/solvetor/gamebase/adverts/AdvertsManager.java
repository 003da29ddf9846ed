package com.solvetor.gamebase.adverts;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.TimeUtils;
import com.solvetor.gamebase.game.ScribbleGame;
import com.solvetor.gamebase.settings.CommonSettings;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;

import java.util.HashSet;

/**
 * Providers are tried in the order they were added, and the first ready one is used. Every call
 * into a provider is wrapped so that a failing provider is logged instead of breaking the game.
 */
public class AdvertsManager {

    public enum AdvertType {NONE, DEFAULT, BANNER, INTERSTITIAL}

    private static final String TAG = "advert-manager";
    private final Array<AdvertProvider> bannerAdProviders = new Array<>(); // ordered array of objects to display the advert
    private final Array<AdvertProvider> interstitialAdProviders = new Array<>(); // ordered array of objects to display the advert

    // time, in seconds between displayings of ads (we only display an interstitial at this frequency but still display the static advert more frequently)
    private final int secondsBetweenInterstitial;

    // the next time we will show an interstitial
    private long timeOfNextInterstitial;

    public boolean canShowInterstitial = true;
    private AdvertType lastAdTypeShown = AdvertType.NONE;

    private boolean loadingComplete = false;


    // last screen size passed to resized, used to skip repeated resizes
    private int oldWidth;
    private int oldHeight;

    public AdvertsManager(ScribbleGame game, int secondsBetween) {
        secondsBetweenInterstitial = secondsBetween;
        game.setAdvertsManager(this);
        setTimeOfNextInterstitial();
    }

    public AdvertType getLastAdTypeShown() {
        return lastAdTypeShown;
    }

    private void setTimeOfNextInterstitial() {
        // Seconds to milliseconds, e.g. 90 seconds puts the next interstitial 90000 ms ahead. This
        // also runs at construction, so the first interstitial waits a full interval.
        timeOfNextInterstitial = TimeUtils.millis() + (1000 * secondsBetweenInterstitial);
    }

    public boolean isNextInterstitialDue() {
        return timeOfNextInterstitial <= TimeUtils.millis();
    }

    public void showAdvert() {
        showAdvert(AdvertType.DEFAULT);
    }

    public void showAdvert(AdvertType type) {
        if (type == AdvertType.NONE) {
            hideAdverts();
            return; // don't show any adverts
        }

        if (!advertsEnabled()) {
            return;
        }
        Logger.log(TAG, "trying to show advert " + type);

        // Reset before trying, so a request where nothing is shown leaves NONE.
        lastAdTypeShown = AdvertType.NONE;
        // Requests a load from every provider that is not ready, on each show attempt.
        loadAnyUnloadedAds();


        // show interstitial if possible...
        if ((type == AdvertType.INTERSTITIAL || type == AdvertType.DEFAULT) && canShowInterstitial && isNextInterstitialDue()
                ) {
            Logger.log(TAG, "Showing interstitial");
            if (showInterstitial()) {
                Logger.log(TAG, "Showing interstitial succeeded");
                lastAdTypeShown = AdvertType.INTERSTITIAL;
                return;
            } else {
                Logger.log(TAG, "Showing interstitial failed");
            }
        }

        // show banner ad if possible...
        if (type == AdvertType.BANNER || (type == AdvertType.DEFAULT)) {
            Logger.log(TAG, "Showing banner");
            if (showBanner()) {
                Logger.log(TAG, "Showing banner succeeded");
                lastAdTypeShown = AdvertType.BANNER;
            } else {
                Logger.log(TAG, "Showing banner failed");
            }
        }
    }

    public void loadAnyUnloadedAds() {
        if (!advertsEnabled()) {
            return;
        }
        // load any currently unloaded ad banners
        for (int i = 0; i < bannerAdProviders.size; i++) {
            AdvertProvider provider = bannerAdProviders.get(i);
            if (!provider.hasBannerReady()) {
                try {
                    provider.initialiseBanner();
                } catch (Exception e) {
                    // in case something goes wrong in the coding of these providers
                    ErrorHandler.logError(e, true);
                }
            }
        }
        for (int i = 0; i < interstitialAdProviders.size; i++) {
            AdvertProvider provider = interstitialAdProviders.get(i);
            if (!provider.hasInterstitialReady()) {
                try {
                    provider.initialiseInterstitial();
                } catch (Exception e) {
                    // in case something goes wrong in the coding of these providers
                    ErrorHandler.logError(e, true);
                }
            }
        }
    }

    private boolean showBanner() {
        for (int i = 0; i < bannerAdProviders.size; i++) {
            AdvertProvider provider = bannerAdProviders.get(i);
            if (provider.hasBannerReady()) {
                try {
                    provider.showBanner();
                    // Stops at the first ready provider. If that provider throws, later providers
                    // are not tried.
                    return true;
                } catch (Exception e) {
                    // in case something goes wrong in the coding of these providers
                    ErrorHandler.logError(e, true);
                    return false;
                }
            }
        }
        return false;
    }


    private boolean showInterstitial() {
        for (int i = 0; i < interstitialAdProviders.size; i++) {
            AdvertProvider provider = interstitialAdProviders.get(i);
            if (provider.hasInterstitialReady()) {
                try {
                    Logger.log(TAG, "Showing interstitial from " + provider.getProviderName());
                    provider.showInterstitial();
                } catch (Exception e) {
                    // in case something goes wrong in the coding of these providers
                    ErrorHandler.logError(e, true);
                    return false;
                }
                // The interval restarts only after a successful show, so failed attempts leave the
                // interstitial due.
                setTimeOfNextInterstitial();
                return true;
            }
        }
        return false;
    }


    public void addBannerProvider(AdvertProvider provider) {
        bannerAdProviders.add(provider);
        provider.manager = this;
    }

    public void addInterstitialProvider(AdvertProvider provider) {
        interstitialAdProviders.add(provider);
        provider.manager = this;
    }

    /**
     * called when the screen might have been resized.
     * It notifies the advert providers if the size has changed
     */
    public void resized(int screenWidth, int screenHeight) {
        if (!loadingComplete) {
            return;
        }
        if (!advertsEnabled()) {
            return;
        }

        // An unchanged size skips notification. resume zeroes the stored size so its call always
        // goes through.
        if (screenWidth == oldWidth && screenHeight == oldHeight) {
            return;
        }

        // resize any adverts
        for (AdvertProvider provider : getUniqueAdvertProviders()) {
            try {
                provider.resized();
            } catch (Exception e) {
                // in case something goes wrong in the coding of these providers
                ErrorHandler.logError(e, true);
            }
        }

        // Stored only after notifying. Calls made before loading completes or while adverts are
        // disabled never record a size.
        oldWidth = screenWidth;
        oldHeight = screenHeight;

    }

    private HashSet<AdvertProvider> getUniqueAdvertProviders() {
        HashSet<AdvertProvider> set = new HashSet<>();
        for (int i = 0; i < interstitialAdProviders.size; i++) {
            set.add(interstitialAdProviders.get(i));
        }
        for (int i = 0; i < bannerAdProviders.size; i++) {
            set.add(bannerAdProviders.get(i));
        }
        return set;
    }

    public void advertClicked(AdvertProvider provider, AdvertType type) {
        ScribbleGame.analyticsManager.logAdvertClick(provider.getProviderName(), type.toString());
    }

    public void hideAdverts() {
        // Only banner providers are hidden; interstitials are left alone.
        for (int i = 0; i < bannerAdProviders.size; i++) {
            try {
                bannerAdProviders.get(i).hideBanner();
            } catch (Exception e) {
                // in case something goes wrong in the coding of these providers
                ErrorHandler.logError(e, true);
            }
        }
    }


    public boolean advertsEnabled() {
        // Adverts stay on when no user is present or the user owns no remove_adverts item. The
        // setting forces them on regardless.
        return CommonSettings.alwaysShowAds() || ScribbleGame.userManager.getMe() == null || ScribbleGame.userManager.getMe().getInventoryItemCount("remove_adverts") == 0;
    }


    public void resume() {
        if (!loadingComplete) {
            return;
        }
        // Zeroing forces resized to notify providers even when the screen size has not changed.
        oldHeight = 0;
        oldWidth = 0;
        resized(Gdx.graphics.getWidth(), Gdx.graphics.getHeight());
    }

    public void pause() {
        if (!loadingComplete) {
            return;
        }

        for (AdvertProvider provider : getUniqueAdvertProviders()) {
            try {
                provider.pause();
            } catch (Exception e) {
                // in case something goes wrong in the coding of these providers
                ErrorHandler.logError(e, true);
            }
        }

    }

    public void loadingComplete() {
        loadingComplete = true;
        // Runs the first resize pass now that loading is done. Earlier resize, resume and pause
        // calls were ignored.
        resume();
    }

    public boolean hasInterstitialToShow() {
        for (int i = 0; i < interstitialAdProviders.size; i++) {
            AdvertProvider provider = interstitialAdProviders.get(i);
            if (provider.hasInterstitialReady()) {
                return true;
            }
        }
        return false;
    }

    public AdvertProvider.BannerInfo getBannerAdInfo() {
        for (int i = 0; i < bannerAdProviders.size; i++) {
            AdvertProvider provider = bannerAdProviders.get(i);
            if (provider.hasBannerReady()) {
                return provider.getBannerInfo();
            }
        }
        return new AdvertProvider.BannerInfo(false, 0, 0); // no available banner
    }
}
