/*
 * A stand-in for Fast Android Networking's ANError (com.androidnetworking), which isn't served
 * anywhere reachable.
 */
package com.androidnetworking.error;

/**
 * Why a request failed: an HTTP error code or an I/O failure.
 */
public class ANError extends Exception {

    public ANError(String message) {
        super(message);
    }

    public ANError(Throwable cause) {
        super(cause.getLocalizedMessage(), cause);
    }
}
