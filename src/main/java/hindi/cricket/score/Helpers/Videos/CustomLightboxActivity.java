/*
 * Plays one YouTube video, whose id and optional HTML embed come in the intent extras, with a
 * close button that is hidden in landscape. The player initializes asynchronously. On success it
 * loads the video or, after recreation, seeks to the position saved in onSaveInstanceState; on
 * failure the HTML is shown in a WebView instead. Back first leaves fullscreen and only then
 * finishes the activity.
 */
package hindi.cricket.score.Helpers.Videos;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.R;

public class CustomLightboxActivity extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    public static final String KEY_VIDEO_ID = "KEY_VIDEO_ID";
    public static final String KEY_HTML = "KEY_HTML";

    private static final String KEY_VIDEO_TIME = "KEY_VIDEO_TIME";

    /**
     * Playback position in milliseconds, restored from the saved state; it stays 0 when none was
     * saved.
     */
    private int millis;
    private String mVideoId;
    private String mHtml;
    private boolean isFullscreen;

    private ImageView closeButton;
    private YouTubePlayer mPlayer;
    private YouTubePlayerView playerView;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_youtube_lightbox);
        closeButton = (ImageView) findViewById(R.id.youtube_close_button);
        playerView = (YouTubePlayerView) findViewById(R.id.youtube_player_view);
        // The result comes back later through onInitializationSuccess or onInitializationFailure,
        // which read the id and HTML set from the extras below.
        playerView.initialize(getString(R.string.youtube_api_key), this);

        if (bundle != null) {
            millis = bundle.getInt(KEY_VIDEO_TIME);
        }

        Bundle extras = getIntent().getExtras();
        if (extras != null && extras.containsKey(KEY_VIDEO_ID)) {
            mVideoId = extras.getString(KEY_VIDEO_ID);
            mHtml = extras.getString(KEY_HTML);
        } else {
            // finish() does not end onCreate, so the close button is still wired and sized below.
            finish();
        }

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        hideCloseButton(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {
        playerView.setVisibility(View.VISIBLE);
        mPlayer = youTubePlayer;
        // set replaces any earlier flags and add then includes system UI control, so both flags
        // are in effect.
        youTubePlayer.setFullscreenControlFlags(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_ORIENTATION);
        youTubePlayer.addFullscreenControlFlag(YouTubePlayer.FULLSCREEN_FLAG_CONTROL_SYSTEM_UI);

        youTubePlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
            @Override
            public void onFullscreen(boolean b) {
                isFullscreen = b;
            }
        });

        // A fresh player loads the video, while a restored one seeks to millis instead.
        if (mVideoId != null && !wasRestored) {
            youTubePlayer.loadVideo(mVideoId);
        }

        if (wasRestored) {
            youTubePlayer.seekToMillis(millis);
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        // The WebView fallback needs both the id and the HTML; with either one missing, only a
        // toast is shown.
        if (mVideoId != null && mHtml != null) {
            playerView.setVisibility(View.GONE);

            WebView youtubeWebView = (WebView) findViewById(R.id.youtube_web_view);
            youtubeWebView.setVisibility(View.VISIBLE);
            youtubeWebView = KeedaContentHelper.getWebView(youtubeWebView, true, true, true, false, true);

            String html = KeedaApp.addProtocolToURL(mHtml);
            youtubeWebView.loadDataWithBaseURL("fake-url", html, "text/html", "UTF-8", null);
        } else {
            Toast.makeText(this, "Unable to load video", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        hideCloseButton(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden button takes no space.
     */
    private void hideCloseButton(boolean hide) {
        if (hide) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mPlayer != null) {
            // Saved only once the player exists; before that no position is stored and millis is
            // restored as 0.
            outState.putInt(KEY_VIDEO_TIME, mPlayer.getCurrentTimeMillis());
        }
    }

    @Override
    public void onBackPressed() {
        // In fullscreen the first back press only leaves fullscreen: the fullscreen listener is
        // replaced by one that finishes the activity when fullscreen turns off, and
        // super.onBackPressed is skipped. The player is paused in all cases, and an
        // IllegalStateException from it is caught so back still works.
        boolean finish = true;
        try {
            if (mPlayer != null) {
                if (isFullscreen) {
                    finish = false;
                    mPlayer.setOnFullscreenListener(new YouTubePlayer.OnFullscreenListener() {
                        @Override
                        public void onFullscreen(boolean b) {
                            if (!b) {
                                finish();
                            }
                        }
                    });
                    mPlayer.setFullscreen(false);
                }
                mPlayer.pause();
            }
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
        if (finish){
            super.onBackPressed();
        }
    }
}
