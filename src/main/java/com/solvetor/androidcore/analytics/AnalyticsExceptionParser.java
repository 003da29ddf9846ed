/*
 * Turns a throwable into its full stack trace text, printing it first.
 */
package com.solvetor.androidcore.analytics;

import android.util.Log;

public class AnalyticsExceptionParser {

    public String getDescription(String threadName, Throwable t) {

        t.printStackTrace();
        return Log.getStackTraceString(t);
    }
}
