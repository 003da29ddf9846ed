/*
 * Passes each Analytics call on to every registered Analytics object, so callers log once and
 * reach all backends. Objects come from the constructor or from registerAnalytics and are kept in
 * one array that every log method walks in order. Each backend call has its own try/catch that
 * hands the exception to ErrorHandler, so one failing backend does not stop the rest unless
 * ErrorHandler rethrows. The managerInitialised flag links registration and initialise: objects
 * added after initialise are initialised as they arrive.
 */
package com.solvetor.utils.analytics;

import com.badlogic.gdx.utils.Array;
import com.solvetor.utils.errorhandling.ErrorHandler;
import com.solvetor.utils.logging.Logger;

public class AnalyticsManager implements Analytics {

    private static final String CLICK = "click";
    private static final String ADVERT = "advert";

    public static final String ERROR = "error";
    public static final String WARNING = "warning";
    /**
     * Registered backends in registration order; registerAnalytics checks identity to keep out
     * duplicates.
     */
    private final Array<Analytics> analyticsArray = new Array<Analytics>();
    /**
     * Set at the end of initialise and never cleared; it decides whether a late-registered object
     * is initialised straight away.
     */
    private boolean managerInitialised;

    public AnalyticsManager(Analytics... loggers) {
        if (loggers != null) {
            for (Analytics logger : loggers) {
                registerAnalytics(logger);
            }
        }
        // Registers this instance with Logger once the initial backends have been added.
        Logger.setAnalyticsManager(this);
    }

    public void registerAnalytics(Analytics analytics) {
        if (analytics == null) {
            return;
        }
        // The identity comparison (true) rejects the same object twice, and rejecting this manager
        // stops every call from recursing into itself.
        if (analyticsArray.contains(analytics, true) || analytics == this) {
            return;
        }
        analyticsArray.add(analytics);
        // Without this, a backend added after initialise would never be initialised, because
        // initialise only loops over the objects present at that time.
        if (managerInitialised) {
            try {
                analytics.initialise();
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
            if (managerInitialised) {
                Logger.warning(AnalyticsManager.class.getSimpleName(), "Already initialised when adding new Analytics object", false);
            }
        }
    }

    @Override
    public void initialise() {
        // Reinitialising is allowed but logs a warning; every backend, including ones initialised
        // on registration, has initialise called again.
        if (managerInitialised) {
            Logger.warning(AnalyticsManager.class.getSimpleName(), "Already initialised - trying to reinitialise", false);
        }
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.initialise();
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
        managerInitialised = true;
    }

    @Override
    public void logLevelStart(String levelName) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logLevelStart(levelName);
            } catch (Exception e) {
                // Passing true reports the failure to analytics; when GdxUtils.isDebugOrDesktop()
                // is true, ErrorHandler rethrows it, which ends this loop early and skips the
                // backends after this one.
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void logLevelEnd(String levelName, boolean success) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logLevelEnd(levelName, success);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void logTiming(String category, String variable, String label, long time) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logTiming(category, variable, label, time);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void logEvent(String category, String action, String label, long value) {

        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logEvent(category, action, label, value);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void logScreen(String screenName) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logScreen(screenName);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void logError(Throwable error) {

        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logError(error);
            } catch (Exception e) {
                // Unlike the other methods, this passes false: a backend that fails while
                // reporting an error is only printed, not fed back into analytics error reporting
                // or rethrown, which avoids an error loop.
                ErrorHandler.logError(e, false);
            }
        }
    }

    @Override
    public void logPurchase(String packName, String itemId, int count, double price, String currency) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logPurchase(packName, itemId, count, price, currency);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void logInGameCurrencyEvent(String type, int amount, boolean spent, String itemId, String category) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logInGameCurrencyEvent(type, amount, spent, itemId, category);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void setUserId(String userId) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.setUserId(userId);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    @Override
    public void setUserData(String name, String value) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.setUserData(name, value);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }

    public void logAdvertClick(String adNetwork, String placement) {
        // Logged as an ordinary event with category advert, action click and value 0; network X
        // and placement top give the label X-top.
        logEvent(ADVERT, CLICK, adNetwork + "-" + placement, 0);
    }

    @Override
    public void logLevelUp(int newLevel) {
        for (Analytics analytics : analyticsArray) {
            try {
                analytics.logLevelUp(newLevel);
            } catch (Exception e) {
                ErrorHandler.logError(e, true);
            }
        }
    }
}
