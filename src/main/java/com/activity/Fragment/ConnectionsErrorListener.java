package com.activity.Fragment;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baseActivity.BaseActivity;
import com.network.NetworkUtils;

final class ConnectionsErrorListener implements Response.ErrorListener {
    final ConnectionsFragment fragment;

    ConnectionsErrorListener(ConnectionsFragment fragment1) {
        fragment = fragment1;
    }

    /**
     * The problem view appears only when offline and no response has ever arrived. Otherwise the
     * current list stays as it is.
     */
    public final void onErrorResponse(VolleyError error) {
        new BaseActivity();
        BaseActivity.getErrorMessage(error);
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext()) && fragment.lastNetworkResponse == null) {
            ConnectionsFragment target = fragment;
            target.getActivity().runOnUiThread(new ErrorViewRunnable(target));
        }

        // Request the same page again.
        if (error instanceof com.android.volley.TimeoutError) {
            ConnectionsFragment target = fragment;
            // loadConnections builds its URL from this lowered value, so a failure on page 3
            // reloads page 2.
            target.page--;
            fragment.loadConnections();
        }
    }
}
