package com.activity.Fragment;

import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.network.NetworkUtils;

final class ConnectionsErrorListener implements Response.ErrorListener {
    final ConnectionsFragment fragment;

    ConnectionsErrorListener(ConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * The problem view appears only when offline and no response has ever arrived. Otherwise the
     * current list stays as it is.
     */
    public final void onErrorResponse(VolleyError error) {
        // Once the fragment has left its activity there is no screen left to update.
        if (fragment.getActivity() == null) {
            return;
        }
        // The refresh spinner and the loading bar stop, and the list that a refresh hid shows again.
        fragment.swipeRefresh.setRefreshing(false);
        fragment.loadingBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext()) && fragment.lastNetworkResponse == null) {
            fragment.getActivity().runOnUiThread(new ErrorViewRunnable(fragment));
        }

        // Request the same page again. After any other error on a later page the page number
        // steps back, so that the next scroll to the end asks for it again.
        if (error instanceof com.android.volley.TimeoutError) {
            fragment.loadConnections();
        } else if (fragment.page > 1) {
            fragment.page--;
            fragment.hasMore = true;
        }
    }
}
