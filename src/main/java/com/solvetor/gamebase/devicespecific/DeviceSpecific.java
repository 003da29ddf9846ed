/*
 * Abstract base for platform hooks. Each subclass instance stores itself in a static field in its
 * constructor, and get() returns the most recently constructed one. Subclasses must supply device
 * identity, network state, store name, quitting, sharing and a loading-complete callback.
 * Rotation, window scaling and log email default to doing nothing.
 */
package com.solvetor.gamebase.devicespecific;

import com.badlogic.gdx.graphics.Pixmap;

/**
 * Handles code that should have device specific versions
 */
public abstract class DeviceSpecific
{
    /**
     * Platform names available to subclasses, for example when they implement getDeviceType.
     */
    protected static final String ANDROID = "android";
    protected static final String IOS = "ios";
    protected static final String DESKTOP = "desktop";
    protected static final String HTML = "html";
    protected static final String TEST = "test";

    protected static DeviceSpecific deviceSpecific;

    public DeviceSpecific()
    {
        // get() returns null until a subclass has been constructed; ScribbleGame's constructor
        // throws in that case.
        deviceSpecific = this;
    }

    public static DeviceSpecific get()
    {
        return deviceSpecific;
    }

    public abstract String getDeviceType();

    public abstract String getVersionId();

    public abstract boolean isNetworkAvailable();

    public abstract String getDeviceId();

    public abstract String getStore();

    public String getDeviceDetail()
    {
        return getDeviceType();
    }

    public void rotateDevice()
    {
        // No implementation
    }

    public void setWindowScale(float scale)
    {
        // No implementation
    }

    public void sendLogEmail()
    {
        // No Implementation
    }

    public abstract void quitApp();

    public abstract void shareImage(Pixmap image, String title, String description);

    public abstract void shareText(String title, String description);

    public abstract void loadingComplete();
}
