/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh;

import java.util.Map;

/**
 * Told how PushManager.sendTags went. The stand-in calls it on the main thread.
 */
public interface SendPushTagsCallBack {

    void taskStarted();

    void onSentTagsSuccess(Map<String, String> tags);

    /**
     * This stub's sendTags never calls it, though a failed Pushwoosh request would.
     */
    void onSentTagsError(Exception e);
}
