/*
 * Stand-in for Google Analytics: a plain replacement so the app's code runs on this machine; not
 * the SDK.
 */
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the maps that Tracker.send logs.
 */
public class HitBuilders {

    /**
     * Keys that only this Tracker.send reads; the SDK's hits use other parameter names.
     */
    static final String CATEGORY = "category";
    static final String ACTION = "action";
    static final String LABEL = "label";

    public static class EventBuilder {

        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder setCategory(String category) {
            hit.put(CATEGORY, category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put(ACTION, action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put(LABEL, label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
