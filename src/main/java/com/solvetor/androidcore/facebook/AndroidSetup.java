/*
 * Builds the default libGDX Android launch configuration, with the accelerometer, gyroscope and
 * compass off, the screen kept awake by a wakelock, and the system bars hidden in immersive mode.
 */
package com.solvetor.androidcore.facebook;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;

public class AndroidSetup {

    public static AndroidApplicationConfiguration getDefaultConfiguration()
    {
        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useAccelerometer = false;
        config.useGyroscope = false;
        config.useCompass = false;
        config.useWakelock = true;
        config.useImmersiveMode = true;
        return config;
    }
}
