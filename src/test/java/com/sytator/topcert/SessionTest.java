/*
 * Drives the app's sign-in, fingerprint, forgotten-password, password-change, account-creation and
 * profile-edit screens under Robolectric by typing into views and clicking buttons. Each test then
 * checks the field error, alert or toast shown, the activity started next, and what SessionManager
 * holds afterwards. Several tests also log in or call Controller's API directly, to confirm that a
 * change really reached the server or that a rejected attempt left it untouched. The private
 * helpers at the end use reflection to reach the biometric view model's callback, an activity's
 * private fields and the next started intent.
 */
package com.sytator.topcert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import androidx.biometric.BiometricPrompt;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.sytator.topcert.Activities.ChangePassword;
import com.sytator.topcert.Activities.CreateMessage;
import com.sytator.topcert.Activities.ForgetPassword;
import com.sytator.topcert.Activities.Login;
import com.sytator.topcert.Activities.NavigationController;
import com.sytator.topcert.Classes.Credentials;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Fragments.AddCertification;
import com.sytator.topcert.Fragments.Certifications;
import com.sytator.topcert.Fragments.Profile;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;
import com.sytator.topcert.Libraries.Retrofit.Responses.ForgetPassword.Data;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SessionTest extends AppCase {

    /**
     * Ten view ids, matched index by index with the values array in fillProfile, so the two must
     * keep the same order and length.
     */
    private static final int[] PROFILE_FIELDS = {R.id.fNameET, R.id.lNameET, R.id.cityET, R.id.stateET, R.id.zipET,
            R.id.pPhoneET, R.id.emailET, R.id.confirmEmailET, R.id.passwordET, R.id.confirmPasswordET};

    @Test
    public void startGoesOnForAStoredUser() throws Exception {
        // The user registered and logged in here sends Login straight on to NavigationController.
        // Once the admin account is stored in its place, Login opens CreateMessage instead.
        registerAndLogIn();
        Login login = launch(Login.class);
        assertEquals(NavigationController.class.getName(), nextActivity(login).getComponent().getClassName());

        SessionManager.getInstance().setUser(logIn("admin@topcert.local", "admin123"), login);
        login = launch(Login.class);
        assertEquals(CreateMessage.class.getName(), nextActivity(login).getComponent().getClassName());
    }

    @Test
    public void logsInAndGoesOn() throws Exception {
        register("login@example.com", "secret1");
        Login login = launch(Login.class);
        type(login, R.id.emailET, "login@example.com");
        type(login, R.id.passwordET, "secret1");
        click(login.findViewById(R.id.loginBt));
        // The login finishes asynchronously, so the test polls for the started intent rather than
        // checking it at once.
        waitFor(() -> nextActivityIs(login, NavigationController.class));
        assertEquals("login@example.com", SessionManager.getInstance().getUser(login).getEmail());
        // Checks that the typed password is saved with the user; the fingerprint test depends on
        // these saved credentials.
        assertEquals("secret1", SessionManager.getInstance().getCredentials(login).password);
    }

    @Test
    public void loginChecksTheFormAndTheServerAnswer() {
        Login login = launch(Login.class);
        // The checks run in order: an empty email gets a field error, a malformed one gets a
        // different error, a five-character password gets an alert, and only a well-formed form
        // reaches the server.
        click(login.findViewById(R.id.loginBt));
        assertEquals("Required", ((EditText) login.findViewById(R.id.emailET)).getError().toString());
        type(login, R.id.emailET, "no-at-sign");
        type(login, R.id.passwordET, "secret1");
        click(login.findViewById(R.id.loginBt));
        assertEquals("Invalid Email", ((EditText) login.findViewById(R.id.emailET)).getError().toString());
        type(login, R.id.emailET, "nobody@example.com");
        type(login, R.id.passwordET, "short");
        click(login.findViewById(R.id.loginBt));
        assertEquals("Password is too short. Password must be at least 6 characters long.", alertMessage());
        type(login, R.id.passwordET, "secret1");
        click(login.findViewById(R.id.loginBt));
        waitFor(() -> alertMessage().startsWith("Registered user cannot be found"));
        // After the server refuses an unknown user, no activity is started and no user is stored.
        assertNull(nextActivity(login));
        assertNull(SessionManager.getInstance().getUser(login));
    }

    @Test
    public void fingerprintLogsInWithTheSavedCredentials() throws Exception {
        Login login = launch(Login.class);
        // With no saved credentials, a recognised fingerprint only shows an alert and does not log
        // in.
        succeedFingerprint(login);
        assertEquals("Please Login once in your app to configure biometrics", alertMessage());

        register("finger@example.com", "secret1");
        // Credentials are saved directly instead of through a login, so the fingerprint path alone
        // has to perform the login.
        SessionManager.getInstance().setCredentials(login, new Credentials("finger@example.com", "secret1"));
        succeedFingerprint(login);
        waitFor(() -> nextActivityIs(login, NavigationController.class));
        assertEquals("finger@example.com", SessionManager.getInstance().getUser(login).getEmail());
    }

    @Test
    public void forgotPasswordSendsACodeByEmailOrPhone() throws Exception {
        User user = registerAndLogIn();
        ForgetPassword screen = launch(ForgetPassword.class);
        type(screen, R.id.emailET, user.getEmail());
        click(screen.findViewById(R.id.sendBt));
        waitFor(() -> nextActivityIs(screen, ChangePassword.class));

        // The same screen is reused for a second send, this time by phone.
        type(screen, R.id.phoneET, user.getPrimaryPhone());
        click(screen.findViewById(R.id.sendBt));
        // The test waits by peeking, which leaves the started intent in place for nextActivity to
        // read.
        waitFor(() -> shadowIntent(screen) != null);
        Intent byPhone = nextActivity(screen);
        assertEquals(user.getPrimaryPhone(), byPhone.getStringExtra("phone"));
        // The phone route passes the number and the server's Data on to the next screen; its code
        // is at least 1000.
        assertTrue(((Data) byPhone.getParcelableExtra("data")).getCode() >= 1000);

        // A phone number with no matching user gets an alert instead of a started activity.
        type(screen, R.id.phoneET, "000");
        click(screen.findViewById(R.id.sendBt));
        waitFor(() -> "Unable to find the user".equals(alertMessage()));

        click(screen.findViewById(R.id.contactSupportTV));
        assertEquals(Intent.ACTION_CHOOSER, nextActivity(screen).getAction());
    }

    @Test
    public void changePasswordNeedsTheSentCode() throws Exception {
        User user = registerAndLogIn();
        // Fetches a real code straight from the API. call pulls out the "data" object of the
        // reply.
        Data data = call(Controller.getApi().forgetPasswordEmail(json("{\"email\":\"" + user.getEmail() + "\"}"))
                .execute().body(), Data.class);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ChangePassword.class)
                .putExtra("data", data).putExtra("email", user.getEmail());
        ChangePassword screen = launch(ChangePassword.class, intent);

        // Picks a code that cannot match the real one: 1001 when the real code is 1000, otherwise
        // 1000.
        type(screen, R.id.otpET, data.getCode() == 1000 ? "1001" : "1000");
        type(screen, R.id.newPasswordET, "newpass1");
        click(screen.findViewById(R.id.updateBt));
        assertEquals("Invalid OTP Code", alertMessage());
        type(screen, R.id.otpET, String.valueOf(data.getCode()));
        type(screen, R.id.newPasswordET, "new");
        click(screen.findViewById(R.id.updateBt));
        assertEquals("Your Password is too short", alertMessage());
        settle();
        // The old password still works, which proves that neither rejected attempt changed it.
        assertNotNull(logIn(user.getEmail(), "secret1"));

        click(screen.findViewById(R.id.resendTV));
        waitFor(() -> "Successfully Sent".equals(toast()));
        // Resending replaces the screen's private data, so the valid code is read from that field
        // and not from the first Data.
        type(screen, R.id.otpET, String.valueOf(((Data) field(screen, "data")).getCode()));
        type(screen, R.id.newPasswordET, "newpass1");
        click(screen.findViewById(R.id.updateBt));
        waitFor(() -> nextActivityIs(screen, NavigationController.class));
        assertNotNull(logIn(user.getEmail(), "newpass1"));
    }

    @Test
    public void createsAnAccountAndOpensAddCertification() throws Exception {
        Login login = launch(Login.class);
        click(login.findViewById(R.id.createAccountTV));
        assertTrue(nextActivityIs(login, NavigationController.class));

        NavigationController main = launch(NavigationController.class);
        assertEquals("Create Account", title(main));
        assertTrue(fragment(main) instanceof Profile);
        // nanoTime makes the email unique, so the sign-up does not run into an address already
        // registered on the server.
        String email = "new" + System.nanoTime() + "@example.com";
        fillProfile(main, email);
        click(main.findViewById(R.id.saveBt));
        waitFor(() -> fragment(main) instanceof AddCertification);
        assertEquals("Add Certifications", title(main));
        assertEquals(email, SessionManager.getInstance().getUser(main).getEmail());
        assertTrue(SessionManager.getInstance().isLoggedIn(main));
    }

    @Test
    public void createAccountRefusesBadOrTakenDetails() throws Exception {
        NavigationController main = launch(NavigationController.class);
        click(main.findViewById(R.id.saveBt));
        assertEquals("Please fill in all required fields.", alertMessage());
        // Each mismatch is refused before any request is sent; the final logIn returning null
        // confirms that no account was made.
        fillProfile(main, "taken@example.com");
        type(main, R.id.confirmPasswordET, "other11");
        click(main.findViewById(R.id.saveBt));
        assertEquals("Passwords Fields must match", alertMessage());
        type(main, R.id.confirmPasswordET, "secret1");
        type(main, R.id.confirmEmailET, "other@example.com");
        click(main.findViewById(R.id.saveBt));
        assertEquals("Email Fields must match", alertMessage());
        settle();
        assertNull(logIn("taken@example.com", "secret1"));

        // Only once the account exists does the form pass every local check and get the server's
        // refusal.
        register("taken@example.com", "secret1");
        type(main, R.id.confirmEmailET, "taken@example.com");
        click(main.findViewById(R.id.saveBt));
        waitFor(() -> alertMessage().startsWith("That email is already registered"));
        assertNull(SessionManager.getInstance().getUser(main));
    }

    @Test
    public void editsTheProfile() throws Exception {
        User user = registerAndLogIn();
        NavigationController main = launch(NavigationController.class);
        click(main.findViewById(R.id.profileLL));
        waitFor(() -> fragment(main) instanceof Profile);
        assertEquals("Profile", title(main));
        // The form is filled in from the logged-in user's stored details.
        assertEquals("Dana", text(main, R.id.fNameET));
        assertEquals(user.getEmail(), text(main, R.id.confirmEmailET));
        type(main, R.id.cityET, "Dallas");
        click(main.findViewById(R.id.saveBt));
        waitFor(() -> fragment(main) instanceof Certifications);
        // The toast joins its title and message with a newline.
        assertEquals("Success\nSuccessfully Updated", toast());
        assertEquals("Dallas", SessionManager.getInstance().getUser(main).getCity());
        // Checks the server's copy as well as the stored session user.
        assertEquals("Dallas", logIn(user.getEmail(), "secret1").getCity());
    }

    private static <T> T call(String body, Class<T> type) throws Exception {
        // Parses the raw JSON body, takes its "data" object and maps it onto type with Gson. A
        // body with no "data" object throws JSONException.
        return new com.google.gson.Gson().fromJson(new org.json.JSONObject(body).getJSONObject("data").toString(), type);
    }

    /** Plays the sensor's part: the prompt reports a recognised fingerprint to the app's callback. */
    @SuppressWarnings("unchecked")
    private static void succeedFingerprint(Login login) throws Exception {
        // The view model class is loaded by name. ViewModelProvider(login) returns the same
        // instance whose callback the login screen's prompt registered, so calling it runs the
        // app's own success handler.
        Class<? extends ViewModel> type = (Class<? extends ViewModel>) Class.forName("androidx.biometric.BiometricViewModel");
        Method callback = type.getDeclaredMethod("getClientCallback");
        callback.setAccessible(true);
        // The result's constructor is reached by reflection and given a null CryptoObject and the
        // biometric result type.
        Constructor<BiometricPrompt.AuthenticationResult> result = BiometricPrompt.AuthenticationResult.class
                .getDeclaredConstructor(BiometricPrompt.CryptoObject.class, int.class);
        result.setAccessible(true);
        ((BiometricPrompt.AuthenticationCallback) callback.invoke(new ViewModelProvider(login).get(type)))
                .onAuthenticationSucceeded(result.newInstance(null, BiometricPrompt.AUTHENTICATION_RESULT_TYPE_BIOMETRIC));
    }

    private static void fillProfile(NavigationController main, String email) {
        // Email and password are each entered twice, so both confirmation checks pass.
        String[] values = {"Sam", "Lee", "Austin", "TX", "73301", "5125550100", email, email, "secret1", "secret1"};
        for (int i = 0; i < values.length; i++) {
            type(main, PROFILE_FIELDS[i], values[i]);
        }
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the owner's own class, not its superclasses; a missing
        // name throws NoSuchFieldException.
        java.lang.reflect.Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    private static Intent shadowIntent(android.app.Activity activity) {
        // Peeks without removing, so repeated calls keep returning the same intent.
        return org.robolectric.Shadows.shadowOf(activity).peekNextStartedActivity();
    }

    private static boolean nextActivityIs(android.app.Activity activity, Class<?> type) {
        Intent intent = nextActivity(activity);
        // Returns false when nothing was started; otherwise compares the target by class name.
        return intent != null && type.getName().equals(intent.getComponent().getClassName());
    }

    private static String title(NavigationController main) {
        // The screen title is read from the navigation activity's title view.
        return text(main, R.id.titleTV);
    }
}
