package com.sytator.topcert.Classes;

/**
 * The email and password of the last log-in, kept for the fingerprint log-in.
 */
public class Credentials {
    public String email;
    public String password;

    public Credentials(String email, String password) {
        this.email = email;
        this.password = password;
    }
}
