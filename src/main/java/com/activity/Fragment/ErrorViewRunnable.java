/*
 * The error listener runs this on the UI thread when the device is offline and no reply has
 * arrived yet; it hides the loading bar and shows the problem view, whose click retries the load.
 */
package com.activity.Fragment;

import android.view.View;

final class ErrorViewRunnable implements Runnable {
    final ConnectionsFragment fragment;

    ErrorViewRunnable(ConnectionsFragment fragment) {
        this.fragment = fragment;
    }

    public final void run() {
        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
            fragment.loadingBar.setVisibility(View.GONE);
        }

        if (fragment.problemView.getVisibility() == View.GONE) {
            fragment.problemView.setVisibility(View.VISIBLE);
        }
    }
}
