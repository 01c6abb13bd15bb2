package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * ContactRequest Error Listener is to recieve the error response after the
 * user sent the contact request
 *
 */
final class ContactRequestErrorListener implements Response.ErrorListener {
    private final AllExhibitorsFragment.ExhibitorAdapter adapter;
    private final ProgressDialog progressDialog;
    ContactRequestErrorListener(AllExhibitorsFragment.ExhibitorAdapter adapter, ProgressDialog progressDialog) {
        this.adapter = adapter;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void onErrorResponse(final VolleyError error) {
        // Any network or server error only closes the progress dialog. The contact request status
        // stays unchanged and no message is shown.
        progressDialog.dismiss();
    }
}
