/*
 * Turns a push message into a tappable notification. The data map becomes string extras on an
 * intent for the subclass's launcher activity, and that intent is wrapped in an immutable pending
 * intent. The pending intent and the notification both take the data map's hash as their id.
 * Subclasses supply only the small icon and the activity class.
 */
package com.solvetor.androidcore.norifications;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Map;

/**
 * Posts a push message as a notification whose tap opens the game's launcher activity with every
 * data entry as a string extra.
 */
public abstract class NotificationDisplay implements INotificationDisplay {

    private final Context context;

    public NotificationDisplay(Context context) {
        this.context = context;
    }

    protected abstract int getIcon();

    protected abstract Class<?> getAndroidLauncherClass();

    /**
     * The first argument is the channel the notification is posted on.
     */
    @Override
    public void showNotification(String channelId, String title, String message, Map<String, String> data) {
        Intent launchIntent = new Intent(context, getAndroidLauncherClass());
        // With both flags, a launcher activity that is already running is brought to the front and
        // given the intent instead of being stacked again.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        for (Map.Entry<String, String> entry : data.entrySet()) {
            launchIntent.putExtra(entry.getKey(), entry.getValue());
        }
        // Equal data maps give equal ids, so a repeated message replaces its earlier notification
        // and FLAG_UPDATE_CURRENT refreshes the matching pending intent's extras; an empty map
        // hashes to 0.
        int id = data.hashCode();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, launchIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(getIcon())
                .setContentTitle(title)
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        NotificationManagerCompat.from(context).notify(id, builder.build());
    }
}
