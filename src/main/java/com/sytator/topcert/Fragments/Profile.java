/*
 * Form fragment that either signs up a new account or updates the profile of the logged-in user.
 * onCreateView binds the views, fills them from the session's stored user and wires the two
 * buttons. Save runs validate and then createAccount, which builds a JSON body from the fields and
 * picks the update call when the stored user has an authorization token, otherwise the sign-up
 * call. On success the returned user and its email/password credentials are written to
 * SessionManager and an EventBus event is posted. The user field is shared state: setData sets it,
 * and createAccount reads it to choose the request and supply the image.
 */
package com.sytator.topcert.Fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.sytator.topcert.Classes.Credentials;
import com.sytator.topcert.Classes.SessionManager;
import com.sytator.topcert.Classes.ShowAddCertification;
import com.sytator.topcert.Classes.ShowCertificationsEvent;
import com.sytator.topcert.Libraries.Retrofit.Controller;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.AuthResponse;
import com.sytator.topcert.Libraries.Retrofit.Responses.Auth.User;
import com.sytator.topcert.R;
import com.google.gson.Gson;
import com.irozon.sneaker.Sneaker;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Profile extends Base {

    private EditText fNameET,lNameET, addressET, aptET, cityET, stateET, zipET, pPhoneET, pExt, sPhoneET,
            sExt,emailET,confirmEmailET,passwordET,confirmPasswordET;
    private TextView cancelBt,saveBt;

    /**
     * Assigned only in setData when the session is logged in; on a fresh fragment with no session
     * it stays null, and createAccount then takes the sign-up branch.
     */
    User user;

    public Profile() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profile, container, false);

        // initView must run first because setData and setListeners use the view fields it assigns;
        // before it runs those fields are null.
        initView(view);
        setData();
        setListeners();
        return view;
    }

    private void setData() {

        // Only a logged-in session supplies a user; otherwise the field keeps whatever it already
        // held.
        if (SessionManager.getInstance().isLoggedIn(getActivity())) {
            user= SessionManager.getInstance().getUser(getActivity());
        }
        // Prefill uses the same authorization test that createAccount uses to choose update over
        // sign-up, so a stored user without a token leaves the form blank.
        if (user!=null && user.getAuthorization()!=null){
            fNameET.setText(user.getFirstName());
            lNameET.setText(user.getLastName());

            // Address and apt/suite are the only values null-checked before setText; the other
            // getters are passed straight through.
            if (user.getAddress()!=null)
                addressET.setText(user.getAddress());
            if (user.getAptSuite()!=null)
                aptET.setText(user.getAptSuite());

            cityET.setText(user.getCity());
            stateET.setText(user.getState());
            zipET.setText(user.getZipCode());
            pPhoneET.setText(user.getPrimaryPhone());
            pExt.setText(user.getPrimaryExtension());
            sPhoneET.setText(user.getSecondaryPhone());
            sExt.setText(user.getSecondaryExtension());
            emailET.setText(user.getEmail());
            // The confirm field gets the same email so validate's equality check passes on an
            // unchanged form.
            confirmEmailET.setText(user.getEmail());
            // Both password fields receive the same stored value, so the mismatch check in
            // validate passes unless the user edits one.
            if (user.getPassword()!=null){
                passwordET.setText(user.getPassword());
                confirmPasswordET.setText(user.getPassword());
            }
        }
    }

    private void setListeners() {

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // createAccount runs only when validate returns true; otherwise validate has
                // already marked fields and shown an alert.
                if (validate()) {
                    createAccount();
                }
            }
        });

        cancelBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel only empties the fields; it leaves the session user untouched and sends
                // no request.
                fNameET.setText("");
                lNameET.setText("");

                addressET.setText("");
                aptET.setText("");
                cityET.setText("");
                stateET.setText("");
                zipET.setText("");
                pPhoneET.setText("");
                pExt.setText("");
                sPhoneET.setText("");
                sExt.setText("");
                emailET.setText("");
                confirmEmailET.setText("");
                passwordET.setText("");
                confirmPasswordET.setText("");
            }
        });

    }

    private void createAccount() {

        // Optional address, apt and secondary phone default to empty strings and take the field
        // text only when it is non-empty, so each key is always sent with a string value.
        String address = "";
        String apt = "";
        String secondaryPhone = "";

        if (!addressET.getText().toString().isEmpty())
            address = addressET.getText().toString();
        if (!aptET.getText().toString().isEmpty())
            apt = aptET.getText().toString();
        if (!sPhoneET.getText().toString().isEmpty())
            secondaryPhone = sPhoneET.getText().toString();
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("email", emailET.getText().toString());
            jsonObject.put("password", passwordET.getText().toString());
            jsonObject.put("first_name", fNameET.getText().toString());
            jsonObject.put("last_name", lNameET.getText().toString());
            jsonObject.put("address", address);
            jsonObject.put("apt_suite", apt);
            jsonObject.put("city", cityET.getText().toString());
            jsonObject.put("state", stateET.getText().toString());
            jsonObject.put("zip_code", zipET.getText().toString());
            jsonObject.put("primary_phone", pPhoneET.getText().toString());
            jsonObject.put("primary_extension", pExt.getText().toString());
            jsonObject.put("secondary_phone", secondaryPhone);
            jsonObject.put("secondary_extension", sExt.getText().toString());

            // The image comes from the stored user rather than from the form; when it is null the
            // key is sent as an empty string.
            if (user.image!=null){
                jsonObject.put("image",user.image);
            } else {
                jsonObject.put("image","");
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

        // The JSONObject is serialized to a string and sent as an application/json request body
        // for either call.
        RequestBody jsonReqBody = RequestBody.create(MediaType.parse("application/json"), jsonObject.toString());

        // The progress dialog is shown before the call, and every onResponse and onFailure path
        // below hides it first.
        showProgressDialog();
        // A logged-in user updates the profile, otherwise a new account is created
        if (user!=null && user.getAuthorization()!=null) {
            // The session token is sent as a Bearer authorization header, e.g. token abc becomes
            // "Bearer abc".
            Controller.getApi().updateProfile(jsonReqBody, "Bearer " + user.getAuthorization()).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        try {
                            // The body arrives as a raw string and is parsed with Gson; a parse
                            // exception falls to the catch and shows the same update alert.
                            AuthResponse authResponse = new Gson().fromJson(response.body(), AuthResponse.class);
                            if (authResponse.getUser() != null) {

                                // The returned user is given the authorization read again from
                                // SessionManager before it is stored, so the saved user keeps the
                                // session token for later calls.
                                authResponse.getUser().setAuthorization(SessionManager.getInstance().getUser(getActivity()).getAuthorization());
                                SessionManager.getInstance().setUser(authResponse.getUser(), getActivity());
                                // Credentials are saved from the returned user's email and
                                // password, not from the form fields.
                                SessionManager.getInstance().setCredentials(getActivity(), new Credentials(authResponse.getUser().getEmail(), authResponse.getUser().getPassword()));
                                // Subscribers are told to show certifications once the updated
                                // user is stored.
                                EventBus.getDefault().post(new ShowCertificationsEvent());

                                Sneaker.with(getActivity())
                                        .setTitle("Success")
                                        .setMessage("Successfully Updated")
                                        .sneakSuccess();
                            } else {
                                showErrorAlert("Unable to update your profile");
                            }
                        } catch (Exception e) {
                           showErrorAlert("Unable to update your profile");
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideProgressDialog();
                    // The network failure's message is shown directly to the user.
                    showErrorAlert(t.getLocalizedMessage());
                    Log.d("TAG", "onFailure: ");
                }
            });
        } else {
            Controller.getApi().signUp(jsonReqBody).enqueue(new Callback<String>() {
                @Override
                public void onResponse(Call<String> call, Response<String> response) {
                    hideProgressDialog();
                    if (response.body() != null) {
                        try {
                            AuthResponse authResponse = new Gson().fromJson(response.body(), AuthResponse.class);
                            if (authResponse.getUser() != null) {
                                // On sign-up the returned user is stored as parsed, with no
                                // authorization copied onto it here.
                                SessionManager.getInstance().setUser(authResponse.getUser(), getActivity());
                                SessionManager.getInstance().setCredentials(getActivity(), new Credentials(authResponse.getUser().getEmail(), authResponse.getUser().getPassword()));
                                Sneaker.with(getActivity())
                                        .setTitle("Account Created Successfully")
                                        .setMessage("")
                                        .sneakSuccess();
                                // After a successful sign-up the flow moves on through
                                // checkPurchase.
                                checkPurchase();
                            } else {
                                // With no user in the response, the server message picks the
                                // alert: lowercased, "Email Already Exists" becomes "email already
                                // exists" and matches "already exist", giving the duplicate-email
                                // alert; a null message throws and the catch shows the generic
                                // alert.
                                if (authResponse.message.toLowerCase().contains("already exist")) {
                                    showErrorAlert("That email is already registered. Please use a different email to create account or login with your email.");
                                } else
                                    showErrorAlert("Unable to create your account. Please try again later.");
                            }
                        } catch (Exception e) {
                            showErrorAlert("Unable to create your account");
                        }
                    }
                }

                @Override
                public void onFailure(Call<String> call, Throwable t) {
                    hideProgressDialog();
                    showErrorAlert(t.getLocalizedMessage());
                    Log.d("TAG", "onFailure: ");
                }
            });
        }

    }

    /**
     * Only posts ShowAddCertification on the default EventBus for its subscribers.
     */
    public void checkPurchase() {

        EventBus.getDefault().post(new ShowAddCertification());

    }

    /**
     * Empty-field checks keep going after a failure so every required field is marked in one pass;
     * address, apt, extensions and secondary phone are not required.
     */
    private boolean validate() {
        boolean valid = true;
        if (fNameET.getText().toString().isEmpty()) {
            fNameET.setError("Required");
            valid = false;
        }
        if (lNameET.getText().toString().isEmpty()) {
            lNameET.setError("Required");
            valid = false;
        }
        if (cityET.getText().toString().isEmpty()) {
            cityET.setError("Required");
            valid = false;
        }
        if (stateET.getText().toString().isEmpty()) {
            stateET.setError("Required");
            valid = false;
        }
        if (zipET.getText().toString().isEmpty()) {
            zipET.setError("Required");
            valid = false;
        }
        if (emailET.getText().toString().isEmpty()) {
            emailET.setError("Required");
            valid = false;
        } else if (!emailET.getText().toString().contains("@")){
            showErrorAlert("Invalid Email");
            valid = false;
        }
        if (pPhoneET.getText().toString().isEmpty()) {
            pPhoneET.setError("Required");
            valid = false;
        }
        if (passwordET.getText().toString().isEmpty()) {
            passwordET.setError("Required");
            valid = false;
        }
        if (confirmPasswordET.getText().toString().isEmpty()) {
            confirmPasswordET.setError("Required");
            valid = false;
        }

        // Mismatched passwords or emails end the check with their own alert
        if (!passwordET.getText().toString().equals(confirmPasswordET.getText().toString())) {
            passwordET.setError("Passwords Fields must match");
            confirmPasswordET.setError("Passwords Fields must match");
            showErrorAlert("Passwords Fields must match");
            return false;
        } else {
            // A match also clears any "Required" marker set above: with both password fields
            // empty, "" equals "", so the markers are removed while valid stays false and the
            // generic alert still shows.
            confirmPasswordET.setError(null);
            passwordET.setError(null);
        }

        if (!confirmEmailET.getText().toString().equals(emailET.getText().toString())) {
            confirmEmailET.setError("Email Fields must match");
            emailET.setError("Email Fields must match");
            showErrorAlert("Email Fields must match");
            return false;
        } else {
            // As with passwords, matching empty email fields clear the "Required" marker on
            // emailET, but valid remains false.
            confirmEmailET.setError(null);
            emailET.setError(null);
        }

        // Reached only when both pairs match; this alert follows any invalid-email alert already
        // shown above.
        if (!valid)
            showErrorAlert("Please fill in all required fields.");

        return valid;
    }

    private void initView(View view) {

        // View ids come from the fragment_profile layout inflated in onCreateView.
        fNameET = view.findViewById(R.id.fNameET);
        lNameET = view.findViewById(R.id.lNameET);
        addressET = view.findViewById(R.id.addressET);
        aptET = view.findViewById(R.id.aptET);
        cityET = view.findViewById(R.id.cityET);
        stateET = view.findViewById(R.id.stateET);
        zipET = view.findViewById(R.id.zipET);
        pPhoneET = view.findViewById(R.id.pPhoneET);

        pExt = view.findViewById(R.id.pExt);
        sPhoneET = view.findViewById(R.id.sPhoneET);
        sExt = view.findViewById(R.id.sExt);
        emailET = view.findViewById(R.id.emailET);
        confirmEmailET = view.findViewById(R.id.confirmEmailET);
        passwordET = view.findViewById(R.id.passwordET);
        confirmPasswordET = view.findViewById(R.id.confirmPasswordET);
        cancelBt = view.findViewById(R.id.cancelBt);
        saveBt = view.findViewById(R.id.saveBt);
    }



}
