/*
 * Provides the Android store-review behaviour and reports no default notification handler class.
 */
package com.solvetor.exquisitecorpse;

import com.badlogic.gdx.Gdx;
import com.solvetor.androidcore.AndroidDeviceSpecific;
import com.solvetor.gamebase.devicespecific.GameDeviceSpecific;
import com.solvetor.utils.errorhandling.ErrorHandler;

public class LetsDrawAndroidSpecific extends GameDeviceSpecific
{
    @Override
    public void openStoreForReview()
    {
        // When the installing marketplace matches the identifier below, this opens that store's
        // own URI with a fixed package; otherwise it opens a market URI built from the runtime
        // package name. Any exception, including one from a null marketplace, is logged instead of
        // being thrown.
        try
        {
            AndroidDeviceSpecific ads = AndroidDeviceSpecific.get();

            //We need to deal with Amazon.
            if(ads.getAppMarketplace().equals("com.amazon.venezia"))
            {
                Gdx.net.openURI("amzn://apps/android?p=com.solvetor.exquisitecorpse");
                return;
            }

            Gdx.net.openURI("market://details?id=" + ads.getPackageName());
        } catch (Exception e)
        {
            ErrorHandler.logError(e, true);
        }
    }

    @Override
    public Class<?> getDefaultNotificationHandler()
    {
        return null;
    }
}
