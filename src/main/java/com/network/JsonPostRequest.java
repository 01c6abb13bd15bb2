/*
 * Volley POST request that sends a map of form parameters and parses the reply body as a single
 * JSON object. Volley builds the body from getParams, calls parseNetworkResponse off the main
 * thread, then passes the parsed object to deliverResponse.
 */
package com.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonPostRequest extends Request {
	private Response.Listener<JSONObject> listener;
	private Map<String, String> params;

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(Object response) {

		// The cast holds because parseNetworkResponse returns success only with a JSONObject.
		listener.onResponse((JSONObject) response);

	}

	/**
	 * Creates a new request.
	 * @param url URL to fetch the JSON at
	 * @param params POST parameters
	 * @param listener Listener to receive the JSON response
	 * @param errorListener Error listener, or null to ignore errors
	 */
	public JsonPostRequest(String url, Map<String, String> params, Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The stored map itself is returned, so the body holds its contents at the moment Volley
		// builds the body.
		return params;
	};

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		
		Response parsed;
	    try {
	        
	    	// parseCharset takes the charset from Content-Type, falling back to Volley's default
	    	// when none is given.
	    	String jsonString = new String(response.data,
	                HttpHeaderParser.parseCharset(response.headers));
	        
	        // A body that is not a JSON object, such as a top-level array, throws JSONException
	        // and reaches the error listener as a ParseError.
	        parsed = Response.success(new JSONObject(jsonString),  HttpHeaderParser.parseCacheHeaders(response));
	        
	    } catch (UnsupportedEncodingException e) {
	        parsed = Response.error(new ParseError(e));
	    } catch (JSONException je) {
	        parsed = Response.error(new ParseError(je));
	    }
	    
		
	    return parsed;
	}
}
