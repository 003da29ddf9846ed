// Stand-in for Firebase Analytics: keeps the events logged (name and a copy of the parameters)
// and the user properties set, for a test to read; nothing is sent.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;
    private final List<Pair<String, Bundle>> loggedEvents = new ArrayList<>();
    private final Map<String, String> userProperties = new HashMap<>();

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) instance = new FirebaseAnalytics();
        return instance;
    }

    public synchronized void logEvent(String name, Bundle params) {
        loggedEvents.add(Pair.create(name, params == null ? null : new Bundle(params)));
    }

    public synchronized void setUserProperty(String name, String value) {
        userProperties.put(name, value);
    }

    /** Test-only: the events logged so far, oldest first, as (name, parameters). */
    public synchronized List<Pair<String, Bundle>> getLoggedEventsForTest() {
        return new ArrayList<>(loggedEvents);
    }

    /** Test-only: the user properties set so far. */
    public synchronized Map<String, String> getUserPropertiesForTest() {
        return new HashMap<>(userProperties);
    }
}
