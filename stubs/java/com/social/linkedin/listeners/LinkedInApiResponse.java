/* STAND-IN for the LinkedIn SDK (see com/social/linkedin/LinkedInApi.java): an API request's answer. */
package com.social.linkedin.listeners;

import org.json.JSONObject;

public class LinkedInApiResponse {
    private final JSONObject data;

    public LinkedInApiResponse(JSONObject data) {
        this.data = data;
    }

    public JSONObject getResponseData() {
        return data;
    }
}
