/*
 * Stand-in for the YouTube player API: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.youtube.player;

import android.app.Activity;

/**
 * The activity a YouTubePlayerView lives in. Here it adds nothing to Activity.
 */
public class YouTubeBaseActivity extends Activity {
}
