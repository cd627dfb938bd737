/*
 * A stand-in for the Sneaker library (com.irozon.sneaker), which isn't served anywhere reachable.
 * Instead of its banner it shows the title and message as a short Toast.
 */
package com.irozon.sneaker;

import android.app.Activity;
import android.widget.Toast;

/**
 * A short on-screen notice: with(activity).setTitle(..).setMessage(..).sneakSuccess().
 */
public class Sneaker {

    private final Activity activity;
    private String title = "";
    private String message = "";

    private Sneaker(Activity activity) {
        this.activity = activity;
    }

    public static Sneaker with(Activity activity) {
        return new Sneaker(activity);
    }

    public Sneaker setTitle(String title) {
        this.title = title;
        return this;
    }

    public Sneaker setMessage(String message) {
        this.message = message;
        return this;
    }

    public void sneakSuccess() {
        String text = (message == null || message.isEmpty()) ? title : title + "\n" + message;
        Toast.makeText(activity, text, Toast.LENGTH_SHORT).show();
    }
}
