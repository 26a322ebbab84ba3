/*
 * Shows one news article as a set of swipeable pages and can read the visible page aloud in Hindi.
 * onCreate reads the article id from the launching intent or from saved state. getDetailFeed then
 * renders a cached copy if one exists; otherwise it fetches the article from the server, saves it
 * and renders it. render rebuilds the pager through setUpViewPager and hides the loading screen,
 * while mRequestInProgress marks a running fetch and blocks the reload and refresh buttons until
 * it ends. Speech uses a TextToSpeech engine created in onCreate and shut down in onDestroy, and
 * the voice button's tag, "default" or "voice_on", decides whether a click starts or stops
 * speaking, while page changes, reloads and pausing all stop it.
 */
package hindi.cricket.score.NewsArticles;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.Caching.CacheSetCallback;
import hindi.cricket.score.Helpers.Caching.Caching;
import hindi.cricket.score.Helpers.KeedaActivity;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Helpers.RateApp.RateAppHelper;
import hindi.cricket.score.Model.FeedsListBean;
import hindi.cricket.score.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Besides the fragment listener, this class receives the TextToSpeech readiness callback in
 * onInit, which can arrive after onCreate has returned.
 */
public class NewsArticleActivity extends KeedaActivity
        implements NewsItemFragment.OnFragmentInteractionListener, TextToSpeech.OnInitListener {

    private static final String TAG = NewsArticleActivity.class.getName();
    private String mId;
    private NewsArticleAdapter mNewsArticleAdapter;
    /**
     * Holds the article last rendered and stays null until a cache hit or a successful response.
     * Until then, sharing, getArticleUrl and startSpeaking have no article to work with.
     */
    private FeedsListBean.FeedsBean mFeed;
    private ViewPager mViewPager;
    private LinearLayout mPageNavigatorLayout;
    private Button mNextButton;
    private Button mPreviousButton;
    /**
     * Set when a fetch is enqueued and cleared by render, onFailure and onPause. While it is true,
     * reload and refresh clicks are ignored, so a second request cannot start on top of one that
     * is running.
     */
    private boolean mRequestInProgress;
    private ImageView mReloadButton;
    private ProgressBar mProgressBar;
    private TextView mErrorTextView;
    private RelativeLayout mNewsLoadingLayout;
    private ImageView mRefreshButton;
    /**
     * Kept in a field so setUpViewPager can call onPageSelected by hand after a rebuild.
     */
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private ProgressBar mToolbarProgressBar;
    private ImageView mVoiceButton;
    /**
     * All speech calls read the engine through this reference. onDestroy sets it to null, and
     * every later check treats null as meaning there is no engine.
     */
    private SoftReference<TextToSpeech> textToSpeech;
    // Keeps the engine reachable for the activity's life, so onDestroy always finds it to shut down.
    private TextToSpeech mTextToSpeechEngine;
    /**
     * Holds the latest fetch so onPause can cancel it.
     */
    private Call<FeedsListBean.FeedsBean> call;
    /**
     * Holds the bottom banner so onDestroy can remove and destroy it.
     */
    private PublisherAdView adBannerFloating;

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Both counters go up on every onCreate, which includes recreating the activity after it
        // was destroyed with saved state.
        KeedaApp.incrementInterstitialAdCounter();
        RateAppHelper.increaseArticleReadCount();

        setContentView(R.layout.activity_news_article);

        LinearLayout toolbar = (LinearLayout) findViewById(R.id.detail_fragment_toolbar);
        ImageView backButton = (ImageView) findViewById(R.id.backButtonImage);
        ImageView shareButton = (ImageView) findViewById(R.id.share_button);
        mRefreshButton = (ImageView) findViewById(R.id.reloadButtonImage);
        mVoiceButton = (ImageView) findViewById(R.id.tts_button);
        mToolbarProgressBar = (ProgressBar) findViewById(R.id.progress_bar_toolbar);
        mVoiceButton.setVisibility(View.VISIBLE);

        toolbar.setBackgroundColor(KeedaApp.getColorRes(R.color.colorPrimary));

        mNewsLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mPageNavigatorLayout = (LinearLayout) findViewById(R.id.news_page_navigator);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        mErrorTextView = (TextView) findViewById(R.id.loading_error_text_view);
        mReloadButton = (ImageView) findViewById(R.id.loading_reload_button);

        // The error view first shows the loading message, and a failure replaces it with an error
        // message later.
        mErrorTextView.setText(KeedaApp.getStringResources(R.string.loading_news));

        mNextButton = (Button) findViewById(R.id.next_button);
        mPreviousButton = (Button) findViewById(R.id.previous_button);

        mViewPager = (ViewPager) findViewById(R.id.news_view_pager);
        mNewsArticleAdapter = new NewsArticleAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mNewsArticleAdapter);

        // Every use goes through get() and checks for null, because onDestroy clears the field.
        // The application context keeps the engine independent of this activity. onInit arrives
        // later, once the engine is ready.
        mTextToSpeechEngine = new TextToSpeech(KeedaApp.getContext(), this);
        textToSpeech = new SoftReference<>(mTextToSpeechEngine);

        // A fresh launch takes the id from the "ID" extra, and a missing extras bundle leaves mId
        // null. A recreated activity reads the value that onSaveInstanceState stored under the
        // same key.
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mId = null;
            } else {
                mId = extras.getString("ID");
            }
        } else {

            mId = (String) savedInstanceState.getSerializable("ID");
        }

        // Passing false makes the first load try the cache, so a stored copy appears immediately
        // without a network call.
        getDetailFeed(mId, false);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                onBackPressed();
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sharing does nothing until an article has rendered.
                if (mFeed != null) {
                    KeedaShareHelper.share(NewsArticleActivity.this, mFeed.getTitle() + " " + mFeed.getUrl());
                }
            }
        });

        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Passing true skips the cache, so a reload always goes to the server. Speech
                // stops because the pages are about to be rebuilt.
                if (!mRequestInProgress) {
                    mErrorTextView.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.GONE);
                    getDetailFeed(mId, true);
                    stopSpeaking();
                }
            }
        });

        mRefreshButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (!mRequestInProgress) {

                    // The page index is read before the reload starts. The fetch is asynchronous,
                    // so the count checked below is still the old list's size. For example, on
                    // page 2 of 5 the check 2 < 5 passes and the pager stays on page 2.
                    int currentPage = mViewPager.getCurrentItem();
                    mReloadButton.performClick();
                    Toast.makeText(KeedaApp.getContext(), KeedaApp.getStringResources(R.string.refresh), Toast.LENGTH_SHORT).show();

                    if (currentPage < mNewsArticleAdapter.getCount()) {

                        mViewPager.setCurrentItem(currentPage);
                    }
                }
            }
        });

        mViewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // With 3 pages, position 0 greys out Previous, position 2 greys out Next and
                // position 1 enables both. With a single page, position 0 matches the first
                // branch, so only Previous is greyed out.
                if (position == 0) {
                    greyOutNavigationButton(0);
                } else if (position == (mNewsArticleAdapter.getCount() - 1)) {
                    greyOutNavigationButton(1);
                } else {
                    enableNavigationButtons();
                }
                // Speech belongs to one page, so moving to another page stops it.
                stopSpeaking();
                // The page on show fills its ad slots.
                Fragment page = mNewsArticleAdapter.getItem(position);
                if (page instanceof NewsItemFragment)
                    ((NewsItemFragment) page).fragmentBecameVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };

        mViewPager.addOnPageChangeListener(mViewPagerPageChangeListener);

        mNextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToNextPage();
            }
        });

        mPreviousButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                goToPreviousPage();
            }
        });

        mVoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                KeedaApp.sendClickEvent("TTS", "button_clicked");
                mToolbarProgressBar.setVisibility(View.VISIBLE);
                triggerTextToSpeech();
            }
        });

        RelativeLayout adPlaceholderFloatingBottom = (RelativeLayout) findViewById(R.id.adPlaceholderFloatingBottom);
        adBannerFloating = (PublisherAdView) KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_FB_ARTICLE_ACTIVITY, adPlaceholderFloatingBottom);
    }

    /**
     * Reads the cached article for this key synchronously. On a hit it renders at once and returns
     * true; on a miss it returns false and leaves the screen unchanged.
     */
    private boolean checkForCache(String urlForCache) {

        boolean isCacheAvailable = false;

        FeedsListBean.FeedsBean feed = Caching.getCacheSync(urlForCache, FeedsListBean.FeedsBean.class, -1L);

        if (feed != null) {

            render(feed);
            isCacheAvailable = true;
        }

        return isCacheAvailable;
    }

    /**
     * The cache key is the post URL built from the id. saveCache writes under the same key, so a
     * server result becomes the next cache hit.
     */
    private void getDetailFeed(String id, boolean fetchFromServer) {

        final String urlForCache = "http://hindi-api.news-site.example/post/" + id;

        boolean isCacheAvailable = false;

        if (!fetchFromServer) {

            isCacheAvailable = checkForCache(urlForCache);
        }

        if (!isCacheAvailable) {

            Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();
            SKRequest skRequest = retrofit.create(SKRequest.class);
            // The call is stored before enqueue so that onPause can cancel it while it is still in
            // flight.
            call = skRequest.getDetailFeed(id);

            mRequestInProgress = true;
            call.enqueue(new Callback<FeedsListBean.FeedsBean>() {
                @Override
                public void onResponse(Response<FeedsListBean.FeedsBean> response, Retrofit retrofit) {

                    FeedsListBean.FeedsBean feed = response.body();

                    // A non-success status or an empty body is passed to onFailure, so both kinds
                    // of failure share the same error handling.
                    if (response.isSuccess() && feed != null) {

                        saveCache(urlForCache, feed);

                        render(feed);
                    } else {
                        onFailure(new Throwable("NewsArticle server's down"));
                    }
                }

                @Override
                public void onFailure(Throwable t) {
                    // Clears the in-progress flag and shows the reload button so the user can try
                    // again.
                    mRequestInProgress = false;
                    mProgressBar.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.VISIBLE);

                    stopRefreshing();

                    // The error text appears only when no page has rendered yet, so a failed
                    // refresh keeps the old pages on screen. The message chosen depends on whether
                    // the device reports a network.
                    if (mNewsArticleAdapter.getCount() == 0) {
                        if (NetworkUtils.isNetworkStatusAvialable()) {
                            KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView, View.VISIBLE, R.string.hindi_read_in_browser2);
                        } else {
                            KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView, View.VISIBLE, R.string.no_internet_available);
                        }
                    }
                }
            });
        }
    }

    /**
     * Shared by cache hits and server results. Clearing mRequestInProgress here lets reload and
     * refresh work again.
     */
    private void render(FeedsListBean.FeedsBean feed) {

        setUpViewPager(feed);
        stopRefreshing();
        mNewsLoadingLayout.setVisibility(View.GONE);
        mRequestInProgress = false;
    }

    /**
     * Writes in the background and ignores both outcomes, so a failed write only means the next
     * open fetches the article again.
     */
    private void saveCache(String urlForCache, FeedsListBean.FeedsBean model) {

        Caching.setCacheAsync(urlForCache, model, 0, new CacheSetCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onFailure(Exception e) {

            }
        });
    }

    /**
     * Replaces every page with pages built from feedData, one fragment per slide. Only the first
     * fragment gets the whole article; the others get null plus their own slide. With no
     * slideshow, or an empty one, a single fragment gets the article and a null slide, and the
     * navigator is hidden. For example, 3 slides give 3 pages and show the navigator, while 1
     * slide gives 1 page and leaves the navigator's visibility as it was.
     */
    private void setUpViewPager(FeedsListBean.FeedsBean feedData) {

        mFeed = feedData;
        List<FeedsListBean.SlideShowBean> slidesList = feedData.getSlideshow();

        if (mNewsArticleAdapter != null) {

            // Old pages are dropped first so that a refresh replaces the list instead of appending
            // to it.
            mNewsArticleAdapter.removeAllFragments();

            if (slidesList != null && slidesList.size() > 0) {

                for (int i = 0; i < slidesList.size(); i++) {

                    FeedsListBean.SlideShowBean slide = slidesList.get(i);

                    if (i == 0) {
                        mNewsArticleAdapter.addFragment(NewsItemFragment.newInstance(feedData, slide));
                    } else {
                        mNewsArticleAdapter.addFragment(NewsItemFragment.newInstance(null, slide));
                    }
                }

                if ((slidesList.size() - 1) > 0) {
                    mPageNavigatorLayout.setVisibility(View.VISIBLE);
                }
            } else {
                mNewsArticleAdapter.addFragment(NewsItemFragment.newInstance(feedData, null));
                mPageNavigatorLayout.setVisibility(View.GONE);
            }

            // Because getItemPosition returns POSITION_NONE, this call makes the pager rebuild
            // every page from the new list.
            mNewsArticleAdapter.notifyDataSetChanged();

            // The pager does not call onPageSelected for the page it shows after a rebuild (the
            // first page, or the page a refresh stayed on), so it is invoked by hand once layout
            // has run. This sets the navigation buttons and stops any speech for the rebuilt list.
            mViewPager.post(new Runnable() {
                @Override
                public void run() {
                    if (mNewsArticleAdapter.getCount() > 0) {
                        mViewPagerPageChangeListener.onPageSelected(mViewPager.getCurrentItem());
                    }
                }
            });
        }
    }

    /**
     * A value of 0 disables Previous and enables Next, and any other value disables Next and
     * enables Previous. Disabled buttons get half_black text and enabled ones get white.
     */
    private void greyOutNavigationButton(int nextOrPrevious) {

        Button inactiveButton;
        Button activeButton;

        if (nextOrPrevious == 0) {
            inactiveButton = mPreviousButton;
            activeButton = mNextButton;
        } else {
            inactiveButton = mNextButton;
            activeButton = mPreviousButton;
        }

        if (inactiveButton != null && activeButton != null) {
            inactiveButton.setTextColor(KeedaApp.getColorRes(R.color.half_black));
            inactiveButton.setEnabled(false);

            activeButton.setTextColor(KeedaApp.getColorRes(R.color.white));
            activeButton.setEnabled(true);
        }
    }

    /**
     * Used for middle pages: both buttons become white and clickable. Each button is checked for
     * null first.
     */
    private void enableNavigationButtons() {
        if (mPreviousButton != null) {
            mPreviousButton.setTextColor(KeedaApp.getColorRes(R.color.white));
            mPreviousButton.setEnabled(true);
        }

        if (mNextButton != null) {
            mNextButton.setTextColor(KeedaApp.getColorRes(R.color.white));
            mNextButton.setEnabled(true);
        }
    }

    /**
     * The home item calls super.onBackPressed directly, so it does not go through navigateUp as
     * the back key does.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Returns an empty string rather than null until an article has rendered.
     */
    @Override
    public String getArticleUrl() {

        String url = "";
        if (mFeed != null) {

            url = mFeed.getUrl();
        }
        return url;
    }

    /**
     * Cancels the fetch and clears the flag so a later reload can start. It also ends each page's
     * refresh indicator and stops speech, so nothing keeps talking while the activity is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();

        mRequestInProgress = false;

        if (call != null) {
            call.cancel();
        }
        stopRefreshing();
        stopSpeaking();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // onCreate raised this counter, and the interstitial shows only when the counter equals
        // exactly 1 at teardown.
        if (KeedaApp.getInterstitialAdCounter() == 1) {

            KeedaAdManager.renderInterstitial(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_INTERSTITIAL.toString());
        }
        KeedaContentHelper.removeViewAndDestroy(adBannerFloating);

        // stop followed by shutdown releases the engine. Setting the reference to null makes
        // onInit and the speech methods treat the engine as gone.
        if (textToSpeech != null && textToSpeech.get() != null) {

            textToSpeech.get().stop();
            textToSpeech.get().shutdown();
            textToSpeech = null;
        }
    }

    @Override
    public void onBackPressed() {

        // Back navigation, including the toolbar back button, goes through the base class's
        // navigateUp.
        navigateUp(this);
    }

    /**
     * Moves forward one page when the current index is below the page count. For example, at index
     * 1 of 3 pages it moves to index 2.
     */
    public void goToNextPage() {

        if (mViewPager != null) {

            int currentItem = mViewPager.getCurrentItem();
            int size = 0;
            if (mNewsArticleAdapter != null) {
                size = mNewsArticleAdapter.getCount();
            }

            if (currentItem < size) {
                mViewPager.setCurrentItem(currentItem + 1);
            }
        }
    }

    /**
     * Moves back one page and does nothing at index 0.
     */
    public void goToPreviousPage() {

        if (mViewPager != null) {

            int currentItem = mViewPager.getCurrentItem();
            if (currentItem > 0) {

                mViewPager.setCurrentItem(currentItem - 1);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

        // Stores the id under the key that onCreate reads when the activity is recreated.
        outState.putString("ID", mId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void refresh() {

        // Routes through the refresh button's click, so it gets the same in-progress guard and the
        // same attempt to keep the current page.
        mRefreshButton.performClick();
    }

    /**
     * Tells every page that is a NewsItemFragment to end its refresh indicator. It reads the
     * adapter's list directly and does nothing when there are no pages.
     */
    private void stopRefreshing() {

        if (mNewsArticleAdapter != null) {

            int count = mNewsArticleAdapter.getCount();

            if (count > 0) {

                for (int i = 0; i < count; i++) {

                    Fragment fragment = mNewsArticleAdapter.fragmentList.get(i);

                    if (fragment instanceof NewsItemFragment) {

                        ((NewsItemFragment) fragment).stopRefreshing();
                    }
                }
            }
        }
    }

    /**
     * Called once the engine created in onCreate is ready or has failed to start.
     */
    @Override
    public void onInit(int status) {

        // An engine shut down by onDestroy before it got ready has nothing left to set up.
        if (textToSpeech == null || textToSpeech.get() == null) {
            return;
        }
        //checks if the text to speech is initialized properly at opening the activity or not
        if (status == TextToSpeech.SUCCESS) {

            // Progress callbacks do not arrive on the UI thread, so every view change is posted to
            // it. onStart hides the spinner shown by the click and marks the button as speaking,
            // and onDone resets it. When the text is split, each chunk is its own utterance, so
            // the icon resets after each chunk and switches back when the next one starts.
            textToSpeech.get().setOnUtteranceProgressListener(new UtteranceProgressListener() {
                @Override
                public void onStart(String utteranceId) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToolbarProgressBar.setVisibility(View.GONE);
                            setVoiceIconAsDefault(false);
                        }
                    });
                }

                @Override
                public void onDone(String utteranceId) {

                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            setVoiceIconAsDefault(true);
                        }
                    });
                }

                @Override
                public void onError(String utteranceId) {

                    // An error resets the button. If a network is present, the voice-data download
                    // dialog appears; otherwise a generic toast is shown.
                    KeedaApp.sendClickEvent("TTS", "error_speaking");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mToolbarProgressBar.setVisibility(View.GONE);
                            setVoiceIconAsDefault(true);
                            if (NetworkUtils.isNetworkStatusAvialable()) {
                                showDialog();
                            } else {
                                Toast.makeText(KeedaApp.getContext(), KeedaApp.getStringResources(R.string.something_went_wrong), Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            });

            // Sets Hindi (India) as soon as the engine is ready, and startSpeaking sets it again
            // before each use.
            setLanguage();

        } else {

            // A failed start is recorded and reported with a toast, and no listener is attached.
            KeedaApp.sendClickEvent("TTS", "init_failed");
            Toast.makeText(getApplicationContext(), R.string.feature_not_available, Toast.LENGTH_SHORT).show();
        }
    }

    //checks whether Hindi speech is available and starts or stops speaking accordingly
    private boolean triggerTextToSpeech() {

        // Only the three available results lead to speaking or stopping. Missing data opens the
        // download dialog, while unsupported and unknown results hide the spinner. The click
        // handler ignores the boolean return value.
        if (textToSpeech != null && textToSpeech.get() != null) {

            int availability = textToSpeech.get().isLanguageAvailable(new Locale("hi", "IN"));

            switch (availability) {
                case TextToSpeech.LANG_NOT_SUPPORTED:
                    KeedaApp.sendClickEvent("TTS", "not_supported");
                    mToolbarProgressBar.setVisibility(View.GONE);
                    Toast.makeText(getApplicationContext(), "2130968618!", Toast.LENGTH_SHORT).show();
                    return false;
                case TextToSpeech.LANG_MISSING_DATA:
                    mToolbarProgressBar.setVisibility(View.GONE);
                    showDialog();
                    return false;
                case TextToSpeech.LANG_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_AVAILABLE:
                case TextToSpeech.LANG_COUNTRY_VAR_AVAILABLE:

                    // The tag holds the speaking state. setVoiceIconAsDefault sets "default" when
                    // idle, so the next click speaks, and sets "voice_on" once speech starts, so
                    // the next click stops.
                    if (mVoiceButton.getTag().equals("default")) {

                        startSpeaking();
                    } else {

                        // Stopping resets the icon, and stopSpeaking also hides the spinner that
                        // the click showed.
                        setVoiceIconAsDefault(true);
                        stopSpeaking();
                    }

                    return true;
                default:
                    mToolbarProgressBar.setVisibility(View.GONE);
                    KeedaApp.sendClickEvent("TTS", "default_case");
                    return false;
            }
        }

        return false;
    }

    /**
     * Offers to install the engine's voice data. The download button opens the install screen in a
     * new task when a network is reported, and does nothing if no activity handles that intent.
     */
    private void showDialog() {
        new AlertDialog.Builder(this)
                .setTitle("ख़बर सुने")
                .setMessage("इस फीचर के लिए आपको केवल एक बार हिंदी भाषा को डाउनलोड करना होगा \n\n कृपया वाईफाई  होने पर ही डाउनलोड करें")
                .setPositiveButton(R.string.download, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        KeedaApp.sendClickEvent("TTS", "download_now");

                        if (!NetworkUtils.isNetworkStatusAvialable()) {
                            Toast.makeText(NewsArticleActivity.this, KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                        } else {
                            try {
                                Intent installIntent = new Intent();

                                installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);

                                installIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                                startActivity(installIntent);
                            } catch (ActivityNotFoundException e) {

                            }
                        }
                    }
                })
                .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        KeedaApp.sendClickEvent("TTS", "download_later");
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Speaks the current page: the slide at the pager's index when the article has a slideshow,
     * otherwise the article content. For example, on page 2 of a 3-slide article it reads slide
     * 2's text. An empty slideshow yields no text, so nothing is spoken.
     */
    @SuppressWarnings("deprecation")
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void startSpeaking() {

        if (textToSpeech != null && textToSpeech.get() != null) {

            int currentPosition = -1;
            if (mViewPager != null) {
                currentPosition = mViewPager.getCurrentItem();
            }

            if (currentPosition > -1 && mFeed != null) {

                setLanguage();

                List<FeedsListBean.SlideShowBean> slidesList = mFeed.getSlideshow();
                String text = null;

                if (slidesList != null) {

                    if (currentPosition < slidesList.size()) {

                        text = slidesList.get(currentPosition).getText();
                    }
                } else {

                    text = mFeed.getContent();
                }

                if (text != null) {

                    // Html.fromHtml strips the markup so that tags are not read aloud.
                    text = Html.fromHtml(text).toString();

                    List<String> textChunksList = new ArrayList<>();

                    // Below API 18 the limit is 4000; from API 18 on it is the engine's reported
                    // maximum input length.
                    int maxSpeechLength = 4000;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        maxSpeechLength = TextToSpeech.getMaxSpeechInputLength();
                    }

                    // split text longer than the engine limit into chunks spoken one after another
                    if (text.length() > maxSpeechLength) {

                        // Cuts fixed-size pieces from the front of the text. With a limit of 4000,
                        // a 9000-character text gives chunks of 4000, 4000 and 1000, and a cut may
                        // fall in the middle of a word.
                        String tempText = text;
                        int i;
                        while (tempText.length() > 0) {

                            if (tempText.length() > maxSpeechLength) i = maxSpeechLength;
                            else i = tempText.length();

                            textChunksList.add(tempText.substring(0, i));
                            tempText = tempText.substring(i, tempText.length());
                        }
                    }

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                        if (text.length() <= maxSpeechLength) {

                            // QUEUE_FLUSH drops anything already playing or queued, so starting
                            // again replaces the old speech. The utterance id is the text's hash,
                            // and the progress listener receives it.
                            textToSpeech.get().speak(text, TextToSpeech.QUEUE_FLUSH, null, text.hashCode() + "");
                        } else {

                            for (int i = 0; i < textChunksList.size(); i++) {

                                String textChunk = textChunksList.get(i);

                                if (i == 0) {

                                    // The first chunk flushes earlier speech, and the rest use
                                    // QUEUE_ADD so they play in order after it.
                                    textToSpeech.get().speak(textChunk, TextToSpeech.QUEUE_FLUSH, null, textChunk.hashCode() + "");
                                } else {

                                    textToSpeech.get().speak(textChunk, TextToSpeech.QUEUE_ADD, null, textChunk.hashCode() + "");
                                }
                            }
                        }
                    } else {

                        // Before API 21 the utterance id goes in the params map, which is how the
                        // progress listener gets its callbacks on that path.
                        HashMap<String, String> map = new HashMap<>();

                        if (text.length() <= maxSpeechLength) {
                            map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, text.hashCode() + "");

                            textToSpeech.get().speak(text, TextToSpeech.QUEUE_FLUSH, map);
                        } else {

                            for (int i = 0; i < textChunksList.size(); i++) {

                                String textChunk = textChunksList.get(i);
                                map.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, textChunk.hashCode() + "");

                                if (i == 0) {

                                    textToSpeech.get().speak(textChunk, TextToSpeech.QUEUE_FLUSH, map);
                                } else {

                                    textToSpeech.get().speak(textChunk, TextToSpeech.QUEUE_ADD, map);
                                }
                            }
                        }
                    }

                    // The start event is recorded only after speech has been queued, and returning
                    // here keeps the spinner visible until onStart hides it.
                    KeedaApp.sendClickEvent("TTS", "start_speaking");
                    return;
                }
            }
        }
        // Nothing was spoken (no article or no text on this page), so no speech start will hide
        // the spinner shown by the click.
        mToolbarProgressBar.setVisibility(View.GONE);
    }

    /**
     * Applies Hindi (India) and does nothing once the engine is gone.
     */
    private void setLanguage() {

        if (textToSpeech != null && textToSpeech.get() != null) {
            textToSpeech.get().setLanguage(new Locale("hi", "IN"));
        }
    }

    /**
     * Hides the spinner even when there is no engine. When there is one, it resets the icon and
     * stop() halts the current utterance and discards the queue.
     */
    private void stopSpeaking() {

        mToolbarProgressBar.setVisibility(View.GONE);
        if (textToSpeech != null && textToSpeech.get() != null) {

            setVoiceIconAsDefault(true);
            textToSpeech.get().stop();
        }
    }

    /**
     * Passing true shows the voice-on icon with tag "default", meaning idle. Passing false shows
     * the voice-off icon with tag "voice_on", meaning speaking. Other methods read the tag, not
     * the icon.
     */
    private void setVoiceIconAsDefault(boolean reset) {

        if (mVoiceButton != null) {

            if (reset) {

                mVoiceButton.setImageResource(R.drawable.ic_voice_on_white_24dp);
                mVoiceButton.setTag("default");
            } else {

                mVoiceButton.setImageResource(R.drawable.ic_voice_off_white_24dp);
                mVoiceButton.setTag("voice_on");
            }
        }
    }

    /**
     * Owns the page fragments in a plain list. When the pager asks for a page again, getItem
     * returns the same stored instance rather than a new one.
     */
    private static class NewsArticleAdapter extends FragmentStatePagerAdapter {
        private List<Fragment> fragmentList = new ArrayList<>();

        NewsArticleAdapter(FragmentManager fm) {
            super(fm);
        }

        // forces the pager to recreate pages after the fragment list changes
        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Fragment getItem(int position) {
            // onPageSelected also calls this, to reach the page on show and tell it that it became
            // visible.
            return fragmentList.get(position);
        }

        @Override
        public int getCount() {
            return fragmentList != null ? fragmentList.size() : 0;
        }

        /**
         * Only adds to the list. The caller must then call notifyDataSetChanged, as setUpViewPager
         * does.
         */
        void addFragment(Fragment fragment) {
            fragmentList.add(fragment);
        }

        /**
         * Notifies the pager only when something was removed, so an empty list is left as it is.
         */
        void removeAllFragments() {
            if (fragmentList != null && fragmentList.size() > 0) {

                fragmentList.clear();
                notifyDataSetChanged();
            }
        }
    }
}
