package com.activity.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.CachingRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * The URL, 60000L and both listeners are passed unchanged to CachingRequest.
 */
final class ConnectionsRequest extends CachingRequest {
    final ConnectionsFragment fragment;

    ConnectionsRequest(ConnectionsFragment fragment, String url, Response.Listener responseHandler, Response.ErrorListener responseErrorListener) {
        super(url, 60000L, responseHandler, responseErrorListener);
        this.fragment = fragment;
    }

    /**
     * The only header is User-Agent. It is read from the fragment each time getHeaders() runs, so a later
     * change to userAgent is picked up.
     */
    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", fragment.userAgent);
        return headers;
    }
}
