/* STAND-IN for the LinkedIn SDK (see com/social/linkedin/LinkedInManager.java): a failed sign-in. */
package com.social.linkedin.errors;

public class LinkedInAuthError {
    private final String message;

    public LinkedInAuthError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
