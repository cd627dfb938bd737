/*
 * Signs a user in with an email and password, by hand or with a biometric prompt that replays the
 * credentials stored last time. On start, a stored user with an authorization skips the form:
 * admins (isAdmin "1") go to CreateMessage and others go through checkPurchase to
 * NavigationController. performLogin validates the form fields, posts JSON through
 * Controller.getApi().login(), and parses the reply with Gson into an AuthResponse. A successful
 * reply saves the user and the credentials in SessionManager before routing the same way.
 */
package com.sytator.topcert.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;

import com.sytator.topcert.Classes.Credentials;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.AuthResponse;
import com.sytator.topcert.R;
import com.google.gson.Gson;

import java.util.concurrent.Executor;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Login extends Base {
    protected EditText emailET;
    protected EditText passwordET;
    private LinearLayout linearLayout;
    private ImageView logoIV;
    private ImageView fingerPrintIV;
    private TextView forgotTV;
    private TextView createAccountTV;
    Button loginBt;
    private Executor executor;
    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_login);
        initView();
        initialize();
        initializeBiometrics();
        setListeners();
    }

    /**
     * Callbacks run on the main executor so they can touch the views. Only a successful
     * authentication acts; errors and failed attempts fall through to the superclass.
     */
    private void initializeBiometrics() {
        executor = ContextCompat.getMainExecutor(this);
        biometricPrompt = new BiometricPrompt(Login.this,
                executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode,
                                              CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(
                    BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);

                // Credentials exist only after a successful password login has saved them. Without
                // them, or with a null field, the user is told to log in once first.
                if (SessionManager.getInstance().getCredentials(Login.this) != null) {
                    final Credentials credentials = SessionManager.getInstance().getCredentials(Login.this);
                    if (credentials.password != null && credentials.email != null) {
                        // The fields are filled before performLogin because validate reads the
                        // EditTexts, not the arguments passed in.
                        emailET.setText(credentials.email);
                        passwordET.setText(credentials.password);

                        performLogin(credentials.email, credentials.password);
                    } else {
                        showErrorAlert("Please Login once in your app to configure biometrics");

                    }
                } else {
                    showErrorAlert("Please Login once in your app to configure biometrics");
                }

            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();

            }
        });

        // The negative button returns the user to the password form.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle("Biometric login for my app")
                .setSubtitle("Log in using your biometric credential")
                .setNegativeButtonText("Use account password")
                .build();
    }

    /**
     * Automatic sign-in for a saved session. The user must be non-null and carry an authorization,
     * and isAdmin must equal the string "1" for the admin path.
     */
    private void initialize() {
        if (SessionManager.getInstance().getUser(this) != null && SessionManager.getInstance().getUser(this).getAuthorization() != null) {

            if (SessionManager.getInstance().getUser(this).getIsAdmin() != null && SessionManager.getInstance().getUser(this).getIsAdmin().equals("1")) {
                // The clear flags and finish() keep Login from being reached with back from the
                // next screen.
                startActivity(new Intent(this, CreateMessage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();

            } else {
                checkPurchase();
            }
        }
    }

    private void setListeners() {
        loginBt.setOnClickListener(v -> {
            performLogin(emailET.getText().toString(), passwordET.getText().toString());
        });

        createAccountTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(Login.this, NavigationController.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                finish();
            }
        });

        forgotTV.setOnClickListener(v -> {
            startActivity(new Intent(Login.this, ForgetPassword.class));
        });

        fingerPrintIV.setOnClickListener(v -> {
            biometricPrompt.authenticate(promptInfo);
        });


    }

    /**
     * Validation uses the field contents, while the request uses the arguments. The keyboard is
     * hidden and a progress dialog covers the call.
     */
    private void performLogin(String email, String password) {

        if (validate()) {
            hideSoftKeyboard(Login.this);

            final JSONObject params = new JSONObject();
            try {
                params.put("email", email);
                params.put("password", password);
            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
            showProgressDialog();


            Call<String> responseCall = Controller.getApi().login(body);
            responseCall.enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    hideProgressDialog();
                    // A null body, which Retrofit gives for error status codes, shows "Please try
                    // again".
                    if (response.body() != null) {

                        try {
                            AuthResponse authResponse = new Gson().fromJson(response.body(), AuthResponse.class);
                            if (authResponse.getUser() != null) {
                                SessionManager.getInstance().setUser(authResponse.getUser(), Login.this);
                                // The stored credentials come from the fields at reply time, which
                                // is what the biometric path later replays.
                                SessionManager.getInstance().setCredentials(Login.this, new Credentials(emailET.getText().toString(), passwordET.getText().toString()));

                                if (authResponse.getUser().getIsAdmin() != null && authResponse.getUser().getIsAdmin().equals("1")) {
                                    startActivity(new Intent(Login.this, CreateMessage.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                    finish();

                                } else {
                                    checkPurchase();
                                }

                            } else if (authResponse.message != null) {

                                // The server's "Unable to find the user" text is replaced with a
                                // friendlier message; other messages are shown as sent. A reply
                                // that fails to parse shows the same friendly message.
                                if (authResponse.message.contains("Unable to find the user")) {
                                    showErrorAlert("Registered user cannot be found. Please check email and password.");
                                } else {
                                    showErrorAlert(authResponse.message);
                                }

                            } else {
                                showErrorAlert("Registered user cannot be found. Please check email and password.");

                            }
                        } catch (Exception e) {
                            showErrorAlert("Registered user cannot be found. Please check email and password.");
                            e.printStackTrace();
                        }

                    } else {
                        showErrorAlert("Please try again");
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideProgressDialog();
                    // Shows the network error text to the user.
                    showErrorAlert(t.getLocalizedMessage());
                    Log.d("TAG", "onFailure: ");
                }
            });

        }

    }

    /**
     * Goes straight to NavigationController and closes Login.
     */
    public void checkPurchase() {
        startActivity(new Intent(Login.this, NavigationController.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Reports every problem in one pass where it can: an empty email returns at once, but an
     * invalid email only marks the field and still lets the password be checked. For example,
     * "abc" with "12345678" marks the email and returns false. "a@b" with "123" shows the length
     * alert.
     */
    private boolean validate() {
        boolean valid = true;
        if (emailET.getText().toString().isEmpty()) {
            emailET.setError("Required");
            return false;
        } else {
            // An invalid email still lets the password field be checked
            if (!emailET.getText().toString().contains("@")) {
                emailET.setError("Invalid Email");
                valid = false;
            }
        }

        if (passwordET.getText().toString().isEmpty()) {
            passwordET.setError("Required");

            return false;
        } else {
            if (passwordET.getText().toString().length() < 6) {
                showErrorAlert("Password is too short. Password must be at least 6 characters long.");
                return false;
            }
        }

        return valid;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The views must exist before initialize, initializeBiometrics and setListeners run, which is
     * why onCreate calls this first.
     */
    private void initView() {

        emailET = findViewById(R.id.emailET);
        passwordET = findViewById(R.id.passwordET);
        linearLayout = findViewById(R.id.linearLayout);
        logoIV = findViewById(R.id.logoIV);
        fingerPrintIV = findViewById(R.id.fingerPrintIV);
        forgotTV = findViewById(R.id.forgotTV);
        createAccountTV = findViewById(R.id.createAccountTV);
        loginBt = findViewById(R.id.loginBt);
    }
}
