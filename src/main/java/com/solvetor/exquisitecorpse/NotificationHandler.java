/*
 * Turns the data map of an incoming push message into a system notification. It sets up file
 * access, the GWT helper and the language manager itself, so it can work when the game has not
 * been started. A message without a type is dropped before any of this set-up. Only the
 * drawing-finished type produces a notification; other types only trigger the set-up.
 */
package com.solvetor.exquisitecorpse;

import android.content.Context;
import android.content.ContextWrapper;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.backends.headless.HeadlessFiles;
import com.solvetor.androidcore.AndroidDeviceSpecific;
import com.solvetor.androidcore.norifications.INotificationDisplay;
import com.solvetor.exquisitecorpse.data.LocalData;
import com.solvetor.gamebase.localisation.LanguageManager;
import com.solvetor.gamebase.notifications.Notifications;
import com.solvetor.gwtunsafehelper.GwtUnsafeHelper;
import com.solvetor.utils.gwt.GwtHelper;

import java.util.Map;

public class NotificationHandler
{
    private final INotificationDisplay notificationDisplay;
    private final Context context;

    public NotificationHandler(INotificationDisplay displayHandler, Context context)
    {
        notificationDisplay = displayHandler;
        this.context = context;
    }

    public void onMessageReceived(Map<String, String> data)
    {
        String messageType = data.get("type");

        if (messageType == null) return;

        // Gdx.files is filled in only when it is missing: headless files when there is no context,
        // Android files built from the context's assets otherwise.
        if (Gdx.files == null)
        {
            if (context == null)
            {
                Gdx.files = new HeadlessFiles();
            }
            else
            {
                Gdx.files = new DefaultAndroidFiles(context.getAssets(), new ContextWrapper(context), false);
            }
        }

        if (GwtHelper.get() == null)
        {
            new GwtUnsafeHelper();
        }

        // Languages are set up only once per process state, and the selected language comes from
        // the choice stored in LocalData.
        if (! LanguageManager.isInitialised())
        {
            LanguageManager.setSupportedLanguages(ECGameSettings.ALLOWED_LANGUAGES);
            LanguageManager.setLanguage(LocalData.get().getSelectedLanguage());
        }

        if ("drawing-finished".equals(messageType))
        {
            // A device helper is created from the context if none exists. The channel is created
            // before the notification is shown, using the same localised text for name and
            // description, and the message data map is handed to the display unchanged.
            if (AndroidDeviceSpecific.get() == null) new AndroidDeviceSpecific(context);

            AndroidDeviceSpecific.get().createNotificationChannel(new Notifications.NotificationType("drawing-finished", LanguageManager.getString("Drawing_Finished"), LanguageManager.getString("Drawing_Finished")));
            notificationDisplay.showNotification("drawing-finished", LanguageManager.getString("Drawing_Finished"), LanguageManager.getString("Click_to_view"), data);
        }
    }
}
