/*
 * Volley calls getBodyContentType and getBody when it sends the request. Both read the same
 * MultipartEntity, so the boundary in the header matches the one written into the body.
 * parseNetworkResponse decodes the reply and deliverResponse hands it to the listener.
 */
package com.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import org.apache.http.entity.mime.MultipartEntity;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * POST request whose body is a multipart form (files and fields); delivers the reply body as a
 * String.
 */
public class MultipartRequest extends Request<String> {
	private final Response.Listener<String> listener;
	private final MultipartEntity entity;

	public MultipartRequest(String url, Response.ErrorListener errorListener, Response.Listener<String> listener,
			MultipartEntity entity) {
		super(Method.POST, url, errorListener);
		this.listener = listener;
		this.entity = entity;
	}

	@Override
	public String getBodyContentType() {
		return entity.getContentType().getValue();
	}

	@Override
	public byte[] getBody() throws AuthFailureError {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			entity.writeTo(body);
		} catch (IOException e) {
			// getBody may throw only AuthFailureError, so a failure to write the body is reported
			// as that type.
			throw new AuthFailureError("could not write the multipart body", e);
		}
		return body.toByteArray();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
		} catch (UnsupportedEncodingException e) {
			// If the charset named in the response headers is not supported, the text is decoded
			// with the platform default charset instead.
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		listener.onResponse(response);
	}
}
