/*
 * Stand-in for Google Analytics: a plain replacement so the app's code runs on this machine; not
 * the SDK.
 */
package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Hands out trackers. Nothing is queued or sent anywhere, so there is nothing to dispatch.
 */
public class GoogleAnalytics {

    private static GoogleAnalytics instance;

    private GoogleAnalytics() {
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics();
        }
        return instance;
    }

    /**
     * The tracking id is dropped, so every tracker behaves the same.
     */
    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }

    public void setLocalDispatchPeriod(int seconds) {
    }
}
