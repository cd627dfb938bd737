package com.sytator.topcert;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sytator.topcert.Classes.Messages.NewNotificationReceived;

import org.greenrobot.eventbus.EventBus;

/**
 * Receives push messages; each one tells the open screens that a new notification came in.
 */
public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        EventBus.getDefault().post(new NewNotificationReceived());
    }
}
