package com.solvetor.exquisitecorpse;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

/**
 * The app's push service (declared in the manifest). Each data message goes to NotificationHandler,
 * which sets up whatever it needs itself, as the game may not be running.
 */
public class ECMessagingService extends FirebaseMessagingService
{
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage)
    {
        new NotificationHandler(new ECNotificationDisplay(this), this).onMessageReceived(remoteMessage.getData());
    }
}
