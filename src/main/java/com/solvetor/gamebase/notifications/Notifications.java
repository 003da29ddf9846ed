/*
 * Builds the list of notification channels on first request and caches it; it currently holds one
 * general channel whose name and description come from LanguageManager. Because the texts are read
 * once, a language must be set before the first call, and later language changes do not refresh
 * them.
 */
package com.solvetor.gamebase.notifications;

import com.badlogic.gdx.utils.Array;
import com.solvetor.gamebase.localisation.LanguageManager;

public class Notifications {
    public static final String GENERAL_CHANNEL_ID = "notify-general";

    private static Array<NotificationType> notificationTypes = null;

    public static NotificationType[] getNotificationTypes() {
        if (notificationTypes == null) createNotificationTypesArray();
        // toArray creates a new array on each call, so callers cannot change the cached list
        // through it.
        return notificationTypes.toArray(NotificationType.class);
    }

    private static void createNotificationTypesArray() {
        notificationTypes = new Array<>();
        notificationTypes.add(new NotificationType(GENERAL_CHANNEL_ID,  LanguageManager.getString("text-general"),  LanguageManager.getString("text-General-Notifications")));
    }

    public static class NotificationType {
        private final String id;
        private final String name;
        private final String description;

        public NotificationType(String id, String name, String description) {
            this.id = id;
            this.name = name;
            this.description = description;
        }

        public String getId() { return id; }

        public String getName() { return name; }

        public String getDescription() { return description; }
    }
}
