/*
 * STAND-IN for the LinkedIn SDK's API helper (see LinkedInManager): fetch() answers a people
 * request from the signed-in member's profile, with the fields that the URL's selector names
 * (first-name is the profile's firstName).
 */
package com.social.linkedin;

import android.content.Context;

import com.social.linkedin.errors.LinkedInApiError;
import com.social.linkedin.listeners.LinkedInApiListener;
import com.social.linkedin.listeners.LinkedInApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public final class LinkedInApi {
    private static LinkedInApi instance;

    private LinkedInApi() {
    }

    public static synchronized LinkedInApi getInstance(Context context) {
        if (instance == null) {
            instance = new LinkedInApi();
        }
        return instance;
    }

    /**
     * Answers before returning, on the caller's thread, from the stored profile, where the SDK's
     * helper answers later from LinkedIn's servers.
     */
    public void fetch(Context context, String url, LinkedInApiListener listener) {
        JSONObject profile = LinkedInManager.getInstance(context).getSession().profile;
        int start = url.indexOf(":(");
        if (profile == null || start < 0) {
            listener.onApiError(new LinkedInApiError(profile == null ? "not signed in" : "no fields asked"));
            return;
        }
        JSONObject data = new JSONObject();
        String selector = url.substring(start + 2, url.lastIndexOf(')')).replaceAll(":\\([^)]*\\)", "");
        try {
            for (String field : selector.split(",")) {
                String[] words = field.split("-");
                String key = words[0];
                for (int i = 1; i < words.length; i++) {
                    key += Character.toUpperCase(words[i].charAt(0)) + words[i].substring(1);
                }
                data.putOpt(key, profile.opt(key));
            }
        } catch (JSONException e) {
            listener.onApiError(new LinkedInApiError(e.getMessage()));
            return;
        }
        listener.onApiSuccess(new LinkedInApiResponse(data));
    }
}
