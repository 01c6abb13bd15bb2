/* STAND-IN for the OAuth 1 library that LoginFragment names (not served here): the verifier of a callback. */
package org.oauth.model;

public class OAuthVerifier {
    public OAuthVerifier(String value) {
    }
}
