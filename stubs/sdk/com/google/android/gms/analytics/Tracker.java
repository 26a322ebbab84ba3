/*
 * Stand-in for Google Analytics: a plain replacement so the app's code runs on this machine; not
 * the SDK.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Writes each hit to the log (tag "Tracker") instead of sending it. The enable flags change
 * nothing here, since nothing is collected.
 */
public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();

    Tracker() {
    }

    public void enableExceptionReporting(boolean enable) {
    }

    public void enableAdvertisingIdCollection(boolean enable) {
    }

    public void enableAutoActivityTracking(boolean enable) {
    }

    /**
     * Logs "Hit: category=..., action=..., label=..." from a map made by HitBuilders.
     */
    public void send(Map<String, String> hit) {
        Log.i(TAG, "Hit: category=" + hit.get(HitBuilders.CATEGORY)
                + ", action=" + hit.get(HitBuilders.ACTION)
                + ", label=" + hit.get(HitBuilders.LABEL));
    }
}
