/*
 * Volley error callback for the reminder request: it only dismisses the progress dialog shown when
 * the request was queued, leaving the item's follow flag unchanged.
 */
package com.pelnodex;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class AlertErrorListener implements Response.ErrorListener {
    final AgendaAdapter owner;
    final ProgressDialog progressDialog;

    AlertErrorListener(AgendaAdapter owner, ProgressDialog progressDialog) {
        this.owner = owner;
        this.progressDialog = progressDialog;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        progressDialog.dismiss();
    }
}
