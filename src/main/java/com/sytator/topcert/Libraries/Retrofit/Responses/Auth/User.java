/*
 * Holds one user as Gson reads it: each field takes the JSON key in its SerializedName, and a key
 * missing from the reply leaves the field at its default, null for the strings and 0 for id. Only
 * id, image and isChecked are public fields; the rest are read through getters, and authorization
 * is the one value with a setter, so a token can be put on a user after parsing.
 */
package com.sytator.topcert.Libraries.Retrofit.Responses.Auth;

import com.google.gson.annotations.SerializedName;

/**
 * A user as the server sends it under "data"; the session keeps it as it came, with its token.
 */
public class User {

    /**
     * A primitive int, so a reply without "id" gives 0 rather than null.
     */
    @SerializedName("id")
    public int id;

    @SerializedName("first_name")
    private String firstName;

    @SerializedName("last_name")
    private String lastName;

    @SerializedName("email")
    private String email;

    @SerializedName("password")
    private String password;

    @SerializedName("address")
    private String address;

    @SerializedName("apt_suite")
    private String aptSuite;

    @SerializedName("city")
    private String city;

    @SerializedName("state")
    private String state;

    @SerializedName("zip_code")
    private String zipCode;

    @SerializedName("primary_phone")
    private String primaryPhone;

    @SerializedName("primary_extension")
    private String primaryExtension;

    @SerializedName("secondary_phone")
    private String secondaryPhone;

    @SerializedName("secondary_extension")
    private String secondaryExtension;

    @SerializedName("image")
    public String image;

    /**
     * Kept as a String, so callers test its text rather than a boolean value.
     */
    @SerializedName("is_admin")
    private String isAdmin;

    @SerializedName("fcm_token")
    private String fcmToken;

    /**
     * The session token; the certification tests send it as "Bearer " followed by this value.
     */
    @SerializedName("authorization")
    private String authorization;

    /**
     * Set by the users list's check box; null until then.
     */
    public Boolean isChecked;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getPassword() {
        return password;
    }

    public String getAddress() {
        return address;
    }

    public String getAptSuite() {
        return aptSuite;
    }

    public String getCity() {
        return city;
    }

    public String getState() {
        return state;
    }

    public String getZipCode() {
        return zipCode;
    }

    public String getPrimaryPhone() {
        return primaryPhone;
    }

    public String getPrimaryExtension() {
        return primaryExtension;
    }

    public String getSecondaryPhone() {
        return secondaryPhone;
    }

    public String getSecondaryExtension() {
        return secondaryExtension;
    }

    public String getIsAdmin() {
        return isAdmin;
    }

    public String getFcmToken() {
        return fcmToken;
    }

    public String getAuthorization() {
        return authorization;
    }

    /**
     * The only setter: lets code attach or replace the token on a parsed user, while the other
     * private fields have no way to change through this class.
     */
    public void setAuthorization(String authorization) {
        this.authorization = authorization;
    }
}
