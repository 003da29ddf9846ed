package com.solvetor.androidcore.norifications;

import java.util.Map;

/**
 * Displays notifications
 */
public interface INotificationDisplay {
    void showNotification (String title, String message, String action, Map<String, String> data);
}
