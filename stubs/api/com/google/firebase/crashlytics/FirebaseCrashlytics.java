// Stand-in for Firebase Crashlytics: keeps the exceptions recorded and the collection setting,
// for a test to read; nothing is sent.
package com.google.firebase.crashlytics;

import java.util.ArrayList;
import java.util.List;

public final class FirebaseCrashlytics {
    private static final FirebaseCrashlytics INSTANCE = new FirebaseCrashlytics();
    private final List<Throwable> recordedExceptions = new ArrayList<>();
    private volatile boolean collectionEnabled = true;

    private FirebaseCrashlytics() {
    }

    public static FirebaseCrashlytics getInstance() {
        return INSTANCE;
    }

    public void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void recordException(Throwable throwable) {
        recordedExceptions.add(throwable);
    }

    /** Test-only: the exceptions recorded so far, oldest first. */
    public synchronized List<Throwable> getRecordedExceptionsForTest() {
        return new ArrayList<>(recordedExceptions);
    }

    /** Test-only: the last collection setting given (true until one is given). */
    public boolean isCollectionEnabledForTest() {
        return collectionEnabled;
    }
}
