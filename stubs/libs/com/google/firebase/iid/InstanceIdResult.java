/*
 * A stand-in for Firebase (com.google.firebase), which works only through Google Play services
 * on a phone and Google's servers, and neither is reachable here.
 */
package com.google.firebase.iid;

/**
 * The answer of FirebaseInstanceId.getInstanceId(): the push token.
 */
public interface InstanceIdResult {

    String getToken();
}
