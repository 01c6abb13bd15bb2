/* STAND-IN for the OAuth 1 library that LoginFragment names (not served here): a token and its secret. */
package org.oauth.model;

public class OAuthToken {
    public final String token;
    public final String secret;

    public OAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
