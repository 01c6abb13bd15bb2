/*
 * Volley POST request for a follow action that passes its URL, parameters and listeners straight
 * to JsonPostRequest.
 */
package com.pelnodex;

import com.activity.AppController;
import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.network.JsonPostRequest;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

final class FollowRequest extends JsonPostRequest{

	FollowRequest(SpeakerListAdapter speakerListAdapter, String url, Map<String, String> params,
                  Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(url, params, listener, errorListener);
	}

	@Override
	public Map<String, String> getHeaders() throws AuthFailureError {

		// A fresh map replaces whatever headers the superclass would supply, so the User-Agent
		// built by AppController is the only header sent.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("User-Agent", AppController.getInstance().buildUserAgent("abc"));
		return headers;
	}
}
