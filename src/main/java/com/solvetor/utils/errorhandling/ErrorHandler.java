/*
 * Central error reporting: prints each Throwable, writes it through Logger and, when not in a
 * debug or desktop run, sends it once per distinct stack trace to every Analytics registered by
 * name with addAnalytics. When GdxUtils.isDebugOrDesktop() is true, logError with log set rethrows
 * the error instead of sending it, so errors stop the program there. All state is static and
 * shared by every caller.
 */
package com.solvetor.utils.errorhandling;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.ObjectSet;
import com.solvetor.utils.analytics.Analytics;
import com.solvetor.utils.gdx.GdxUtils;
import com.solvetor.utils.gwt.GwtHelper;
import com.solvetor.utils.logging.Logger;

import java.util.Arrays;

public class ErrorHandler {

    /**
     * Keyed by name, so adding a second object under the same name replaces the first.
     */
    private static final ObjectMap<String, Analytics> analyticsInstances = new ObjectMap<String, Analytics>();
    /**
     * Hashes of stack traces already sent; the set only grows, so each distinct trace reaches
     * analytics at most once while the process runs.
     */
    private static final ObjectSet<Integer> loggedErrors = new ObjectSet<Integer>();

    public static void logError(Throwable error, boolean log) {
        try {
            error.printStackTrace();
            logErrorToConsole(error);
            if (log && !GdxUtils.isDebugOrDesktop()) {
                logToAnalytics(error);
            }
        } catch (Exception e) {
            // A failure while reporting is only printed, so the original error is not hidden by a
            // secondary exception.
            e.printStackTrace();
        }
        // This sits outside the try so the rethrow is not swallowed by the catch above; a
        // RuntimeException is rethrown as it is, and any other Throwable is wrapped.
        if (GdxUtils.isDebugOrDesktop()) {
            if (log) {
                if (error instanceof RuntimeException) {
                    throw ((RuntimeException)error);
                } else {
                    throw new RuntimeException("Logged Error:", error);
                }
            }
        }
    }

    public static void logError(String errorMessage, boolean log) {
        try {
            Logger.error("ERROR", errorMessage, log);
            if (log && !GdxUtils.isDebugOrDesktop()) {
                logToAnalytics(new RuntimeException(errorMessage));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private static void logToAnalytics(Throwable error) {
        // Two errors thrown from the same place share this hash even when their messages differ,
        // so only the first one is sent.
        int errorHash = Arrays.hashCode(error.getStackTrace());
        if (loggedErrors.contains(errorHash)) {
            return;
        }
        loggedErrors.add(errorHash);
        for (ObjectMap.Entry<String, Analytics> entry : analyticsInstances) {

            logToAnalytics(error, entry.value);
        }
    }

    private static void logToAnalytics(Throwable error, Analytics analytics) {
        try {
            analytics.logError(error);
        } catch (Exception e) {
            // Passing false keeps a failing backend from being reported to analytics again or
            // rethrown, which avoids recursion.
            logError(e, false);
        }
    }

    private static void logErrorToConsole(Throwable error) {

        if (getAppType() == Application.ApplicationType.WebGL) {
            Logger.log(error.getMessage(), getStackTraceStr(error));
        } else {
            Logger.error(error.getMessage(), getStackTraceStr(error), false);
        }
    }

    public static Application.ApplicationType getAppType() {
        if (Gdx.app == null) {
            // Before Gdx.app is set, the code is treated as desktop.
            return Application.ApplicationType.Desktop;
        }
        return Gdx.app.getType();
    }

    public static String getStackTraceStr(Throwable e) {

        if (e == null) {
            return "";
        }
        String threadName = null;
        GwtHelper gwtHelper = GwtHelper.get();
        if (gwtHelper != null) {
            threadName = gwtHelper.getThreadName();
        }

        // Without a GwtHelper, threadName stays null and prints as "null".
        StringBuilder str = new StringBuilder("Exception in thread \"" + threadName + "\" " + e.getClass().toString() + ": " + e.getMessage() + "\r\n");
        StackTraceElement[] stackTrace = e.getStackTrace();
        for (StackTraceElement stackTraceElement : stackTrace) {
            str.append("at ").append(stackTraceElement).append("\r\n");
        }
        return str.toString();
    }

    public static void addAnalytics(String name, Analytics analytics) {
        analyticsInstances.put(name, analytics);
    }

}
