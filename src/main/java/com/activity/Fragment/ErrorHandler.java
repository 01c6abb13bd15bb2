package com.activity.Fragment;

import android.view.View;

import com.network.NetworkUtils;

final class ErrorHandler implements com.android.volley.Response.ErrorListener {
    final private ConnectionFragment fragment;

    ErrorHandler(final ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        // Once the fragment has left its activity there is no screen left to update.
        if (fragment.getActivity() == null) {
            return;
        }
        // The refresh spinner and the loading bar stop, and the list that a refresh hid shows again.
        fragment.refreshLayout.setRefreshing(false);
        fragment.loadingBar.setVisibility(View.GONE);
        fragment.recyclerView.setVisibility(View.VISIBLE);
        // The problem view appears only when offline and no response has ever reached this
        // fragment.
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext()) && fragment.networkResponse == null) {
            fragment.getActivity().runOnUiThread(new ShowProblemViewTask(fragment));
        }
        // For this error type the same page is requested again. After any other error on a later
        // page the counter steps back, so that the next scroll to the end asks for it again.
        if (error instanceof com.android.volley.TimeoutError) {
            fragment.loadConnections();
        } else if (fragment.page > 1) {
            fragment.page--;
            fragment.hasMore = true;
        }
    }
}
