/* STAND-IN for the LinkedIn SDK (see com/social/linkedin/LinkedInManager.java): a failed API request. */
package com.social.linkedin.errors;

public class LinkedInApiError {
    private final String message;

    public LinkedInApiError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
