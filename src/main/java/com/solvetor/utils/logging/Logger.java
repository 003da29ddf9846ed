/*
 * Each call writes through Gdx.app when it is set and to System.out or System.err when it is not.
 * error and warning then hand off to send, which forwards to the static AnalyticsManager only when
 * the caller passed sendToAnalytics and setAnalyticsManager has stored a manager. Until a manager
 * is set, the analytics side is skipped without error.
 */
package com.solvetor.utils.logging;

import com.badlogic.gdx.Gdx;
import com.solvetor.utils.analytics.AnalyticsManager;

/**
 * Logs through Gdx.app, or to the console while no app exists (a push message can arrive with no
 * game running). Errors and warnings passed with sendToAnalytics also go to the registered
 * AnalyticsManager as events.
 */
public class Logger {

    /**
     * Null until setAnalyticsManager runs. send treats null as "no analytics" and logs locally
     * only.
     */
    private static AnalyticsManager analyticsManager;

    public static void setAnalyticsManager(AnalyticsManager manager) {
        analyticsManager = manager;
    }

    public static void log(String tag, String message) {
        if (Gdx.app != null) {
            // String.valueOf(Object) turns a null tag or message into the text "null" before
            // libGDX receives it.
            Gdx.app.log(String.valueOf(tag), String.valueOf(message));
        } else {
            System.out.println(tag + ": " + message);
        }
    }

    public static void log(String tag, String message, Throwable throwable) {
        if (Gdx.app != null) {
            Gdx.app.log(String.valueOf(tag), String.valueOf(message), throwable);
        } else {
            System.out.println(tag + ": " + message);
            throwable.printStackTrace(System.out);
        }
    }

    public static void error(String tag, String message, boolean sendToAnalytics) {
        if (Gdx.app != null) {
            Gdx.app.error(String.valueOf(tag), String.valueOf(message));
        } else {
            System.err.println(tag + ": " + message);
        }
        // Runs after the local write in both branches, so analytics sees the error whether or not
        // an app exists.
        send(AnalyticsManager.ERROR, tag, message, sendToAnalytics);
    }

    public static void error(String tag, String message, Throwable throwable, boolean sendToAnalytics) {
        if (Gdx.app != null) {
            Gdx.app.error(String.valueOf(tag), String.valueOf(message), throwable);
        } else {
            System.err.println(tag + ": " + message);
            throwable.printStackTrace();
        }
        send(AnalyticsManager.ERROR, tag, message, sendToAnalytics);
    }

    public static void warning(String tag, String message, boolean sendToAnalytics) {
        // Warnings are written at the normal log level through log, not through error; only their
        // analytics category differs.
        log(tag, message);
        send(AnalyticsManager.WARNING, tag, message, sendToAnalytics);
    }

    private static void send(String category, String tag, String message, boolean sendToAnalytics) {
        // Reads the static field once, so the null check and the logEvent call use the same
        // manager even if setAnalyticsManager runs in between.
        AnalyticsManager manager = analyticsManager;
        if (sendToAnalytics && manager != null) {
            // Category, tag and message fill logEvent's first three arguments, which
            // FirebaseManagerTest shows arriving as category, action and label. The value is
            // always 0.
            manager.logEvent(category, String.valueOf(tag), message, 0);
        }
    }
}
