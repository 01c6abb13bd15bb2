/* STAND-IN for the LinkedIn SDK (see com/social/linkedin/LinkedInManager.java): hears the sign-in's outcome. */
package com.social.linkedin.listeners;

import com.social.linkedin.errors.LinkedInAuthError;

public interface LinkedInAuthListener {
    void onAuthSuccess();

    void onAuthError(LinkedInAuthError error);
}
