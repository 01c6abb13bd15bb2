/* STAND-IN for the Facebook SDK (see login/LoginManager.java): the token that the Facebook app handed, with the person it names. */
package com.facebook;

public class AccessToken {
    final String profile;

    public AccessToken(String token, String profile) {
        // The token argument is dropped here, unlike the SDK's AccessToken, which keeps it.
        this.profile = profile;
    }
}
