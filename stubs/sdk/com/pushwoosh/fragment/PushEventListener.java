/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh.fragment;

/**
 * Push registration and message events for an activity. The stand-in never calls it.
 */
public interface PushEventListener {

    void doOnUnregisteredError(String error);

    void doOnRegisteredError(String error);

    void doOnRegistered(String token);

    void doOnMessageReceive(String message);

    void doOnUnregistered(String message);
}
