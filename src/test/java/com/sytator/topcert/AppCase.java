package com.sytator.topcert;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;


import com.google.gson.Gson;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Dialogs.CustomProgressDialog;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.AuthResponse;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the app's tests share: the API stand-in, started once on a free port of this machine before the app
 * reads its address, and helpers that wait for the app's background calls to come back.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppCase {

    protected static ApiServer server;

    private final List<ActivityController<?>> screens = new ArrayList<>();

    @Before
    public void startServer() {
        if (server == null) {
            server = ApiServer.start(0);
            System.setProperty("api.base.url", server.baseUrl());
        }
        // FileProvider keeps the roots it found first, in an earlier test's folders.
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Ends the test's screens, so that none stays subscribed to the shared EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : screens) {
            screen.pause().stop().destroy();
        }
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, null);
    }

    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Lets calls that should not be made have their chance to come back. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Recreates the screen from its saved state, as after the system killed it, and returns the new one. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T recreate(T activity) {
        for (ActivityController<?> screen : screens) {
            if (screen.get() == activity) {
                return (T) screen.recreate().get();
            }
        }
        throw new AssertionError("not launched here");
    }

    protected static boolean progressShown() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof CustomProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    protected static String alertMessage() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
    }

    protected static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static Intent nextActivity(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(View view) {
        assertTrue(view.performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Registers a new user on the server with a unique email and keeps it as the session user. */
    protected static User registerAndLogIn() throws Exception {
        User user = register("user" + UUID.randomUUID() + "@example.com", "secret1");
        SessionManager.getInstance().setUser(user, RuntimeEnvironment.getApplication());
        return user;
    }

    protected static User register(String email, String password) throws Exception {
        JSONObject body = new JSONObject().put("email", email).put("password", password)
                .put("first_name", "Dana").put("last_name", "Reyes").put("city", "Austin").put("state", "TX")
                .put("zip_code", "73301").put("primary_phone", String.valueOf(System.nanoTime() % 10_000_000_000L));
        return call(Controller.getApi().signUp(json(body.toString())).execute().body()).getUser();
    }

    protected static User logIn(String email, String password) throws Exception {
        return call(Controller.getApi().login(json("{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}"))
                .execute().body()).getUser();
    }

    /** The screen in the main screen's view_stub, once pending transactions have run. */
    protected static Fragment fragment(NavigationController main) {
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.view_stub);
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static AuthResponse call(String body) {
        return new Gson().fromJson(body, AuthResponse.class);
    }

    protected static RequestBody json(String body) {
        return RequestBody.create(MediaType.parse("application/json"), body);
    }
}
