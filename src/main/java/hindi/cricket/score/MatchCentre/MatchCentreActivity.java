/*
 * Shows live details for one cricket match in a tabbed pager with Summary and Commentary tabs,
 * plus a Scorecard tab once the match has started and has innings. The match id comes from the
 * launching intent or from saved state. networkCall fetches match details through Retrofit and
 * sends back the id and timestamp of the first commentary entry from the previous response.
 * Fetches start on resume and repeat every 30 seconds through the activity's handler; the toolbar
 * reload button, the error-screen reload button and the summary fragment's refresh callback can
 * also start one, and mRequestInProgress keeps them from overlapping. onPause stops polling and
 * cancels the pending call, and onDestroy may show an interstitial and tears down the ad and pager
 * views.
 */
package hindi.cricket.score.MatchCentre;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.VisibleFragment;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.KeedaActivity;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.RateApp.RateAppHelper;
import hindi.cricket.score.Helpers.TabLayout.SlidingTabLayout;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * This activity represents a single Match Centre. This activity renders a
 * {@link MatchCentreSummaryFragment}, {@link CommentaryFragment} and
 * {@link MatchCentreScoreBoardFragment} representing detailed information
 * for a single match.
 */
public class MatchCentreActivity extends KeedaActivity implements MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener {

    public static final String MATCH_FORMAT_T20 = "t20";
    public static final String MATCH_FORMAT_ODI = "one-day";
    public static final String MATCH_FORMAT_TEST = "test";
    /**
     * The three status values are compared against the status in the response summary:
     * "notstarted" hides the scorecard tab, and "completed" keeps the commentary cursor across
     * onPause.
     */
    public static final String MATCH_STATUS_COMPLETED = "completed";
    public static final String MATCH_STATUS_STARTED = "started";
    public static final String MATCH_STATUS_NOT_STARTED = "notstarted";
    private static final String TAG = MatchCentreActivity.class.getSimpleName();
    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mViewPagerPageChangeListener;
    private MatchDetailsBean model;
    private MatchCentreViewPagerAdapter mViewPagerAdapter;
    private ProgressBar mProgressBar;
    private TextView mErrorTextView;
    private ImageView mReloadButton;
    private RelativeLayout mMatchCentreLoadingLayout;
    private String mMatchId;
    /**
     * The most recent request, kept so onPause can cancel it; each networkCall replaces it.
     */
    private Call<MatchDetailsBean> call;
    /**
     * Set when a request is enqueued and cleared on success, on failure and in onPause; every path
     * that calls networkCall checks it first, so at most one request is started at a time.
     */
    private boolean mRequestInProgress;
    /**
     * True from onCreate until the first successful response, which clears it.
     */
    private boolean firstRun;
    /**
     * overKey and lastTime come from the first commentary entry of the last successful response
     * and go out with the next request; both start null, so the first request sends neither.
     */
    private String overKey;
    private String lastTime;
    /**
     * Null until a response carries a summary; onPause reads it to decide whether to keep the
     * commentary cursor.
     */
    private String matchStatus;
    private boolean showScoreCard = false;
    private PublisherAdView adBannerFloating;
    TextView mToolbarTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Counted once per opening of this screen; onDestroy shows an interstitial only when the
        // counter reads exactly 1.
        KeedaApp.incrementInterstitialAdCounter();
        RateAppHelper.increaseArticleReadCount();
        setContentView(R.layout.activity_match_centre);

        final LinearLayout toolbar = (LinearLayout) findViewById(R.id.match_centre_toolbar);
        mToolbarTextView = (TextView) findViewById(R.id.pageTitle);

        toolbar.setBackgroundColor(KeedaApp.getColorRes(R.color.colorPrimary));
        final ImageView reloadButton = (ImageView) findViewById(R.id.reloadButtonImage);
        final ImageView backButton = (ImageView) findViewById(R.id.backButtonImage);
        mTabLayout = (SlidingTabLayout) findViewById(R.id.tabs_match_centre);
        mViewPager = (ViewPager) findViewById(R.id.viewpager_match_centre);
        mMatchCentreLoadingLayout = (RelativeLayout) findViewById(R.id.loading_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.loading_progress_bar);
        mErrorTextView = (TextView) findViewById(R.id.loading_error_text_view);
        mReloadButton = (ImageView) findViewById(R.id.loading_reload_button);
        final ImageView shareButton = (ImageView) findViewById(R.id.share_button);

        mErrorTextView.setText(KeedaApp.getStringResources(R.string.loading_match_centre));

