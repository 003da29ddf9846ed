/*
 * Contract for showing a notification with channel, title, message and extra key-value data.
 */
package com.solvetor.androidcore.norifications;

import java.util.Map;

/**
 * Displays notifications
 */
public interface INotificationDisplay {
    void showNotification (String channelId, String title, String message, Map<String, String> data);
}
