/*
 * Completes a password reset: the user types the one-time code and a new password, which are
 * checked locally against the code held in the Data extra and then sent to the password-update
 * endpoint with that Data's authorization as a bearer token. onCreate binds the views, reads the
 * intent extras and then wires the listeners, so the handlers can use data, email and phone as
 * passed in. A successful update stores the returned user in SessionManager and replaces the task
 * with NavigationController. The resend link asks the server for a fresh code, by email when an
 * email extra was given and otherwise by phone, and swaps data for the new reply, so later checks
 * use the new code and token.
 */
package com.sytator.topcert.Activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.chaos.view.PinView;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.AuthResponse;
import com.sytator.topcert.Libraries.Retrofit.Responses.ForgetPassword.Data;
import com.sytator.topcert.Libraries.Retrofit.Responses.ForgetPassword.ForgetPasswordResponse;
import com.sytator.topcert.R;
import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChangePassword extends Base {
    private PinView otpET;
    private EditText newPasswordET;
    private Button updateBt;
    /**
     * Contact used to resend the code; a non-null email takes priority over phone.
     */
    String email, phone;
    /**
     * Holds the reset code and authorization token from the server; it is set from the intent and
     * replaced after each successful resend.
     */
    Data data;
    private TextView resendTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        // Views are bound before listeners are attached to them, and extras are read before any
        // click can reach validate, which compares against data.
        initView();
        getExtrasFromIntent();
        setListeners();

    }

    private void setListeners() {
        updateBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request goes out only when every local check passes; validate has already
                // shown the reason otherwise.
                if (validate()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        // The body carries only the new password; the code itself is checked in
                        // validate and is not sent.
                        jsonObject.put("password", newPasswordET.getText().toString());
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    // The token comes from the reset Data rather than from the user stored in
                    // SessionManager.
                    Controller.getApi().updatePassword("Bearer " + data.getAuthorization(), body).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            // A null body, as Retrofit gives for a non-2xx status, is ignored with
                            // no alert and no navigation.
                            if (response.body() != null) {
                                try {
                                    // The reply arrives as a raw string and is parsed here; any
                                    // parse or access failure falls into the catch below and shows
                                    // a retry message.
                                    AuthResponse authResponse = new Gson().fromJson(response.body(), AuthResponse.class);
                                    // The reset token is copied onto the parsed user before it is
                                    // saved, so later requests that read the session user's
                                    // authorization use that token.
                                    authResponse.getUser().setAuthorization(data.getAuthorization());
                                    SessionManager.getInstance().setUser(authResponse.getUser(), ChangePassword.this);
                                    if (authResponse.getUser() != null) {
                                        // Reached only with a non-null user; it leaves this screen
                                        // for the main navigation.
                                        checkPurchase();
                                    } else {
                                        showErrorAlert("Please try again");
                                    }
                                } catch (Exception e) {
                                    showErrorAlert("Please try again");
                                    e.printStackTrace();
                                }

                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            showErrorAlert(t.getLocalizedMessage());
                        }
                    });
                }
            }
        });
        resendTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resend uses email when it was passed in, otherwise phone; both branches build
                // the same single-key JSON body and handle the reply the same way.
                if (email != null) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("email", email);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    showProgressDialog();
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    Controller.getApi().forgetPasswordEmail(body).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            hideProgressDialog();
                            if (response.body() != null) {
                                ForgetPasswordResponse forgetPasswordResponse = new Gson().fromJson(response.body(), ForgetPasswordResponse.class);
                                if (forgetPasswordResponse.getData() != null) {
                                    // Replacing data means validate now compares against the newly
                                    // issued code and the update uses the new token.
                                    data = forgetPasswordResponse.getData();
                                    Sneaker.with(ChangePassword.this).setTitle("Successfully Sent").setMessage("").sneakSuccess();
                                } else {
                                    // A reply without data shows the server's own message instead.
                                    showErrorAlert(forgetPasswordResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            // A failed resend only hides the dialog; no alert is shown.
                            hideProgressDialog();
                        }
                    });
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("phone", phone);
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                    RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());
                    showProgressDialog();
                    Controller.getApi().forgetPasswordPhone(body).enqueue(new Callback<String>() {
                        @Override
                        public void onResponse(Call<String> call, Response<String> response) {
                            hideProgressDialog();
                            if (response.body() != null) {
                                ForgetPasswordResponse forgetPasswordResponse = new Gson().fromJson(response.body(), ForgetPasswordResponse.class);
                                if (forgetPasswordResponse.getData() != null) {
                                    data = forgetPasswordResponse.getData();
                                    Sneaker.with(ChangePassword.this).setTitle("Successfully Sent").setMessage("").sneakSuccess();
                                } else {
                                    showErrorAlert(forgetPasswordResponse.getMessage());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<String> call, Throwable t) {
                            hideProgressDialog();
                        }
                    });
                }
            }
        });
    }

    public void checkPurchase() {
        // CLEAR_TOP together with CLEAR_TASK starts NavigationController in a fresh task, so back
        // does not return to the reset screens; finish also closes this one.
        startActivity(new Intent(this, NavigationController.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        finish();
    }

    /**
     * Checks run in order and stop at the first failure, showing one alert: code present, code
     * equal ignoring case to the string form of data's code, password present, password at least 6
     * characters. Example: with code 4821, input "4821" passes, and a password "abc12" of 5
     * characters is rejected as too short.
     */
    private boolean validate() {
        if (otpET.getText().toString().isEmpty()) {
            showErrorAlert("OTP Required");
            return false;
        } else if (!otpET.getText().toString().equalsIgnoreCase(String.valueOf(data.getCode()))) {
            showErrorAlert("Invalid OTP Code");
            return false;
        } else if (newPasswordET.getText().toString().isEmpty()) {
            showErrorAlert("New Password Required");
            return false;
        } else if (newPasswordET.getText().toString().length() < 6) {
            showErrorAlert("Your Password is too short");
            return false;
        } else
            return true;
    }

    /**
     * Each extra is copied only when present, so a missing key leaves the field at its current
     * value, null at first.
     */
    private void getExtrasFromIntent() {
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle.getParcelable("data") != null) {
                data = bundle.getParcelable("data");
            }
            if (bundle.getString("email") != null) {
                email = bundle.getString("email");
            }
            if (bundle.getString("phone") != null) {
                phone = bundle.getString("phone");
            }
        }
    }

    private void initView() {
        otpET = findViewById(R.id.otpET);
        newPasswordET = findViewById(R.id.newPasswordET);
        updateBt = findViewById(R.id.updateBt);
        resendTV = findViewById(R.id.resendTV);

    }
}
