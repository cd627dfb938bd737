/*
 * Gson model of an auth reply, holding a message, status and success flag, with the "data" object
 * bound to a User.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.Auth;

import com.google.gson.annotations.SerializedName;

public class AuthResponse {

    @SerializedName("message")
    public String message;
    @SerializedName("status")
    private String status;
    @SerializedName("success")
    private String success;


    /**
     * The blank line does not matter; the annotation still maps the JSON key "data" to the user
     * field.
     */
    @SerializedName("data")

    private User user;

    public User getUser() {
        return user;
    }

    public String getSuccess() {
        return success;
    }

    public String getStatus() {
        return status;
    }
}
