package com.network;

import android.text.format.DateUtils;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * Volley GET request that caches the raw response. After cacheMillis the entry is soft-expired, so
 * it is served and then refreshed. It stays usable for up to seven days.
 */
public class CachingRequest extends Request{

	private final Response.Listener<NetworkResponse> listener;
	private final Response.ErrorListener errorListener;
	private long cacheMillis;

	@SuppressWarnings("unchecked")
	@Override
	protected void deliverResponse(Object response) {

		listener.onResponse((NetworkResponse) response);

	}

	/**
	 * Creates a new GET request whose response is cached.
	 * 
	 * @param url
	 *            URL to fetch
	 * @param cacheMillis
	 *            time in milliseconds after which the cached entry needs a refresh
	 * @param listener
	 *            Listener to receive the network response
	 * @param errorListener
	 *            Error listener
	 */
	public CachingRequest(String url, long cacheMillis,
			Response.Listener<NetworkResponse> listener, Response.ErrorListener errorListener) {
		super(Method.GET, url, errorListener);
		this.listener = listener;
		this.errorListener = errorListener;
		this.cacheMillis = cacheMillis;
	}

	
	@Override
	protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
		
	    // cache a response for a set amount of time
		Cache.Entry cacheEntry = HttpHeaderParser.parseCacheHeaders(response);
		// When the response headers give no cache entry, a new entry is built so the response is
		// still cached.
		if (cacheEntry == null) {
			cacheEntry = new Cache.Entry();
		}

		long now = System.currentTimeMillis();

		// soft expiry after cacheMillis
		final long softExpire = now + cacheMillis;
		// 7 days for primary cache
		final long ttl = now + DateUtils.WEEK_IN_MILLIS;

		cacheEntry.data = response.data;
		cacheEntry.softTtl = softExpire;
		cacheEntry.ttl = ttl;
		String headerValue;
		headerValue = response.headers.get("Date");
		if (headerValue != null) {
		    cacheEntry.serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
		}
		headerValue = response.headers.get("Last-Modified");
		if (headerValue != null) {
		    cacheEntry.lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
		}
		// Keeping the headers lets a cache hit return the same headers as the network reply did.
		cacheEntry.responseHeaders = response.headers;

		
		return Response.success(response, cacheEntry);

	}


	@Override
	protected VolleyError parseNetworkError(VolleyError error) {
		 return super.parseNetworkError(error);
	}
	
	
	@Override
	public void deliverError(VolleyError error) {

		errorListener.onErrorResponse(error);
	}
	

}
