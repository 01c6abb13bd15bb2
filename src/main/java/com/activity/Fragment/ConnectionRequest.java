/*
 * Builds the connections request as a CachingRequest with a 60000 ms value passed to the
 * superclass. Its only header is a User-Agent taken from the owning fragment.
 */
package com.activity.Fragment;

import java.util.HashMap;
import java.util.Map;

import com.network.CachingRequest;

final class ConnectionRequest extends CachingRequest {
    final private ConnectionFragment fragment;

    ConnectionRequest(final ConnectionFragment fragment,
                             final String url,
                             final com.android.volley.Response.Listener listener,
                             final com.android.volley.Response.ErrorListener errorListener) {
        super(url, 60000L, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public Map<String, String> getHeaders() throws com.android.volley.AuthFailureError {
        final Map<String, String> headers = new HashMap<String, String>();
        // Reads the value when the headers are built, so userAgent must already be set in
        // onCreateView.
        headers.put("User-Agent", fragment.userAgent);
        return headers;
    }
}
