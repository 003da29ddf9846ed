package com.solvetor.gamebase.devicespecific;

/**
 * Additional Device Specific hooks for the final game
 */
public abstract class GameDeviceSpecific
{
    private static GameDeviceSpecific instance;

    /**
     * The last instance constructed wins.
     */
    public GameDeviceSpecific()
    {
        instance = this;
    }

    /**
     * Throws instead of returning null, so callers never need a null check.
     */
    public static GameDeviceSpecific get()
    {
        if (instance == null)
        {
            throw new RuntimeException("A GameDeviceSpecific instance has not been created");
        }
        return instance;
    }

    /**
     * @return The class to open when a push notification is clicked
     */
    public abstract Class<?> getDefaultNotificationHandler();

    /**
     * Send the user to the store page for the game to rate it.
     */
    public abstract void openStoreForReview();
}
