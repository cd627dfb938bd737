/*
 * A stand-in for Firebase (com.google.firebase), which works only through Google Play services
 * on a phone and Google's servers, and neither is reachable here. It keeps only initializeApp,
 * which has nothing to set up.
 */
package com.google.firebase;

import android.content.Context;

/**
 * The app's Firebase instance, made once.
 */
public class FirebaseApp {

    private static FirebaseApp instance;

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
