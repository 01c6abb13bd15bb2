package com.activity.Fragment;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.pelnodex.ExhibitorAdapter;

/**
 * ContactRequest Error Listener is to recieve the error response after the
 * user sent the contact request
 *
 */
public final class ContactRequestErrorListener implements Response.ErrorListener {
    private final ExhibitorAdapter adapter;
    private final ProgressDialog progressDialog;
    public ContactRequestErrorListener(ExhibitorAdapter adapter, ProgressDialog progressDialog) {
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
