/*
 * Creates the Firebase analytics adapter from the application activity and keeps an iOS client ID
 * string for callers to read. getFirebaseAnalytics exposes the adapter only through the Analytics
 * interface. The constructor calls getInvitation last, after all fields are set.
 */
package com.solvetor.androidcore.firebase;

import com.solvetor.androidcore.ScribbleAndroidApplication;
import com.solvetor.utils.analytics.Analytics;

public class FirebaseManager
{

    protected AndroidFirebaseAnalytics firebaseAnalytics;
    private final String iosClientId;
    private final ScribbleAndroidApplication application;

    public FirebaseManager(ScribbleAndroidApplication application, String iosClientId)
    {
        this.firebaseAnalytics =  new AndroidFirebaseAnalytics( application );
        this.application = application;
        this.iosClientId = iosClientId;
        getInvitation();
    }

    public Analytics getFirebaseAnalytics() {
        return firebaseAnalytics;
    }

    public String getIosClientId() {
        return iosClientId;
    }

    public void getInvitation() {
    }

}
