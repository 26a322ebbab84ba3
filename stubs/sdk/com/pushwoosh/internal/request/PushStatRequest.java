/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh.internal.request;

/**
 * A push-open statistic for the push with the given hash. It is never sent on this machine.
 */
public class PushStatRequest {

    /**
     * pushHash is ignored and not kept.
     */
    public PushStatRequest(String pushHash) {
    }
}
