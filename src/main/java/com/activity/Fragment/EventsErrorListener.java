package com.activity.Fragment;

import android.support.design.widget.Snackbar;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baseActivity.BaseActivity;

/**
 * Events Error Listener is to send the error state
 * to handle the errors from server
 *
 */
final class EventsErrorListener implements Response.ErrorListener {
    private final EventListFragment fragment;
    EventsErrorListener(EventListFragment fragment) {
        this.fragment = fragment;
    }
    /*Called when there is any error in server and network and displays the response message*/
    @Override
    public final void onErrorResponse(final VolleyError error) {
        final String errorMessage = BaseActivity.getErrorMessage(error);
        // On "No Internet connection." with nothing loaded, the retry view replaces the list;
        // otherwise a snackbar of indefinite length is built over the loaded list. Any other error
        // ends the loading and shows its message.
        if (errorMessage.equals("No Internet connection.")) {
            if (fragment.events.size() == 0) {
                if (fragment.recyclerView.getVisibility() == View.VISIBLE) {
                    fragment.recyclerView.setVisibility(View.GONE);
                }
                if (fragment.noConnectionView.getVisibility() == View.GONE) {
                    fragment.noConnectionView.setVisibility(View.VISIBLE);
                }
            } else {
                Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_INDEFINITE).show();
            }
        } else {
            fragment.progressBar.setVisibility(View.GONE);
            fragment.refreshLayout.setRefreshing(false);
            Snackbar.make(fragment.coordinatorLayout, errorMessage, Snackbar.LENGTH_LONG).show();
        }
    }

}
