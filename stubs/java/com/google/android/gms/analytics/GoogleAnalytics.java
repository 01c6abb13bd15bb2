/*
 * STAND-IN for Google Analytics (play-services-analytics), which is not served here: trackers
 * take the hits that the app sends, and nothing leaves the device.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    public Tracker newTracker(int configResId) {
        // Ignores the configuration resource and returns a tracker that sends nothing.
        return new Tracker();
    }

    public void dispatchLocalHits() {
    }
}