        mTabLayout.setSelectedIndicatorColors(KeedaApp.getColorRes(R.color.white));

        // The loading overlay covers the pager until the first successful response hides it.
        mMatchCentreLoadingLayout.setVisibility(View.VISIBLE);
        // A limit of 2 on either side keeps all three possible tabs (summary, commentary,
        // scorecard) alive, so switching tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(2);
        // The pager is built before any data arrives, so its fragments start with a null model and
        // get data later through updateData.
        setupViewPager();

        firstRun = true;
        if (savedInstanceState == null) {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                mMatchId = null;
            } else {
                mMatchId = extras.getString("match_id");
            }
        } else {
            // The id was stored with putString; reading it back with getSerializable works because
            // String is Serializable.
            mMatchId = (String) savedInstanceState.getSerializable("match_id");
        }
        Log.i(TAG, "Sent from MatchesTab to MatchCenter, match_id = " + mMatchId);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap while a request is pending does nothing, not even the toast.
                if (!mRequestInProgress) {
                    Toast.makeText(getApplicationContext(), KeedaApp.getStringResources(R.string.refresh_scorecard), Toast.LENGTH_SHORT).show();
                    networkCall();
                }
            }
        });

        mReloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Hides the error message and this button before retrying; onFailure shows them
                // again if the retry fails too.
                if (!mRequestInProgress) {
                    mErrorTextView.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.GONE);
                    networkCall();
                }
            }
        });

        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sharing does nothing until a response has been received.
                if (model != null) {
                    MatchDetailsBean.Details details = model.getDetails();
                    String teamOneName = details.getTeamOneName() + ": ";
                    String teamTwoName = details.getTeamTwoName() + ": ";

                    String shareBody  = "";
                    // Team one's line uses the first entry of the chasing list and team two's line
                    // the second, so getTeamChasing must return at least two entries in team
                    // order.
                    shareBody   =   shareBody+teamOneName+MatchCentreHelper.getTeamScore(model, details.getTeamOneScoreFirstInn(), details.getTeamOneScoreSecondInn(), details.getTeamOneOversFirstInn(), details.getTeamOneOversSecondInn(), MatchCentreHelper.getTeamChasing(model).get(0), MatchCentreHelper.isTeamBatting(details.getTeamOneName(), model));
                    shareBody   =   shareBody+ "\n"+ teamTwoName+MatchCentreHelper.getTeamScore(model, details.getTeamTwoScoreFirstInn(), details.getTeamTwoScoreSecondInn(), details.getTeamTwoOversFirstInn(), details.getTeamTwoOversSecondInn(), MatchCentreHelper.getTeamChasing(model).get(1), MatchCentreHelper.isTeamBatting(details.getTeamTwoName(), model));
                    shareBody   =   shareBody+ "\n"+MatchCentreHelper.getScoreSummaryUpdate(model);

                    KeedaShareHelper.share(MatchCentreActivity.this, shareBody);
                }
            }
        });

        mViewPagerPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page on show gets the call, which fills its ad slots.
                Fragment page = mViewPagerAdapter.getItem(position);
                if (page instanceof VisibleFragment)
                    ((VisibleFragment) page).fragmentBecameVisible();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        };
        // The listener is set after setupViewPager has run; setupViewPager defers its manual
        // onPageSelected(0) call with post, so that call runs after this assignment.
        mViewPager.addOnPageChangeListener(mViewPagerPageChangeListener);

        RelativeLayout adPlaceholderFloatingBottom = (RelativeLayout) findViewById(R.id.adPlaceholderFloatingBottom);
        // The floating banner is kept so onDestroy can remove and destroy it.
        adBannerFloating = (PublisherAdView) KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_FB_SUMMARY_SCORECARD_ACTIVITY, adPlaceholderFloatingBottom);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        if (mMatchId != null) {
            outState.putString("match_id", mMatchId);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refresh the match data every 30 seconds while the activity is visible
        mKeedaHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mRequestInProgress) {
                    networkCall();
                }
                // The runnable re-posts itself, so polling continues every 30000 ms until onPause
                // clears the handler's queue; a tick that finds a request still pending skips it
                // and waits for the next one.
                mKeedaHandler.postDelayed(this, 30000);
            }
        });

        // Starts a fetch at once on resume. Together with the posted runnable's first run, the
        // mRequestInProgress check keeps this from starting a second concurrent request.
        if (!mRequestInProgress) {
            networkCall();
        }
    }

    private void networkCall() {
        Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();
        // A fresh service proxy is created from the shared Retrofit instance on every call.
        SKRequest skRequest = retrofit.create(SKRequest.class);

        call = skRequest.getMatchCenterDetails(mMatchId, overKey, lastTime);
        mRequestInProgress = true;
        call.enqueue(new Callback<MatchDetailsBean>() {
            @Override
            public void onResponse(Response<MatchDetailsBean> response, Retrofit retrofit) {
                model = response.body();
                // model is replaced by the body even when the response fails, so an unsuccessful
                // response leaves model null and sharing is disabled until the next success.
                if (response.isSuccess() && model != null) {
                    mViewPagerAdapter.updateData(model);
                    matchStatus = null;
                    if(model.getSummary() != null){
                        matchStatus = model.getSummary().getStatus();
                    }
                    int inningNumber = 0;
                    if (model.getStats() != null) {
                        inningNumber = model.getStats().getNumberOfInnings();
                    }
                    List<MatchDetailsBean.CommonComments> commentsList = model.getCommentary();
                    // The cursor only moves when the first commentary entry has an id; otherwise
                    // the previous overKey and lastTime are sent again.
                    if (commentsList != null && commentsList.size()>0 && commentsList.get(0).getId() != null) {
                        overKey = commentsList.get(0).getId().getId();
                        lastTime = commentsList.get(0).getTimestamp();
                    }

                    // The title is set only while it is empty. If getMatchName returns "" because
                    // the home-team field is missing, a later response gets another chance to fill
                    // it.
                    if(mToolbarTextView.getText().equals("")) {
                        mToolbarTextView.setText(getMatchName());
                    }

                    // Example: status "started" with 1 innings shows the scorecard; status
                    // "notstarted", or any status with 0 innings (or no stats), removes it.
                    showScoreCard = StringUtils.isValidString(matchStatus) && !matchStatus.equals(MATCH_STATUS_NOT_STARTED) && inningNumber > 0;
                    if(showScoreCard) {
                        mViewPagerAdapter.addFragment(
                                MatchCentreScoreBoardFragment.newInstance(model),
                                KeedaApp.getStringResources(R.string.tab_title_scorecard)
                        );
                    }else {
                        // The scorecard tab is removed by its title string, so the title must
                        // match the one used when adding it.
                        mViewPagerAdapter.removeFragment(KeedaApp.getStringResources(R.string.tab_title_scorecard));
                    }
                    // The adapter is told to refresh after every response, whether or not a tab
                    // was added or removed.
                    mViewPagerAdapter.notifyDataSetChanged();

                    mMatchCentreLoadingLayout.setVisibility(View.GONE);
                    if (firstRun) {
                        firstRun = false;
                    }
                    mRequestInProgress = false;
                } else {
                    // A non-success response or an empty body goes through the same failure path
                    // as a network error, with a message that is never "Canceled", so the error UI
                    // is shown.
                    onFailure(new Throwable("v4 endpoint Server's down"));
                }
            }

            @Override
            public void onFailure(Throwable t) {
                t.printStackTrace();
                // Clearing the flag first lets the reload buttons and the polling runnable start a
                // new request right away.
                mRequestInProgress = false;

                // Every attached fragment that may be showing a refresh spinner is stopped,
                // including the innings fragments nested inside the scorecard's own child fragment
                // manager.
                List<Fragment> fragmentsList = getSupportFragmentManager().getFragments();
                if (fragmentsList != null) {
                    for (Fragment fragment : fragmentsList) {
                        if (fragment instanceof MatchCentreSummaryFragment) {
                            ((MatchCentreSummaryFragment) fragment).stopRefreshing();
                        }
                        if (fragment instanceof CommentaryFragment) {
                            ((CommentaryFragment) fragment).stopRefreshing();
                        }
                        if (fragment instanceof MatchCentreScoreBoardFragment) {
                            List<Fragment> inningsFragmentList = ((MatchCentreScoreBoardFragment) fragment).getChildFragmentManager().getFragments();
                            if (inningsFragmentList != null) {
                                for (Fragment inningsFragment : inningsFragmentList) {
                                    if (inningsFragment instanceof InningsFragment) {
                                        ((InningsFragment) inningsFragment).stopRefreshing();
                                    }
                                }
                            }
                        }
                    }
                }

                // A cancelled call (from onPause) is not shown as an error; any other failure is,
                // with or without a message.
                if (!"Canceled".equals(t.getMessage())) {
                    mProgressBar.setVisibility(View.GONE);
                    mReloadButton.setVisibility(View.VISIBLE);
                    KeedaApp.getInstance().toggleTextViewVisibility(mErrorTextView, View.VISIBLE, R.string.something_went_wrong);
                }
            }
        });

    }

    /**
     * Set up the {@link ViewPager} with the sections adapter.
     */
    private void setupViewPager() {
        mViewPagerAdapter = new MatchCentreViewPagerAdapter(getSupportFragmentManager(), mTabLayout, mViewPager, model);
        mViewPager.setAdapter(mViewPagerAdapter);
        mViewPagerAdapter.addFragment(
                MatchCentreSummaryFragment.newInstance(model),
                KeedaApp.getStringResources(R.string.tab_title_summary));
        mViewPagerAdapter.addFragment(
                CommentaryFragment.newInstance(),
                KeedaApp.getStringResources(R.string.tab_title_commentary));

        mViewPagerAdapter.notifyDataSetChanged();
        // The tab strip is bound after the two fixed tabs are added.
        MatchCentreViewPagerAdapter.setUpTabLayout(mTabLayout, mViewPager);

        mViewPager.post(new Runnable() {
            @Override
            public void run() {
                // ViewPager does not report the page it starts on through onPageSelected, so the
                // first page is announced by hand. Posting delays the call until onCreate has
                // finished and assigned the listener.
                if (mViewPagerAdapter.getCount() > 0)
                    mViewPagerPageChangeListener.onPageSelected(0);
            }
        });
    }


    /**
     * Orders the title by the home-team field: "1" puts team one first and any other non-empty
     * value puts team two first. For example, home team "2" with teams A and B gives "B  बनाम  A";
     * a null or empty field gives "".
     */
    private String getMatchName() {
        String matchName = "";
        if (model != null) {
            String homeTeam = model.getDetails().getHomeTeam();
            if (homeTeam != null && !homeTeam.equals("")) {
                String teamOneName = model.getDetails().getTeamOneName();
                String teamTwoName = model.getDetails().getTeamTwoName();
                if (homeTeam.equals("1"))
                    matchName = teamOneName + "  बनाम  " + teamTwoName;
                else
                    matchName = teamTwoName + "  बनाम  " + teamOneName;
            }

        }
        return matchName;
    }

    /**
     * Interface method has to be overridden for the communication between {@link MatchCentreSummaryFragment}
     * and {@link MatchCentreActivity}
     */
    @Override
    public void onRefreshInteractionFragment() {
        // Reached from the summary fragment's refresh gesture; while a request is pending the
        // gesture starts nothing new, and that request's outcome ends the spinner.
        if (!mRequestInProgress) {
            networkCall();
        }
    }

    /**
     * Returns the complete Match Centre URL to be accessed
     */
    @Override
    public String getMatchCentreUrl() {
        // The URL is the configured base string with the match id appended, or "" when no id was
        // passed in.
        return mMatchId != null ? KeedaApp.getStringResources(R.string.cricket_match_center_url) + mMatchId : "";
    }

    @Override
    protected void onPause() {
        super.onPause();

        mRequestInProgress = false;
        // Removes every pending callback, which stops the 30-second polling loop that onResume
        // started.
        mKeedaHandler.removeCallbacksAndMessages(null);

        if (call != null) {
            // Cancelling makes the callback's onFailure run with the cancellation message, which
            // stops the refresh spinners without showing the error screen.
            call.cancel();
        }

        // Unless the match is known to be completed, the commentary cursor is dropped, so the
        // first request after resuming sends no overKey or lastTime.
        if(matchStatus == null || !matchStatus.equals(MATCH_STATUS_COMPLETED)) {
            this.overKey = null;
            this.lastTime = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The counter was incremented in onCreate, so the interstitial appears only when this is
        // the first counted screen.
        if (KeedaApp.getInterstitialAdCounter() == 1) {
            KeedaAdManager.renderInterstitial(KeedaApp.getContext(), KeedaAdManager.AdKeysDFP.SKHC_INTERSTITIAL.toString());
        }

        // Removes and destroys the ad banner, the pager and the tab strip.
        KeedaContentHelper.removeViewAndDestroy(adBannerFloating);
        KeedaContentHelper.removeViewAndDestroy(mViewPager);
        KeedaContentHelper.removeViewAndDestroy(mTabLayout);
    }

    @Override
    public void onBackPressed() {
        // Back is routed through navigateUp rather than the default back handling.
        navigateUp(this);
    }
}
