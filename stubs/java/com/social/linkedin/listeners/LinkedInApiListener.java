/* STAND-IN for the LinkedIn SDK (see com/social/linkedin/LinkedInApi.java): hears an API request's outcome. */
package com.social.linkedin.listeners;

import com.social.linkedin.errors.LinkedInApiError;

public interface LinkedInApiListener {
    void onApiSuccess(LinkedInApiResponse response);

    void onApiError(LinkedInApiError error);
}
