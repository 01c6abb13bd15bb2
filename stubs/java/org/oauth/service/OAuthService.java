/* STAND-IN for the OAuth 1 library that LoginFragment names (not served here): what gives the access token. */
package org.oauth.service;

import org.oauth.model.OAuthToken;

public interface OAuthService {
    OAuthToken getAccessToken();
}
