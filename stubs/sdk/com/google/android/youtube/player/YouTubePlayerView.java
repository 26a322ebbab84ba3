/*
 * Stand-in for the YouTube player API: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * A player view that renders nothing. initialize posts its answer to the main thread, so the
 * activity has finished onCreate when it hears back. A test reads the player through getPlayer,
 * and sets failNextInitialize to make the next initialize report failure.
 */
public class YouTubePlayerView extends View implements YouTubePlayer.Provider {

    /**
     * When true, the next initialize reports SERVICE_UNAVAILABLE and clears this flag.
     */
    public static boolean failNextInitialize;

    private StandInPlayer player;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * developerKey is ignored and no service is contacted, whereas the YouTube API connects to the
     * YouTube app's service and can report failure for a bad key or a missing app.
     */
    public void initialize(String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        final boolean fail = failNextInitialize;
        failNextInitialize = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (fail) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.SERVICE_UNAVAILABLE);
                } else {
                    player = new StandInPlayer();
                    listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
                }
            }
        });
    }

    /**
     * The player handed out by the last successful initialize, or null.
     */
    public StandInPlayer getPlayer() {
        return player;
    }

    /**
     * Keeps what the app tells it, and plays nothing. setFullscreen tells the listener.
     */
    public static class StandInPlayer implements YouTubePlayer {

        private String videoId;
        private int millis;
        private boolean fullscreen;
        private boolean paused;
        private OnFullscreenListener fullscreenListener;

        /**
         * Nothing here reacts to the flags.
         */
        @Override
        public void setFullscreenControlFlags(int flags) {
        }

        @Override
        public void addFullscreenControlFlag(int flag) {
        }

        @Override
        public void setOnFullscreenListener(OnFullscreenListener listener) {
            fullscreenListener = listener;
        }

        @Override
        public void loadVideo(String videoId) {
            // Only records the id, and nothing plays, whereas the YouTube API starts playback on
            // loadVideo.
            this.videoId = videoId;
            millis = 0;
            paused = false;
        }

        @Override
        public void seekToMillis(int millis) {
            this.millis = millis;
        }

        @Override
        public int getCurrentTimeMillis() {
            // Gives the last seek, or loadVideo's zero; unlike a playing YouTube player, the time
            // here never advances on its own.
            return millis;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            this.fullscreen = fullscreen;
            if (fullscreenListener != null) {
                fullscreenListener.onFullscreen(fullscreen);
            }
        }

        @Override
        public void pause() {
            paused = true;
        }

        public String getVideoId() {
            return videoId;
        }

        public boolean isFullscreen() {
            return fullscreen;
        }

        public boolean isPaused() {
            return paused;
        }
    }
}
