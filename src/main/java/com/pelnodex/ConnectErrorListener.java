/*
 * Volley error callback for the connect calls: on any error it only dismisses the progress dialog
 * that was shown before the request was queued, and tells the user nothing.
 */
package com.pelnodex;

import android.app.ProgressDialog;

import com.android.volley.Response;
import com.android.volley.VolleyError;

final class ConnectErrorListener implements Response.ErrorListener {
    final ConnectionRequestAdapter adapter;
    final ProgressDialog dialog;

    ConnectErrorListener(ConnectionRequestAdapter connectionRequestAdapter, ProgressDialog dialog) {
        this.adapter = connectionRequestAdapter;
        this.dialog = dialog;
    }

    /**
     * Visitor variant: adapter stays null, which onErrorResponse does not read.
     */
    ConnectErrorListener(VisitorListAdapter adapter, ProgressDialog pd) {
        this.adapter = null;
        this.dialog = pd;
    }

    @Override
    public final void onErrorResponse(VolleyError error) {
        // hide the progress dialog
        dialog.dismiss();
    }
}
