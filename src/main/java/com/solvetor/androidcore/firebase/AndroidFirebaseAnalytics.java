/*
 * Implements the game's Analytics interface on Firebase Analytics. Level progress, virtual
 * currency and generic events become Firebase events with Bundle parameters, and user data becomes
 * a user property. Errors are recorded through Crashlytics. The Firebase instance is fetched once
 * in the constructor, and each event method does nothing while it is null.
 */
package com.solvetor.androidcore.firebase;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.solvetor.utils.analytics.Analytics;

public class AndroidFirebaseAnalytics implements Analytics {

    FirebaseAnalytics mFirebaseAnalytics;

    public AndroidFirebaseAnalytics(Activity activity)
    {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(activity);
    }

    @Override
    public void initialise() {

    }

    @Override
    public void setUserId(String userId) {

    }

    @Override
    public void logLevelStart(String levelName) {
        if (mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("level_name", levelName);
            mFirebaseAnalytics.logEvent("level_start", bundle);
        }
    }

    @Override
    public void logLevelEnd(String levelName, boolean success) {
        if (mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("level_name", levelName);
            // The boolean is stored as a long, with true as 1 and false as 0.
            bundle.putLong("success", success ? 1 : 0);
            mFirebaseAnalytics.logEvent("level_end", bundle);
        }
    }

    @Override
    public void logLevelUp(int level) {
        if (mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putLong("level", level);
            mFirebaseAnalytics.logEvent("level_up", bundle);
        }
    }

    @Override
    public void logInGameCurrencyEvent(String currencyName, int amount, boolean spend, String itemName, String itemCategory) {
        if (mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("virtual_currency_name", currencyName);
            // The amount is stored as an int under "value", even though the other numeric fields
            // use longs.
            bundle.putInt("value", amount);
            bundle.putString("item_name", itemName);
            bundle.putString("item_category", itemCategory);

            // The same bundle is logged under the spend or the earn event name, depending on the
            // flag.
            if (spend)
                mFirebaseAnalytics.logEvent("spend_virtual_currency", bundle);
            else
                mFirebaseAnalytics.logEvent("earn_virtual_currency", bundle);

        }
    }

    @Override
    public void logPurchase(String itemName, String currencyCode, int quantity, double price, String categoryName) {

    }

    @Override
    public void setUserData(String name, String value) {
        if (mFirebaseAnalytics != null)
            mFirebaseAnalytics.setUserProperty(name, value);
    }

    @Override
    public void logError(Throwable throwable) {

        // This call goes straight to Crashlytics, so the null check on the analytics instance does
        // not apply to it.
        FirebaseCrashlytics.getInstance().recordException(throwable);

    }

    @Override
    public void logTiming(String timingCategory, String timingVariable, String timingLabel, long elapsedMilli) {

    }

    @Override
    public void logScreen(String screenName) {

    }

    @Override
    public void logEvent(String category, String action, String label, long value) {
        if (mFirebaseAnalytics != null){
            Bundle bundle = new Bundle();
            bundle.putString("category", category);
            bundle.putString("action", action);
            bundle.putString("label", label);
            bundle.putLong("value", value);
            // The event name joins the category and the action, so "menu" and "open" log as
            // "menu_open", and all four values are also sent as parameters.
            mFirebaseAnalytics.logEvent( category + "_" + action, bundle);
        }
    }
}
