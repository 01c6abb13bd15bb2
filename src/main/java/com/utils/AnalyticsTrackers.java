/*
 * A process-wide singleton: initialize must run once before getInstance, which otherwise throws.
 * get then creates each target's Tracker on first use and returns that same tracker afterwards.
 * All three methods are synchronized, so concurrent callers see one instance and one tracker per
 * target.
 */
package com.utils;

import android.content.Context;

import com.event.app.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's Google Analytics trackers, one for each target.
 */
public final class AnalyticsTrackers {

    public enum TrackerTarget {
        APP
    }

    private static AnalyticsTrackers instance;
    private final Map<TrackerTarget, Tracker> trackers = new HashMap<TrackerTarget, Tracker>();
    private final Context context;

    private AnalyticsTrackers(Context context) {
        // Only the application context is kept, so the static instance holds no Activity.
        this.context = context.getApplicationContext();
    }

    public static synchronized void initialize(Context context) {
        // Later calls are ignored, so the first context passed is the one kept.
        if (instance == null) {
            instance = new AnalyticsTrackers(context);
        }
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }
        return instance;
    }

    public synchronized Tracker get(TrackerTarget target) {
        if (!trackers.containsKey(target)) {
            // Every target is built from the same app_tracker configuration.
            trackers.put(target, GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker));
        }
        return trackers.get(target);
    }
}
