/*
 * Lets a user ask for a password reset by phone or by email, then opens ChangePassword with the
 * server's data. Two radio buttons record which channel is used: initView clears both, and typing
 * in either field checks the matching button. On a tap of send, validate checks the fields against
 * that choice, and the phone or email branch posts a JSON body through Controller.getApi(). The
 * asynchronous reply is parsed with Gson into a ForgetPasswordResponse. A support link opens a
 * mail chooser.
 */
package com.sytator.topcert.Activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.ForgetPassword.ForgetPasswordResponse;
import com.sytator.topcert.R;
import com.google.gson.Gson;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgetPassword extends Base {
    private TextView titleTV;
    private TextView descTV;
    private TextView descTV2;
    private EditText emailET;
    private EditText phoneET;
    private TextView phoneTV;
    private Button sendBt;
    private TextView contactSupportTV;
    private RadioButton emailRB, phoneRB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_forget_password);

        initView();
        setListeners();
    }

    /**
     * Wires four behaviours: the support mail link, the two text watchers that keep the radio
     * buttons in step with the field last edited, and the send button that picks the request
     * branch from phoneRB.
     */
    private void setListeners() {
        contactSupportTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SEND with the message/rfc822 type limits the chooser to apps that handle
                // mail. The recipient array, subject and empty body prefill the message.
                Intent email = new Intent(Intent.ACTION_SEND);
                email.setType("message/rfc822");
                email.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@helpdesk.example"});
                email.putExtra(Intent.EXTRA_SUBJECT, "Support");
                email.putExtra(Intent.EXTRA_TEXT, "");

                // If no app can take the intent, ActivityNotFoundException is caught and the tap
                // does nothing.
                try {
                    startActivity(Intent.createChooser(email, "Top Cert"));
                } catch (ActivityNotFoundException ex) {
                }


            }
        });

        phoneET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Fires on every edit, including deletions, so the radio follows the field most
            // recently changed rather than the one holding text.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                phoneRB.setChecked(true);
                emailRB.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        emailET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                emailRB.setChecked(true);
                phoneRB.setChecked(false);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Nothing is sent unless validate passes. The phone branch runs only when phoneRB is
        // checked; otherwise the email branch runs, including when neither radio is checked.
        sendBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (validate()) {
                    if (phoneRB.isChecked()){

                        final JSONObject params = new JSONObject();
                        try {
                            params.put("phone",phoneET.getText().toString());

                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }

                        // The dialog is shown before enqueue, and each callback path hides it
                        // first so it never stays up.
                        showProgressDialog();


                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
                        Call<String> responseCall = Controller.getApi().forgetPasswordPhone(body);
                        responseCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                hideProgressDialog();

                                // A null body produces no message beyond hiding the dialog.
                                // Non-null data moves on to ChangePassword, and a null data field
                                // shows the server's message instead.
                                if (response.body() != null) {
                                    ForgetPasswordResponse forgetPasswordResponse = new Gson().fromJson(response.body(), ForgetPasswordResponse.class);
                                    if (forgetPasswordResponse.getData() != null) {

                                        // The phone number is read from the field again at reply
                                        // time and passed as the "phone" extra with the server's
                                        // data.
                                        startActivity(new Intent(ForgetPassword.this, ChangePassword.class)
                                                .putExtra("data", forgetPasswordResponse.getData())
                                                .putExtra("phone", phoneET.getText().toString()));

                                    }else{
                                        showErrorAlert(forgetPasswordResponse.getMessage());
                                    }

                                }

                            }

                            @Override
                            public void onFailure(Call<String> call, Throwable t) {
                                // A network failure only dismisses the dialog and leaves the user
                                // on this screen with no alert.
                                hideProgressDialog();

                            }
                        });


                    }else{
                        final JSONObject params = new JSONObject();
                        try {
                            params.put("email",emailET.getText().toString());

                        } catch (Exception e) {
                            e.getLocalizedMessage();
                        }

                        showProgressDialog();


                        RequestBody body = RequestBody.create(MediaType.parse("application/json"), params.toString());
                        Call<String> responseCall = Controller.getApi().forgetPasswordEmail(body);
                        responseCall.enqueue(new Callback<String>() {
                            @Override
                            public void onResponse(Call<String> call, Response<String> response) {
                                hideProgressDialog();

                                if (response.body() != null) {
                                    ForgetPasswordResponse forgetPasswordResponse = new Gson().fromJson(response.body(), ForgetPasswordResponse.class);
                                    if (forgetPasswordResponse.getData() != null) {

                                        // Same hand-off as the phone branch, but the address goes
                                        // in the "email" extra so ChangePassword gets the channel
                                        // that was used.
                                        startActivity(new Intent(ForgetPassword.this, ChangePassword.class)
                                                .putExtra("data", forgetPasswordResponse.getData())
                                                .putExtra("email", emailET.getText().toString()));

                                        }else{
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
            }
        });
    }

    /**
     * Returns true when the input fits the selected channel, showing one alert for the first
     * problem found. With both fields empty the result is "Please Enter Email or Phone". With the
     * email radio checked, "abc" gives "Invalid Email", while "a@b" passes the check.
     */
    private Boolean validate() {
        if (emailET.getText().toString().isEmpty() && phoneET.getText().toString().isEmpty()) {
            showErrorAlert("Please Enter Email or Phone");
            return false;
        } else {
            if (emailRB.isChecked()) {
                if (emailET.getText().toString().isEmpty()) {
                    showErrorAlert("Email Required");
                    return false;
                } else {
                    if (!emailET.getText().toString().contains("@")) {
                        showErrorAlert("Invalid Email");
                        return false;
                    }
                }
            }

            // Reached only when the phone radio is checked and the phone field is empty, so it
            // yields "Phone Required". Text in the phone field skips this block, and the method
            // returns true.
            if (phoneRB.isChecked() && phoneET.getText().toString().isEmpty()) {
                if (phoneET.getText().toString().isEmpty()) {
                    showErrorAlert("Phone Required");
                    return false;
                } else {
                    if (!phoneET.getText().toString().contains("@")) {
                        showErrorAlert("Invalid Email");
                        return false;
                    }
                }
            }


        }
        return true;

    }

    private void initView() {
        titleTV = findViewById(R.id.titleTV);
        descTV = findViewById(R.id.descTV);
        descTV2 = findViewById(R.id.descTV2);
        emailET = findViewById(R.id.emailET);
        phoneET = findViewById(R.id.phoneET);
        phoneTV = findViewById(R.id.phoneTV);
        sendBt = findViewById(R.id.sendBt);
        contactSupportTV = findViewById(R.id.contactSupportTV);
        emailRB = findViewById(R.id.emailRB);
        phoneRB = findViewById(R.id.phoneRB);

        // Both radios start unchecked, so the first keystroke in a field decides the channel.
        emailRB.setChecked(false);
        phoneRB.setChecked(false);
    }
}
