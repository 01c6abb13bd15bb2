package com.activity.Fragment;

import com.baseActivity.BaseActivity;
import com.network.NetworkUtils;

final class ErrorHandler implements com.android.volley.Response.ErrorListener {
    final private ConnectionFragment fragment;

    ErrorHandler(final ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onErrorResponse(com.android.volley.VolleyError error) {
        new BaseActivity().getErrorMessage(error);
        // The problem view appears only when offline and no response has ever reached this
        // fragment.
        if (!NetworkUtils.isNetworkAvailable(fragment.getContext()) && fragment.networkResponse == null) {
            fragment.getActivity().runOnUiThread(new ShowProblemViewTask(fragment));
        }
        // For this error type the page counter is stepped back and loadConnections runs again.
        if (error instanceof com.android.volley.TimeoutError) {
            fragment.page--;
            fragment.loadConnections();
        }
    }
}
