/*
 * Defines the JSON POST request used for the connect-response and visitor connect calls. It sends
 * a single User-Agent header built by AppController instead of the parent class's headers.
 */
package com.pelnodex;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

import com.network.JsonPostRequest;

import org.json.JSONObject;

final class ConnectRequest extends JsonPostRequest {
    final ConnectionRequestAdapter adapter;

    ConnectRequest(ConnectionRequestAdapter connectionRequestAdapter, String url,
                   Map<String, String> params, Response.Listener listener,
                   Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
        adapter = connectionRequestAdapter;
    }

    /**
     * Visitor variant: adapter stays null, and the success listener is typed to JSONObject.
     */
    ConnectRequest(VisitorListAdapter visitorListAdapter, String url, Map<String, String> params,
                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, params, listener, errorListener);
        adapter = null;
    }


    @Override
    public final Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> params = new HashMap<>();
        params.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
        return params;
    }
}
