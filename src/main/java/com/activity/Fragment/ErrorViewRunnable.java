package com.activity.Fragment;

final class ErrorViewRunnable implements Runnable {
    final ConnectionsFragment fragment;

    ErrorViewRunnable(ConnectionsFragment fragment1) {
        fragment = fragment1;
    }

    /**
     * Runs on the UI thread. It hides the loading bar and shows the problem view, and a click on
     * that view retries the load.
     */
    public final void run() {
        if (fragment.loadingBar.getVisibility() == 0) {
            fragment.loadingBar.setVisibility(8);
        }

        if (fragment.problemView.getVisibility() == 8) {
            fragment.problemView.setVisibility(0);
        }
    }
}
