/*
 * Sends a POST through JsonPostRequest with the given url, params and listeners. It overrides
 * getHeaders so that the header map holds only User-Agent.
 */
package com.activity.Fragment;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.JsonPostRequest;
import com.pelnodex.ExhibitorAdapter;

import java.util.HashMap;
import java.util.Map;

/**
 * User Agent PostRequest is a post request that sends the User-Agent header
 *
 */
public final class UserAgentPostRequest extends JsonPostRequest {
    private final ExhibitorAdapter adapter;

    public UserAgentPostRequest(ExhibitorAdapter adapter, String url, Map params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
        this.adapter = adapter;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        final Map<String, String> params = new HashMap<>();
        // The agent string is rebuilt from AppController on every getHeaders call.
        final String userAgent = AppController.getInstance().buildUserAgent("abc");
        params.put("User-Agent", userAgent);
        return params;
    }
}
