/*
 * A stand-in for Firebase (com.google.firebase), which works only through Google Play services
 * on a phone and Google's servers, and neither is reachable here.
 */
package com.google.firebase.messaging;

import java.util.Map;

/**
 * A push message: its data pairs.
 */
public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
