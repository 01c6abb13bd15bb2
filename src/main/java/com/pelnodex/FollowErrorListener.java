/*
 * Handles a failed follow request by dismissing the progress dialog it was given; the error itself
 * is not reported.
 */
package com.pelnodex;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class FollowErrorListener implements Response.ErrorListener {
	private final ProgressDialog pd;

	FollowErrorListener(SpeakerListAdapter adapter, ProgressDialog pd) {
		this.pd = pd;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		pd.dismiss();
	}
}
