/*
 * Volley POST request for a reminder; it passes the URL, form parameters and both listeners to
 * JsonPostRequest and keeps the adapter that created it.
 */
package com.pelnodex;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.JsonPostRequest;

import java.util.HashMap;
import java.util.Map;

final class AlertRequest extends JsonPostRequest {
    final AgendaAdapter owner;
    AlertRequest(AgendaAdapter owner,String urlString,    final Map<String, String>     params, Response.Listener listener, Response.ErrorListener errorListener) {
        super(urlString, params,listener,errorListener);
        this.owner = owner;
    }
    @Override
    protected final Map<String,String> getParams() throws AuthFailureError {
        Map<String, String> mMParams = new HashMap<String,String>();
        mMParams.put("User-Agent",AppController.getInstance().buildUserAgent("abc"));

        // The parameters sent are those the superclass returns.
        return super.getParams();
    }
}
