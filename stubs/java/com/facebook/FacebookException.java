/* STAND-IN for the Facebook SDK (see login/LoginManager.java): a failed sign-in. */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
