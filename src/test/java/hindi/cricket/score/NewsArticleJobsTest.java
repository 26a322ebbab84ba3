/*
 * Exercises the news article screen under Robolectric against the test server: opening an article
 * by slug, the parts its body is built from, ad slots, sharing, images that depend on the network
 * type, slideshow paging, text-to-speech, and the YouTube lightbox with its web fallback. open()
 * builds the activity and waits until the pager holds the expected number of pages and page 0 has
 * a view; page() and body() then read views from the pager's fragments. The voice tests fire the
 * shadow engine's init callback by hand, and one nested shadow makes every language report missing
 * voice data.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubePlayerView;

import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTextToSpeech;

import hindi.cricket.score.Helpers.Videos.CustomLightboxActivity;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;

public class NewsArticleJobsTest extends ServerTest {

    /**
     * Slug of the article with a mixed body; the server serves it under "/post/" plus this slug.
     */
    private static final String ARTICLE = "ind-vs-aus-second-t20-preview";
    private static final String TITLE = "दूसरे टी20 से पहले भारतीय टीम ने नेट्स पर बहाया पसीना";

    // The intent NewsListAdapter builds for a tapped article.
    private static NewsArticleActivity open(String slug, final int pages) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleActivity.class).putExtra("ID", slug);
        final NewsArticleActivity activity = Robolectric.buildActivity(NewsArticleActivity.class, intent).setup().get();
        // The wait needs both conditions: callers read page 0 straight away, and the adapter count
        // can be right before that fragment's view exists.
        waitUntil(() -> pager(activity).getAdapter().getCount() == pages && page(activity, 0) != null);
        return activity;
    }

    private static ViewPager pager(NewsArticleActivity activity) {
        return (ViewPager) activity.findViewById(R.id.news_view_pager);
    }

    private static View page(NewsArticleActivity activity, int position) {
        // The fragment's view can be null until it is created, which is why the waits check
        // page(...) != null.
        return ((FragmentStatePagerAdapter) pager(activity).getAdapter()).getItem(position).getView();
    }

    private static ViewGroup body(View page) {
        return (ViewGroup) page.findViewById(R.id.article_container);
    }

    /**
     * True only when the slot is visible, holds exactly one child, and that child's first TextView
     * ends with the given ad unit name. The unit name is how the two slots on a page are told
     * apart.
     */
    private static boolean adShown(View page, int slot, String unit) {
        ViewGroup ad = (ViewGroup) page.findViewById(slot);
        return ad.getVisibility() == View.VISIBLE && ad.getChildCount() == 1
                && ((TextView) ((ViewGroup) ad.getChildAt(0)).getChildAt(0)).getText().toString().endsWith(unit);
    }

    @Test
    public void articleShowsItsPartsAdsShareAndRefreshBringsImagesOnWifi() throws Exception {
        final NewsArticleActivity activity = open(ARTICLE, 1);
        View page = page(activity, 0);
        assertEquals(TITLE, text(page, R.id.detail_title_text_view));
        assertEquals("अमित वर्मा", text(page, R.id.detail_author_text_view));
        assertTrue(text(page, R.id.detail_date_text_view).contains(" 20"));
        assertEquals(View.GONE, activity.findViewById(R.id.news_page_navigator).getVisibility());
        // Ads fill in asynchronously, so the wait fetches page 0 again on each check instead of
        // reusing the earlier view.
        waitUntil(() -> adShown(page(activity, 0), R.id.adPlaceholderBelowArticle, "Below-Article-Content")
                && adShown(page(activity, 0), R.id.ad_between_content, "SKHC-Inside-Article-Content"));

        // text, YouTube thumbnail, text, in-article ad, figure with caption, text, tweet, text
        ViewGroup body = body(page);
        assertEquals(8, body.getChildCount());
        assertTrue(((TextView) body.getChildAt(0)).getText().toString().startsWith("मुंबई में खेले जा रहे दूसरे टी20"));
        // The YouTube thumbnail component holds two children, and the in-article ad slot at index
        // 3 holds one.
        assertEquals(2, ((ViewGroup) body.getChildAt(1)).getChildCount());
        assertTrue(((TextView) body.getChildAt(2)).getText().toString().contains("अभ्यास सत्र में"));
        assertEquals(1, ((ViewGroup) body.getChildAt(3)).getChildCount());
        ViewGroup figure = (ViewGroup) body.getChildAt(4);
        assertEquals("नेट्स पर अभ्यास करते भारतीय खिलाड़ी", ((TextView) figure.getChildAt(1)).getText().toString().trim());
        // The tweet is embedded in a WebView through loadDataWithBaseURL. Only the blockquote
        // start and the widget script end are checked.
        String tweet = shadowOf((WebView) body.getChildAt(6)).getLastLoadDataWithBaseURL().data;
        assertTrue(tweet.startsWith("<blockquote class=\"twitter-tweet\"") && tweet.endsWith("widgets.js\" charset=\"utf-8\"></script>"));
        assertTrue(((TextView) body.getChildAt(7)).getText().toString().contains("शाम सात बजे"));
        // On a metered network the default preference (images on Wi-Fi only) leaves the images out.
        assertEquals(View.GONE, page.findViewById(R.id.detail_image_view).getVisibility());
        assertNull(((ImageView) figure.getChildAt(0)).getDrawable());

        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        // The shared text begins with the title, a space, the article's web address and a newline.
        assertTrue(shared.startsWith(TITLE + " http://www.cricketnews.example/cricket/" + ARTICLE + "\n"));

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes the active network a connected Wi-Fi, which allows images under the default
        // preference.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // A snapshot of the request count, so the wait can tell a fresh fetch from the first one.
        final int requests = server.requestCount("/post/" + ARTICLE);
        activity.findViewById(R.id.reloadButtonImage).performClick();
        // The reload must make a new request and replace the page with a new view, different from
        // the old one, whose header image and figure image are both bitmaps.
        waitWithClock(() -> server.requestCount("/post/" + ARTICLE) > requests && page(activity, 0) != null && page(activity, 0) != page
                && ((ImageView) page(activity, 0).findViewById(R.id.detail_image_view)).getDrawable() instanceof BitmapDrawable
                && ((ImageView) ((ViewGroup) body(page(activity, 0)).getChildAt(4)).getChildAt(0)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, page(activity, 0).findViewById(R.id.detail_image_view).getVisibility());
        assertEquals(TITLE, text(page(activity, 0), R.id.detail_title_text_view));
    }

    @Test
    public void aFigureInsideATableLeavesNothingForTheNextArticle() throws Exception {
        // the table, with its figure, is one component between two texts
        assertEquals(3, body(page(open("stadium-ready-for-final", 1), 0)).getChildCount());
        ViewGroup figure = (ViewGroup) body(page(open(ARTICLE, 1), 0)).getChildAt(4);
        assertEquals("नेट्स पर अभ्यास करते भारतीय खिलाड़ी", ((TextView) figure.getChildAt(1)).getText().toString().trim());
    }

    @Test
    public void slideshowGivesOnePagePerSlideWithPreviousAndNext() throws Exception {
        // A three-slide slideshow becomes three pager pages, and the navigator is shown.
        final NewsArticleActivity activity = open("t20-powerplay-stars-slideshow", 3);
        View previous = activity.findViewById(R.id.previous_button);
        View next = activity.findViewById(R.id.next_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.news_page_navigator).getVisibility());
        assertEquals("टी20 के तीन सबसे ख़तरनाक खिलाड़ी: तस्वीरों में", text(page(activity, 0), R.id.detail_title_text_view));
        assertTrue(((TextView) body(page(activity, 0)).getChildAt(2)).getText().toString().contains("1. डेविड स्मिथ"));
        // On the first page, previous is disabled and next is enabled.
        waitUntil(() -> !previous.isEnabled() && next.isEnabled());

        next.performClick();
        waitUntil(() -> pager(activity).getCurrentItem() == 1 && previous.isEnabled() && next.isEnabled()
                && adShown(page(activity, 1), R.id.adPlaceholderBelowArticle, "Below-Article-Content"));
        // Pages after the first hide the title, and each slide's text is the third body child.
        assertEquals(View.GONE, page(activity, 1).findViewById(R.id.detail_title_text_view).getVisibility());
        assertTrue(((TextView) body(page(activity, 1)).getChildAt(2)).getText().toString().contains("2. सूरज पटेल"));

        next.performClick();
        // On the last page, next is disabled.
        waitUntil(() -> pager(activity).getCurrentItem() == 2 && page(activity, 2) != null && previous.isEnabled() && !next.isEnabled());
        assertTrue(((TextView) body(page(activity, 2)).getChildAt(2)).getText().toString().contains("3. दीपक चौधरी"));
        previous.performClick();
        previous.performClick();
        // Two taps back return to page 0, where previous is disabled again.
        waitUntil(() -> pager(activity).getCurrentItem() == 0 && !previous.isEnabled());
    }

    /**
     * Takes the most recently created engine, which is the article's only if called right after
     * open(), and reports a successful init so the voice button can speak.
     */
    private static TextToSpeech readyVoice() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The engine reports it is ready.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    @Test
    public void voiceButtonReadsThePageAloudAndSecondTapStops() throws Exception {
        // Makes Hindi (India) available to the shadow engine; without it the missing-data path
        // tested below would be taken.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hi", "IN"));
        NewsArticleActivity activity = open(ARTICLE, 1);
        TextToSpeech tts = readyVoice();
        View voice = activity.findViewById(R.id.tts_button);
        voice.performClick();
        String spoken = shadowOf(tts).getLastSpokenText();
        // The spoken text runs from the first paragraph to the last, with the HTML markup removed.
        assertTrue(spoken.startsWith("मुंबई में खेले") && spoken.contains("शाम सात बजे") && !spoken.contains("<"));
        assertEquals(new Locale("hi", "IN"), shadowOf(tts).getCurrentLanguage());
        // Speech starts; the engine's "done" report stays queued, so it is still speaking.
        while (!"voice_on".equals(voice.getTag())) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // A second tap while speaking stops the engine and resets the tag to "default".
        voice.performClick();
        assertTrue(shadowOf(tts).isStopped());
        assertEquals("default", voice.getTag());
    }

    @Test
    public void voiceEngineReadyAfterTheArticleClosedIsLeftAlone() throws Exception {
        // the article is closed before its engine is ready
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleActivity.class).putExtra("ID", ARTICLE);
        // setup() creates the article's engine, whose init is still pending.
        ActivityController<NewsArticleActivity> closed = Robolectric.buildActivity(NewsArticleActivity.class, intent).setup();
        TextToSpeech engine = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Destroying the activity shuts the engine down.
        closed.pause().stop().destroy();
        assertTrue(shadowOf(engine).isShutdown());
        // An init result arriving after shutdown must be ignored; the test passes as long as this
        // call does not throw.
        shadowOf(engine).getOnInitListener().onInit(TextToSpeech.SUCCESS);
    }

    @Implements(TextToSpeech.class)
    public static class NoHindiVoiceData extends ShadowTextToSpeech {
        @Implementation
        protected int isLanguageAvailable(Locale locale) {
            return TextToSpeech.LANG_MISSING_DATA;
        }
    }

    @Test
    @Config(shadows = NoHindiVoiceData.class)
    public void voiceButtonOffersDownloadWhenHindiVoiceDataIsMissing() throws Exception {
        NewsArticleActivity activity = open(ARTICLE, 1);
        TextToSpeech tts = readyVoice();
        activity.findViewById(R.id.tts_button).performClick();
        // Nothing is spoken; instead a dialog offers to install the voice data.
        assertNull(shadowOf(tts).getLastSpokenText());
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog's positive button starts the engine's install-data action.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void youTubeThumbnailOpensPlayerAndFailedPlayerShowsHtml() throws Exception {
        NewsArticleActivity article = open(ARTICLE, 1);
        // Body child 1 is the YouTube thumbnail; tapping it starts the lightbox with the video id.
        body(page(article, 0)).getChildAt(1).performClick();
        Intent intent = shadowOf(article).getNextStartedActivity();
        assertEquals(CustomLightboxActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Xy3kQ9pLm2A", intent.getStringExtra(CustomLightboxActivity.KEY_VIDEO_ID));

        CustomLightboxActivity lightbox = Robolectric.buildActivity(CustomLightboxActivity.class, intent).setup().get();
        final YouTubePlayerView playerView = (YouTubePlayerView) lightbox.findViewById(R.id.youtube_player_view);
        // The player is set asynchronously once initialization finishes.
        waitUntil(() -> playerView.getPlayer() != null);
        YouTubePlayerView.StandInPlayer player = playerView.getPlayer();
        assertEquals("Xy3kQ9pLm2A", player.getVideoId());
        player.setFullscreen(true);
        // One back press while fullscreen both leaves fullscreen and pauses and finishes the
        // lightbox.
        lightbox.onBackPressed();
        assertFalse(player.isFullscreen());
        assertTrue(player.isPaused() && lightbox.isFinishing());

        // failNextInitialize is static, so it is set just before the next lightbox is built.
        YouTubePlayerView.failNextInitialize = true;
        final CustomLightboxActivity fallback = Robolectric.buildActivity(CustomLightboxActivity.class, intent).setup().get();
        final WebView webView = (WebView) fallback.findViewById(R.id.youtube_web_view);
        waitUntil(() -> webView.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fallback.findViewById(R.id.youtube_player_view).getVisibility());
        // When the player fails, its view is hidden and a WebView loads an embedded iframe for the
        // same video id.
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.startsWith("<iframe width=\"560\" height=\"315\" src=\"http://www.youtube.com/embed/Xy3kQ9pLm2A?rel=0"));
    }
}
