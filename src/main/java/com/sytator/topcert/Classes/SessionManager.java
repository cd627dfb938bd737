/*
 * Persists the session in one private SharedPreferences file: the user and the credentials as Gson
 * JSON strings, plus a separate logged-in flag. Each call reads or writes through the given
 * context instead of caching, and writes use apply, so they are committed in the background.
 * setUser keeps the flag in step with the user, while setLogin changes only the flag.
 */
package com.sytator.topcert.Classes;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;

/**
 * The session: the logged-in user, the saved credentials and the login flag, kept in SharedPreferences.
 */
public class SessionManager {

    private static final String PREFERENCES = "session";
    private static final String USER = "user";
    private static final String CREDENTIALS = "credentials";
    private static final String LOGGED_IN = "logged_in";

    private static SessionManager instance;
    private final Gson gson = new Gson();

    /**
     * Synchronized so that concurrent first calls create one instance; the instance holds no
     * context, only its Gson.
     */
    public static synchronized SessionManager getInstance() {
        if (instance == null) {
            instance = new SessionManager();
        }
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public User getUser(Context context) {
        // With nothing stored the string is null and Gson returns null, so callers get null before
        // a log-in or after setUser(null).
        return gson.fromJson(preferences(context).getString(USER, null), User.class);
    }

    /**
     * Keeps the user, or forgets it when null; the login flag follows.
     */
    public void setUser(User user, Context context) {
        preferences(context).edit()
                .putString(USER, user == null ? null : gson.toJson(user))
                .putBoolean(LOGGED_IN, user != null)
                .apply();
    }

    public Credentials getCredentials(Context context) {
        return gson.fromJson(preferences(context).getString(CREDENTIALS, null), Credentials.class);
    }

    public void setCredentials(Context context, Credentials credentials) {
        preferences(context).edit().putString(CREDENTIALS, gson.toJson(credentials)).apply();
    }

    public boolean isLoggedIn(Context context) {
        return preferences(context).getBoolean(LOGGED_IN, false);
    }

    public void setLogin(Context context, boolean loggedIn) {
        preferences(context).edit().putBoolean(LOGGED_IN, loggedIn).apply();
    }
}
