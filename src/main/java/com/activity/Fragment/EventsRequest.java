package com.activity.Fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Events Request is the class which sends the request to the server, with the
 * User-Agent header, to get all the events available
 *
 */
final class EventsRequest extends JsonObjectRequest {
    private final EventListFragment fragment;

    EventsRequest(EventListFragment fragment, String url, Response.Listener listener, Response.ErrorListener errorListener) {
        // The null body means all input travels in the URL query.
        super(Method.GET, url, (JSONObject) null, listener, errorListener);
        this.fragment = fragment;
    }

    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("User-Agent", fragment.userAgent);
        return params;
    }
}
