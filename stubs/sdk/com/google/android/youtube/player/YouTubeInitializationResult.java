/*
 * Stand-in for the YouTube player API: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.youtube.player;

/**
 * Why a player could not be set up. The stand-in fails only when a test asks it to.
 */
public enum YouTubeInitializationResult {
    /**
     * The only value in this stub; the YouTube API's enum has many more, along with methods such
     * as isUserRecoverableError.
     */
    SERVICE_UNAVAILABLE
}
