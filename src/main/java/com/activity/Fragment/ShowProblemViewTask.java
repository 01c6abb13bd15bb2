/*
 * Runs on the UI thread at ErrorHandler's request when offline before any response. It hides the
 * loading bar and shows the problem view, and tapping that view retries.
 */
package com.activity.Fragment;

import android.view.View;

final class ShowProblemViewTask implements Runnable {
    final private ConnectionFragment fragment;

    ShowProblemViewTask(final ConnectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if (fragment.loadingBar.getVisibility() == View.VISIBLE) {
            fragment.loadingBar.setVisibility(View.GONE);
        }

        if (fragment.problemView.getVisibility() == View.GONE) {
            fragment.problemView.setVisibility(View.VISIBLE);
        }
    }
}
