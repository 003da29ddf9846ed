// Stand-in for androidx NotificationManagerCompat: hands on to Android's NotificationManager.
package androidx.core.app;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

public final class NotificationManagerCompat {
    private final NotificationManager notificationManager;

    private NotificationManagerCompat(NotificationManager notificationManager) {
        this.notificationManager = notificationManager;
    }

    public static NotificationManagerCompat from(Context context) {
        // getSystemService by class needs API 23, which androidx does not need.
        return new NotificationManagerCompat(context.getSystemService(NotificationManager.class));
    }

    public void notify(int id, Notification notification) {
        notificationManager.notify(id, notification);
    }
}
