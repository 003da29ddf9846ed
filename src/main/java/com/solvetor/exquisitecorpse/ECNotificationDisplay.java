/*
 * Gives the notification base class this app's notification icon resource and names
 * AndroidLauncher as the launcher activity class it asks for.
 */
package com.solvetor.exquisitecorpse;

import android.content.Context;

import com.solvetor.androidcore.norifications.NotificationDisplay;

public class ECNotificationDisplay extends NotificationDisplay
{
    public ECNotificationDisplay(Context context)
    {
        super(context);
    }

    @Override
    protected int getIcon()
    {
        return R.drawable.notification_icon;
    }

    @Override
    protected Class<?> getAndroidLauncherClass()
    {
        return AndroidLauncher.class;
    }
}
