/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh.internal.utils;

import android.content.Context;

/**
 * Notification settings, kept for this process. In multi mode every push gets its own
 * notification; otherwise each new push replaces the last one.
 */
public class NotificationPrefs {

    private static boolean multiMode;

    /**
     * The context is ignored here.
     */
    public static void setMultiMode(Context context, boolean multi) {
        multiMode = multi;
    }

    public static boolean isMultiMode() {
        return multiMode;
    }
}
