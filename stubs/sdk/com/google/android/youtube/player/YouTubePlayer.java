/*
 * Stand-in for the YouTube player API: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.youtube.player;

/**
 * A video player, as handed to OnInitializedListener.onInitializationSuccess.
 */
public interface YouTubePlayer {

    /**
     * The YouTube API's YouTubePlayer also has calls this stub leaves out, such as play, release
     * and cueVideo.
     */
    int FULLSCREEN_FLAG_CONTROL_ORIENTATION = 1;
    int FULLSCREEN_FLAG_CONTROL_SYSTEM_UI = 2;

    void setFullscreenControlFlags(int flags);

    void addFullscreenControlFlag(int flag);

    void setOnFullscreenListener(OnFullscreenListener listener);

    void loadVideo(String videoId);

    void seekToMillis(int millis);

    int getCurrentTimeMillis();

    void setFullscreen(boolean fullscreen);

    void pause();

    /**
     * What set up the player; passed back to the listener.
     */
    interface Provider {
    }

    interface OnInitializedListener {

        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface OnFullscreenListener {

        void onFullscreen(boolean fullscreen);
    }
}
