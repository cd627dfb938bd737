/*
 * A stand-in for Firebase (com.google.firebase), which works only through Google Play services
 * on a phone and Google's servers, and neither is reachable here. Nothing delivers messages
 * on its own: a test hands one to onMessageReceived.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's messaging service; subclasses override onMessageReceived.
 */
public abstract class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }
}
