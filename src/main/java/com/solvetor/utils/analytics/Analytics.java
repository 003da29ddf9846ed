package com.solvetor.utils.analytics;

/**
 * Exceptions from analytics implementations can be caught/handled by an AnalyticsManager that handles multiple Analytics objects
 */
public interface Analytics {
    /**
     * AnalyticsManager calls this for every registered implementation when it initialises, and
     * again on registration for any added afterwards.
     */
    void initialise();

    void logLevelStart(String level);

    void logLevelEnd(String level, boolean success);

    void logTiming(String category, String variable, String label, long millis);

    void logEvent(String category, String action, String label, long value);
    // May throw exceptions to be caught by the AnalyticsManager

    void logScreen(String screenName);

    /**
     * AnalyticsManager reports a failure here without sending it back to analytics, so a throwing
     * implementation cannot recurse into itself.
     */
    void logError(Throwable error);

    void logPurchase(String packName, String itemId, int itemCount, double price, String currency);

    void logInGameCurrencyEvent(String type, int amount, boolean spent, String itemId, String category);

    void setUserId(String userId);

    void setUserData(String name, String value);

    void logLevelUp(int level);

}
