package hindi.cricket.score.MatchCentre;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferences;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.VisibleFragment;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * {@link Fragment} subclass for the match centre's aggregated summary view
 */
public class MatchCentreSummaryFragment extends Fragment implements VisibleFragment {

    // Log Cat tag constant
    private static final String TAG = MatchCentreSummaryFragment.class.getSimpleName();

    /**
     * Listener for refresh requests
     * This helps communicate info from this fragment back to the hosting activity
     */
    interface OnRefreshFragmentInteractionListener {
        /**
         * Refresh current fragment's content from Network
         */
        void onRefreshInteractionFragment();

        /**
         * Fetch MatchCentre's URL for this particular fragment
         *
         * @return App-based URL for the current MatchCentre
         */
        String getMatchCentreUrl();
    }

    /**
     * Set in onAttach to the host activity; used for refresh requests and the page URL.
     */
    private OnRefreshFragmentInteractionListener mListener;

    // Bundle params for this fragment
    private static final String MATCH_DATA = "MATCH_DATA";

    /**
     * Match data from the arguments, replaced on every updateSummaryData call.
     */
    private MatchDetailsBean model;

    // Holders for the current batsmen and bowler rows
    private LinearLayout mBattingHolder;
    private LinearLayout mBowlingHolder;

    // This stores how many innings have been played
    private int inningsNumber;

    // UI Components
    private SwipeRefreshLayout mSwipeRefreshLayout;
    /**
     * Ad containers; their GONE state decides whether an ad is requested.
     */
    private LinearLayout adPlaceholderBelowSummaryCard;
    private LinearLayout adPlaceholderBelowPlayingXI;

    /**
     * URL of this page, required for correctly loading ads
     */
    private String mUrl;


    /**
     * For initialising LayoutInflater
     */
    private LayoutInflater mInflater;

    /**
     * Root view for the fragment
     * This stores a reference to the root view, so when we get Summary model from the activity we update the UI
     */
    private View mRootView;

    /**
     * The framework recreates fragments through a public no-argument constructor, so data must go
     * through newInstance arguments.
     */
    public MatchCentreSummaryFragment() {
        // Empty mandatory constructor
    }

    /**
     * Used to create instances of this fragment
     *
     * @param model details about the current match, shown in multiple fragments
     * @return A new instance of fragment MatchCentreSummaryFragment.
     */
    public static MatchCentreSummaryFragment newInstance(MatchDetailsBean model) {
        MatchCentreSummaryFragment fragment = new MatchCentreSummaryFragment();
        Bundle args = new Bundle();
        // The model travels as a Parcelable in the arguments Bundle, so it is available again when
        // the framework recreates the fragment.
        args.putParcelable(MATCH_DATA, model);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fetch arguments passed to this fragment
     *
     * @param savedInstanceState saved state
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments the model stays null. onCreateView then skips the first update and the
        // cards keep their layout defaults.
        if (getArguments() != null) model = getArguments().getParcelable(MATCH_DATA);
        else model = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        mInflater = inflater;
        View rootView = inflater.inflate(R.layout.fragment_match_centre_summary, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_summary);

        // Set entire root view data accessible
        mRootView = rootView;

        // mListener is assigned in onAttach, which runs before onCreateView. The "/summary" suffix
        // makes this tab's URL for ad requests.
        mUrl = mListener.getMatchCentreUrl() + "/summary";
        // mRootView must be stored before this call, since updateSummaryData looks up every view
        // from it.
        if (model != null) {
            updateSummaryData(model);
        }

        adPlaceholderBelowSummaryCard = (LinearLayout) rootView.findViewById(R.id.adPlaceholderBelowSummaryCard);
        adPlaceholderBelowPlayingXI = (LinearLayout) rootView.findViewById(R.id.adPlaceholderBelowPlayingXI);

        // Colours cycle on the refresh spinner in this order.
        mSwipeRefreshLayout.setColorSchemeResources(R.color.list_2_darker,
                R.color.list_2,
                R.color.list_1,
                R.color.list_6,
                R.color.transparent_bg_4);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner is stopped here and no refresh is requested from the
                // host. getContext() is null once detached, so the toast is skipped then.
                if (NetworkUtils.isNetworkStatusAvialable()) {
                    mListener.onRefreshInteractionFragment();
                } else {
                    if (getContext() != null) {
                        stopRefreshing();
                        Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Updates the view given a match detail model
     * This is used to update the view once the fragment is attached to the root view
     *
     * @param newModel new set of data
     */
    public void updateSummaryData(MatchDetailsBean newModel) {
        // Reads mRootView, so this must only be called after onCreateView has stored the root
        // view.
        stopRefreshing();

        // Update current model
        this.model = newModel;

        // CardViews that get toggled off and on as necessary
        View rootView = mRootView;
        RelativeLayout scoreSummaryCardView = (RelativeLayout) rootView.findViewById(R.id.card_view_score_summary);
        RelativeLayout individualScoresCardView = (RelativeLayout) rootView.findViewById(R.id.card_view_individual_scores);
        RelativeLayout runRatesCardView = (RelativeLayout) rootView.findViewById(R.id.card_view_run_rates);
        RelativeLayout matchFactsCardView = (RelativeLayout) rootView.findViewById(R.id.card_view_match_facts);
        RelativeLayout playingXICardView = (RelativeLayout) rootView.findViewById(R.id.card_view_teams);

        // Initialise all textViews
        TextView scoreSummaryTextView = (TextView) rootView.findViewById(R.id.score_summary);
        TextView teamOneNameTextView = (TextView) rootView.findViewById(R.id.team_one_name);
        TextView teamTwoNameTextView = (TextView) rootView.findViewById(R.id.team_two_name);
        TextView teamOneScoreTextView = (TextView) rootView.findViewById(R.id.team_one_score);
        TextView teamTwoScoreTextView = (TextView) rootView.findViewById(R.id.team_two_score);

        // Current Run rate
        TextView currentRRKeyTextView = (TextView) rootView.findViewById(R.id.current_run_rate_key);
        TextView currentRRValueTextView = (TextView) rootView.findViewById(R.id.current_run_rate_value);

        // Required run rate
        TextView requiredRRKeyTextView = (TextView) rootView.findViewById(R.id.required_run_rate_key);
        TextView requiredRRValueTextView = (TextView) rootView.findViewById(R.id.required_run_rate_value);

        // Last wicket taken
        TextView lastWicketKeyTextView = (TextView) rootView.findViewById(R.id.last_wicket_key);
        TextView lastWicketValueTextView = (TextView) rootView.findViewById(R.id.last_wicket_value);

        // Recent overs
        TextView recentOversKeyTextView = (TextView) rootView.findViewById(R.id.recent_overs_key);
        TextView recentOversValueTextView = (TextView) rootView.findViewById(R.id.recent_overs_value);

        // Batting and bowling exists on one card, so they're not kept in one-to-one mapping
        // Partnership score only exists for the current 2 batsmen, so there's a 'mapping'
        mBattingHolder = (LinearLayout) rootView.findViewById(R.id.batting_holder);
        mBowlingHolder = (LinearLayout) rootView.findViewById(R.id.bowling_holder);
        TextView partnershipRunsTextView = (TextView) rootView.findViewById(R.id.partnership_score);
        TextView momKeyTextView = (TextView) rootView.findViewById(R.id.mom_key);
        TextView momValueTextView = (TextView) rootView.findViewById(R.id.mom_value);
        TextView tossKeyTextView = (TextView) rootView.findViewById(R.id.toss_key);
        TextView tossValueTextView = (TextView) rootView.findViewById(R.id.toss_value);
        TextView matchTextView = (TextView) rootView.findViewById(R.id.match_value);
        TextView seriesTextView = (TextView) rootView.findViewById(R.id.series_value);
        TextView dateValueTextView = (TextView) rootView.findViewById(R.id.date_value);
        TextView venueValueTextView = (TextView) rootView.findViewById(R.id.venue_value);
        TextView matchFormatTextView = (TextView) rootView.findViewById(R.id.match_type_value);
        TextView playingXITeamOneName = (TextView) rootView.findViewById(R.id.playing_xi_team_one_name);
        TextView playingXITeamOnePlayers = (TextView) rootView.findViewById(R.id.playing_xi_team_one_players);
        TextView playingXITeamTwoName = (TextView) rootView.findViewById(R.id.playing_xi_team_two_name);
        TextView playingXITeamTwoPlayers = (TextView) rootView.findViewById(R.id.playing_xi_team_two_players);

        // Ensure model has been fetched
        if (model != null) {

            // Fetch current stats
            MatchDetailsBean.Summary summary = model.getSummary();
            MatchDetailsBean.Details details = model.getDetails();
            MatchDetailsBean.Stats stats = model.getStats();
            // Without stats there is no current innings, whatever an earlier update held.
            inningsNumber = stats != null ? stats.getNumberOfInnings() : 0;

            // Store match status so we know what to display, otherwise set it to empty
            String matchStatus = "";

            // Match summary available, display match facts
            if (summary != null && summary.getFormat() != null) {
                matchStatus = summary.getStatus();
                matchFactsCardView.setVisibility(View.VISIBLE);

                String matchFormat = summary.getFormat();

                // Set general details about the match here
                matchTextView.setText(summary.getRelatedName());
                seriesTextView.setText(summary.getSeason());
                venueValueTextView.setText(summary.getVenue());
                String format;
                // Switching on a String throws NullPointerException for null. The enclosing check
                // guarantees a non-null format here.
                switch (matchFormat) {
                    case MatchCentreActivity.MATCH_FORMAT_T20:
                        format = KeedaApp.getStringResources(R.string.match_format_t20);
                        break;
                    case MatchCentreActivity.MATCH_FORMAT_ODI:
                        format = KeedaApp.getStringResources(R.string.match_format_one_day);
                        break;
                    case MatchCentreActivity.MATCH_FORMAT_TEST:
                        format = KeedaApp.getStringResources(R.string.match_format_test);
                        break;
                    default:
                        format = "-";
                        Log.i(TAG, "Unknown match format");
                        break;
                }
                matchFormatTextView.setText(format);
                String date = KeedaApp.getTimestamp(summary.getTimestamp(), true);
                dateValueTextView.setText(date);
                scoreSummaryTextView.setText(MatchCentreHelper.getScoreSummaryUpdate(model));

                // Toss row is hidden when the value is null or empty.
                if (summary.getToss() == null || summary.getToss().equals("")) {
                    tossKeyTextView.setVisibility(View.GONE);
                    tossValueTextView.setVisibility(View.GONE);
                } else {
                    tossValueTextView.setText(summary.getToss());
                    tossKeyTextView.setVisibility(View.VISIBLE);
                    tossValueTextView.setVisibility(View.VISIBLE);
                }

                // Man of the match needs details as well as the summary. A missing or empty value
                // hides both views.
                if (details == null || details.getMom() == null || details.getMom().equals("")) {
                    momKeyTextView.setVisibility(View.GONE);
                    momValueTextView.setVisibility(View.GONE);
                } else {
                    momValueTextView.setText(details.getMom());
                    momKeyTextView.setVisibility(View.VISIBLE);
                    momValueTextView.setVisibility(View.VISIBLE);
                }
            } else {
                // No summary available, hide match facts
                matchFactsCardView.setVisibility(View.GONE);
            }

            // Without a team one name neither the score card nor the playing XI card can be
            // labelled, so both are hidden.
            if (details == null || details.getTeamOneName() == null) {
                scoreSummaryCardView.setVisibility(View.GONE);
                playingXICardView.setVisibility(View.GONE);
            } else {
                String teamOneName = details.getTeamOneName();
                String teamTwoName = details.getTeamTwoName();

                if (!StringUtils.isValidString(teamOneName) || !StringUtils.isValidString(teamTwoName)) {
                    scoreSummaryCardView.setVisibility(View.GONE);
                    playingXICardView.setVisibility(View.GONE);
                } else {
                    scoreSummaryCardView.setVisibility(View.VISIBLE);
                    playingXICardView.setVisibility(View.VISIBLE);
                    teamOneNameTextView.setText(teamOneName);
                    teamTwoNameTextView.setText(teamTwoName);

                    // Set scores of individual teams appropriately
                    teamOneScoreTextView.setText(MatchCentreHelper.getTeamScore(model,
                            details.getTeamOneScoreFirstInn(), details.getTeamOneScoreSecondInn(),
                            details.getTeamOneOversFirstInn(), details.getTeamOneOversSecondInn(),
                            MatchCentreHelper.getTeamChasing(model).get(0),
                            MatchCentreHelper.isTeamBatting(teamOneName, model)));

                    teamTwoScoreTextView.setText(MatchCentreHelper.getTeamScore(model,
                            details.getTeamTwoScoreFirstInn(), details.getTeamTwoScoreSecondInn(),
                            details.getTeamTwoOversFirstInn(), details.getTeamTwoOversSecondInn(),
                            MatchCentreHelper.getTeamChasing(model).get(1),
                            MatchCentreHelper.isTeamBatting(teamTwoName, model)));

                    // Initially set 'A' team for this games as one team, and 'B' team as another team
                    // Now, for various reasons, this configuration might be incorrect
                    // We use the 'home_team' parameter to check which team is home team and correct that over here

                    if (StringUtils.isValidString(details.getHomeTeam())) {
                        // home_team = 2 indicates that the 'b' team are, infact, the homeTeam.
                        // That is then correctly displayed below
                        if (details.getHomeTeam().equals("2")) {
                            // Swaps only the names shown on the playing XI card. The score rows
                            // above were already filled in the original order, and the players
                            // still come from list "a" then "b". With team one "X", team two "Y"
                            // and home_team "2", the header above list "a" reads "Y".
                            teamOneName = details.getTeamTwoName();
                            teamTwoName = details.getTeamOneName();
                        }
                    }
                    playingXITeamOneName.setText(teamOneName);
                    playingXITeamOnePlayers.setText(getPlayingXI("a"));

                    playingXITeamTwoName.setText(teamTwoName);
                    playingXITeamTwoPlayers.setText(getPlayingXI("b"));
                }
            }

            /*
             * Individual scores and run rates are only shown while the match is live
             */
            if (details == null || inningsNumber <= 0 ||
                    !StringUtils.isValidString(matchStatus) || !matchStatus.equals(MatchCentreActivity.MATCH_STATUS_STARTED)) {
                // Match not live, no point keeping individual cards here
                individualScoresCardView.setVisibility(View.GONE);
                runRatesCardView.setVisibility(View.GONE);
            } else {
                // Match facts may have been hidden above for a missing summary. A live match shows
                // the card again.
                matchFactsCardView.setVisibility(View.VISIBLE);
                individualScoresCardView.setVisibility(View.VISIBLE);
                runRatesCardView.setVisibility(View.VISIBLE);

                // Fetch striker, non-striker and bowler names from details model
                String strikerName = details.getStriker();
                String nonStrikerName = details.getNonstriker();
                String bowlerName = details.getBowler();

                List<MatchDetailsBean.BattingOrder> currentBattingOrderList =
                        new ArrayList<>();
                // The current innings sits at index inningsNumber - 1. With two innings played
                // that is index 1. inningsNumber is above 0 only when stats are present; the
                // innings list is not checked here.
                List<MatchDetailsBean.BattingOrder> battingOrderList =
                        model.getStats().getInnings().get(inningsNumber - 1).getBattingOrder();

                // Populate a temporary array with striker and non-striker's objects
                // This contains information about their current scores
                for (MatchDetailsBean.BattingOrder battingOrder : battingOrderList) {
                    // Players are matched on trimmed full names, so rows keep batting order rather
                    // than striker-first. If striker and non-striker carry the same name, the same
                    // entry is added twice. A star from an earlier update of this same model is
                    // left out of the match and not added twice.
                    String fullName = battingOrder.getFullname().replace("*", "").trim();
                    if (strikerName != null && fullName.equals(strikerName.trim())) {
                        // Place * beside striker's name, in both fields
                        battingOrder.setFullname(fullName + "*");
                        battingOrder.setName(fullName + "*");
                        currentBattingOrderList.add(battingOrder);
                    }

                    if (nonStrikerName != null && battingOrder.getFullname().trim().equals(nonStrikerName.trim())) {
                        currentBattingOrderList.add(battingOrder);
                    }
                }

                // Populate batting score card
                mBattingHolder.removeAllViews();
                populateBattingScoreCard(currentBattingOrderList, mInflater);

                // Display partnership info
                if (details.getPartnershipRuns() == null || details.getPartnershipRuns().equals("") ||
                        details.getPartnershipBalls() == null || details.getPartnershipBalls().equals("")) {
                    partnershipRunsTextView.setText("");
                } else {
                    // Shown as runs with balls in brackets, e.g. "45(30)". It is blanked if either
                    // value is null or empty.
                    partnershipRunsTextView.setText(details.getPartnershipRuns() + "(" + details.getPartnershipBalls() + ")");
                }

                List<MatchDetailsBean.BowlingOrder> currentBowlingOrderList = new ArrayList<>();
                List<MatchDetailsBean.BowlingOrder> bowlingOrderList =
                        model.getStats().getInnings().get(inningsNumber - 1).getBowlingOrder();

                // Populate a temporary array with current bowler's object
                // This contains information about his current scores
                for (MatchDetailsBean.BowlingOrder bowlingOrder : bowlingOrderList) {
                    if (bowlerName != null && bowlingOrder.getFullname().trim().equals(bowlerName.trim())) {
                        currentBowlingOrderList.add(bowlingOrder);
                    }
                }

                // Populate bowling score card
                mBowlingHolder.removeAllViews();
                populateBowlingScoreCard(currentBowlingOrderList, mInflater);

                // Sometimes we get no batsmen + no bowlers
                // Then hide the entire card, for completion's sake
                if (currentBattingOrderList.size() <= 0 && currentBowlingOrderList.size() <= 0)
                    individualScoresCardView.setVisibility(View.GONE);
                else individualScoresCardView.setVisibility(View.VISIBLE);

                if (currentBattingOrderList.size() <= 0) mBattingHolder.setVisibility(View.GONE);
                else mBattingHolder.setVisibility(View.VISIBLE);
                if (currentBowlingOrderList.size() <= 0) mBowlingHolder.setVisibility(View.GONE);
                else mBowlingHolder.setVisibility(View.VISIBLE);

                // Fetch last wicket info
                String lastWicketStr = null;
                // Returns "" when nobody is out. That hides the row just like a null from missing
                // stats.
                if (stats != null)
                    lastWicketStr = getLastWicket(stats.getInnings().get(inningsNumber - 1).getBattingOrder());

                // If empty, don't display it
                if (lastWicketStr == null || lastWicketStr.equals("")) {
                    lastWicketKeyTextView.setVisibility(View.GONE);
                    lastWicketValueTextView.setVisibility(View.GONE);
                } else {
                    lastWicketValueTextView.setText(lastWicketStr);
                    lastWicketKeyTextView.setVisibility(View.VISIBLE);
                    lastWicketValueTextView.setVisibility(View.VISIBLE);
                }

                // Current run rate is only shown when the current innings entry exists.
                // getInningsStats() itself is not checked.
                if (stats != null && stats.getInnings() != null && stats.getInnings().get(inningsNumber - 1) != null) {
                    // Fetch current run rate
                    String currentRunRate = stats.getInnings().get(inningsNumber - 1).getInningsStats().getRunRate();
                    // If empty, don't display it
                    if (currentRunRate == null || currentRunRate.equals("")) {
                        currentRRKeyTextView.setVisibility(View.GONE);
                        currentRRValueTextView.setVisibility(View.GONE);
                    } else {
                        currentRRValueTextView.setText(currentRunRate);
                        currentRRKeyTextView.setVisibility(View.VISIBLE);
                        currentRRValueTextView.setVisibility(View.VISIBLE);
                    }
                }


                // Fetch required run rate
                float requiredRR = details.getRequiredRunRate();
                // If empty, don't display it
                if (requiredRR == 0) {
                    requiredRRKeyTextView.setVisibility(View.GONE);
                    requiredRRValueTextView.setVisibility(View.GONE);
                } else {
                    requiredRRValueTextView.setText(String.valueOf(requiredRR));
                    requiredRRKeyTextView.setVisibility(View.VISIBLE);
                    requiredRRValueTextView.setVisibility(View.VISIBLE);
                }


                // Recent overs, joined in reverse order
                String[] recentOversArray = details.getRecentOvers();

                // If recent overs array DNE
                if (recentOversArray == null || recentOversArray.length == 0) {
                    // Hide it
                    recentOversKeyTextView.setVisibility(View.GONE);
                    recentOversValueTextView.setVisibility(View.GONE);
                } else {
                    String recentOverStr = "";
                    for (String thisOvers : recentOversArray) {
                        // Prepends each over, so the newest array entry comes first. ["o1", "o2",
                        // "o3"] builds "o3  |  o2  |  o1  |  ", and the trailing 5-character
                        // separator is then cut.
                        recentOverStr = thisOvers + "  |  " + recentOverStr;
                    }

                    // Remove last pipe separator
                    if (recentOverStr.endsWith("  |  "))
                        recentOverStr = recentOverStr.substring(0, recentOverStr.length() - 5);

                    recentOversValueTextView.setText(recentOverStr);
                    recentOversKeyTextView.setVisibility(View.VISIBLE);
                    recentOversValueTextView.setVisibility(View.VISIBLE);
                }
            }
        }

        /*
         * If none of the five cards exist, set appropriate error message
         */
        if (scoreSummaryCardView.getVisibility() == View.GONE &&
                individualScoresCardView.getVisibility() == View.GONE &&
                runRatesCardView.getVisibility() == View.GONE &&
                matchFactsCardView.getVisibility() == View.GONE &&
                playingXICardView.getVisibility() == View.GONE) {
            scoreSummaryTextView.setText(KeedaApp.getStringResources(R.string.empty_match_data));
        }
    }

    /**
     * Used to bind the bowling card table with details from the model
     *
     * @param bowlingOrderList fetched bowling order list; consisting of appropriate details from the model
     * @param inflater         layout inflater used in this context
     */
    private void populateBowlingScoreCard(List<MatchDetailsBean.BowlingOrder> bowlingOrderList, LayoutInflater inflater) {

        // Inflated with a null parent, so the header is a standalone view added as the first child
        // of mBowlingHolder.
        View vHeaderBowling = inflater.inflate(R.layout.item_innings_bowling_row_view, null);

        // Fetch all views to populate with data
        vHeaderBowling.setBackgroundColor(KeedaApp.getColorRes(R.color.darker_gray));

        TextView nameBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.name_text);
        TextView oversBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.overs_text);
        TextView maidenOversBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.maiden_overs_text);
        TextView runsBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.runs_text);
        TextView wicketsBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.wickets_text);
        TextView economyBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.economy_text);

        // Set text colour of all views
        nameBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        oversBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        maidenOversBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        runsBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        wicketsBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        economyBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));

        // Column titles
        nameBowlingTextHeader.setText(KeedaApp.getStringResources(R.string.hindi_bowler));
        nameBowlingTextHeader.setTypeface(null, Typeface.BOLD);
        oversBowlingTextHeader.setText("O");
        oversBowlingTextHeader.setTypeface(null, Typeface.BOLD);
        maidenOversBowlingTextHeader.setText("M");
        maidenOversBowlingTextHeader.setTypeface(null, Typeface.BOLD);
        runsBowlingTextHeader.setText("R");
        runsBowlingTextHeader.setTypeface(null, Typeface.BOLD);
        wicketsBowlingTextHeader.setText("W");
        wicketsBowlingTextHeader.setTypeface(null, Typeface.BOLD);
        economyBowlingTextHeader.setText("E");
        economyBowlingTextHeader.setTypeface(null, Typeface.BOLD);

        mBowlingHolder.addView(vHeaderBowling);

        // Iterate over each bowling order entry by entry
        int i = 0;
        for (MatchDetailsBean.BowlingOrder bowlingOrderItem : bowlingOrderList) {
            // Inflate custom bowling layout into row
            View bowlingView = inflater.inflate(R.layout.item_innings_bowling_row_view, null);


            // Initialise all views
            TextView nameBowlingText = (TextView) bowlingView.findViewById(R.id.name_text);
            TextView oversBowlingText = (TextView) bowlingView.findViewById(R.id.overs_text);
            TextView maidenOversBowlingText = (TextView) bowlingView.findViewById(R.id.maiden_overs_text);
            TextView runsBowlingText = (TextView) bowlingView.findViewById(R.id.runs_text);
            TextView wicketsBowlingText = (TextView) bowlingView.findViewById(R.id.wickets_text);
            TextView economyBowlingText = (TextView) bowlingView.findViewById(R.id.economy_text);

            // Fetch bowling item from bowlingOrder
            MatchDetailsBean.Bowling bowlingItem = bowlingOrderItem.getBowling();

            // Set name of current bowler
            nameBowlingText.setText(bowlingOrderItem.getFullname());

            // Displays O, M, R, W, E stats if possible, otherwise 0s and 0.0s (Economy, at times, show 0.0)
            oversBowlingText.setText(bowlingItem != null ? String.valueOf(bowlingItem.getOvers()) : "0");
            maidenOversBowlingText.setText(bowlingItem != null ? String.valueOf(bowlingItem.getMaidenOvers()) : "0");
            runsBowlingText.setText(bowlingItem != null ? String.valueOf(bowlingItem.getRuns()) : "0");
            wicketsBowlingText.setText(bowlingItem != null ? String.valueOf(bowlingItem.getWickets()) : "0");
            // Economy defaults to "0.0" to match the decimal format of real values.
            economyBowlingText.setText(bowlingItem != null ? String.valueOf(bowlingItem.getEconomy()) : "0.0");

            // Paint rows in alternate colours
            if (i % 2 != 0)
                bowlingView.setBackgroundColor(KeedaApp.getColorRes(R.color.lighter_grey));

            mBowlingHolder.addView(bowlingView);

            i++;
        }
    }

    /**
     * Helper method for populating the batting scorecard view
     *
     * @param battingOrderList fetched batting order list; consisting of appropriate details from the model
     * @param inflater         layout inflater used in this context
     */
    private void populateBattingScoreCard(List<MatchDetailsBean.BattingOrder> battingOrderList, LayoutInflater inflater) {
        LinearLayout hiddenLinearLayout;
        // Header row reuses the batting row layout with a dark background and white bold titles.
        View vHeaderBatting = inflater.inflate(R.layout.item_innings_batting_row_view, null);
        vHeaderBatting.setBackgroundColor(KeedaApp.getColorRes(R.color.darker_gray));
        TextView nameBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.name_text);
        TextView eventBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.event_text);
        TextView runsBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.runs_text);
        TextView ballsBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.balls_text);
        TextView foursBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.fours_text);
        TextView sixesBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.sixes_text);
        TextView srBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.sr_text);
        hiddenLinearLayout = (LinearLayout) vHeaderBatting.findViewById(R.id.hiddenLayout);

        nameBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        eventBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        runsBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        ballsBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        foursBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        sixesBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        srBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));

        // Column titles
        nameBattingTextHeader.setText(KeedaApp.getStringResources(R.string.hindi_batsman));
        nameBattingTextHeader.setTypeface(null, Typeface.BOLD);
        runsBattingTextHeader.setText("R");
        runsBattingTextHeader.setTypeface(null, Typeface.BOLD);
        ballsBattingTextHeader.setText("B");
        ballsBattingTextHeader.setTypeface(null, Typeface.BOLD);
        foursBattingTextHeader.setText("4s");
        foursBattingTextHeader.setTypeface(null, Typeface.BOLD);
        sixesBattingTextHeader.setText("6s");
        sixesBattingTextHeader.setTypeface(null, Typeface.BOLD);
        srBattingTextHeader.setText("SR");
        srBattingTextHeader.setTypeface(null, Typeface.BOLD);

        // The header never shows the extra layout. Each data row hides it too.
        hiddenLinearLayout.setVisibility(View.GONE);

        mBattingHolder.addView(vHeaderBatting);

        // Iterate over each batting order entry by entry
        for (MatchDetailsBean.BattingOrder battingOrderItem : battingOrderList) {
            // Inflate custom batting layout into row
            View battingView = inflater.inflate(R.layout.item_innings_batting_row_view, null);

            LinearLayout layout = (LinearLayout) battingView.findViewById(R.id.layout);

            // Initialise all batting views
            TextView nameBattingText = (TextView) battingView.findViewById(R.id.name_text);
            TextView runsBattingText = (TextView) battingView.findViewById(R.id.runs_text);
            TextView ballsBattingText = (TextView) battingView.findViewById(R.id.balls_text);
            TextView foursBattingText = (TextView) battingView.findViewById(R.id.fours_text);
            TextView sixesBattingText = (TextView) battingView.findViewById(R.id.sixes_text);
            TextView srBattingText = (TextView) battingView.findViewById(R.id.sr_text);
            hiddenLinearLayout = (LinearLayout) battingView.findViewById(R.id.hiddenLayout);

            MatchDetailsBean.Batting battingItem = battingOrderItem.getBatting();

            // Set batsman's name
            nameBattingText.setText(battingOrderItem.getFullname());

            // Either display batsman's scores or 0, 0.0 according to what's possible
            runsBattingText.setText(battingItem != null ? String.valueOf(battingItem.getRuns()) : "0");
            ballsBattingText.setText(battingItem != null ? String.valueOf(battingItem.getBalls()) : "0");
            foursBattingText.setText(battingItem != null ? String.valueOf(battingItem.getFours()) : "0");
            sixesBattingText.setText(battingItem != null ? String.valueOf(battingItem.getSixes()) : "0");
            // Strike rate defaults to "0.0", the other columns to "0", when batting data is
            // missing.
            srBattingText.setText(battingItem != null ? String.valueOf(battingItem.getStrikeRate()) : "0.0");
            hiddenLinearLayout.setVisibility(View.GONE);
            mBattingHolder.addView(battingView);
        }
    }

    /**
     * Helper method to extract last wicket info from batting order
     *
     * @param battingOrderList BattingOrder object array
     * @return last wicket given the object
     */
    private String getLastWicket(List<MatchDetailsBean.BattingOrder> battingOrderList) {
        // Returns "" rather than null when no dismissed batsman with dismissal data is found.
        String lastWicketStr = "";
        HashMap<Integer, String> wicketInfoWithIndexMap = new HashMap<>();

        // Iterate over batsmen and generate wicket info
        for (MatchDetailsBean.BattingOrder battingOrderItem : battingOrderList) {
            MatchDetailsBean.Batting battingItem = battingOrderItem.getBatting();
            // Only batsmen marked dismissed with a non-null dismissal are considered.
            if (battingItem != null) {
                MatchDetailsBean.Dismissal dismissal = battingItem.getDismissedAt();
                if (battingItem.isDismissed() && dismissal != null) {
                    String outBatsmanName = battingOrderItem.getFullname().trim();
                    // Fetch the name, ignoring first name, and using last name
                    outBatsmanName = outBatsmanName.substring(outBatsmanName.indexOf(" ") + 1) + " ";
                    String wicketInfoItem = outBatsmanName + battingItem.getRuns() + " (" + battingItem.getBalls() + ")";
                    // Keyed by wicket index, so a later batsman with the same index overwrites an
                    // earlier one. The highest key is read back as the most recent wicket.
                    wicketInfoWithIndexMap.put(dismissal.getWicketIndex(), wicketInfoItem);
                }
            }
        }

        // Return last wicket, if available
        // Also guarantees not using Collections when unsure about map size
        if (!wicketInfoWithIndexMap.isEmpty()) {
            // Retrieve last wicket, and return it
            final int maxVal = Collections.max(wicketInfoWithIndexMap.keySet());
            // Collections.max throws NoSuchElementException on an empty collection, so it only
            // runs behind the isEmpty check. With keys 3 and 5 this returns the entry stored under
            // 5.
            lastWicketStr = wicketInfoWithIndexMap.get(maxVal);
        }
        return lastWicketStr;
    }

    /**
     * Helper method to format playing XI as a concatenated string.
     *
     * @param teamOrder 'a' represents team1 and 'b' represents team2.
     * @return String representing a concatenated list of players.
     */
    private String getPlayingXI(String teamOrder) {
        String playingXI = "";

        List<String> playingXIArray = new ArrayList<>();
        // Any teamOrder other than "a" or "b", or a model without summary or playing XI, leaves
        // the empty list. That yields the "not announced" text.
        boolean announced = model.getSummary() != null && model.getSummary().getPlayingXI() != null;
        if (announced && teamOrder.equals("a"))
            playingXIArray = model.getSummary().getPlayingXI().getA();
        else if (announced && teamOrder.equals("b"))
            playingXIArray = model.getSummary().getPlayingXI().getB();

        // Add all players to 'playingXI' string
        for (String playerName : playingXIArray) {
            // Each player gets ", " appended. ["P", "Q"] becomes "P, Q, ", then the last character
            // is dropped to give "P, Q,", then the last comma is dropped to give "P, Q".
            playingXI += playerName + ", ";
        }

        // Remove trailing space
        if (playingXI.length() > 0) playingXI = playingXI.substring(0, playingXI.length() - 1);
        else
            playingXI = KeedaApp.getStringResources(R.string.hindi_team_not_announced_yet);

        // Remove trailing ','
        if (playingXI.endsWith(","))
            playingXI = playingXI.substring(0, playingXI.lastIndexOf(","));

        return playingXI;
    }

    /**
     * Null-checked because the layout only exists after onCreateView.
     */
    public void stopRefreshing() {
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.clearAnimation();
            mSwipeRefreshLayout.destroyDrawingCache();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener. Otherwise attaching fails at once instead
        // of later in onCreateView.
        if (context instanceof OnRefreshFragmentInteractionListener) {
            mListener = (OnRefreshFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRefreshFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ad containers are released together with the view hierarchy.
        KeedaContentHelper.removeViewAndDestroy(adPlaceholderBelowSummaryCard);
        KeedaContentHelper.removeViewAndDestroy(adPlaceholderBelowPlayingXI);
    }

    @Override
    public void fragmentBecameVisible() {
        // An ad is only requested while its placeholder is GONE. A placeholder that is no longer
        // GONE gets no new request. The null check covers calls made before the view is created.
        if (adPlaceholderBelowSummaryCard != null && adPlaceholderBelowSummaryCard.getVisibility() == View.GONE) {
            AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adPlaceholderBelowSummaryCard, KeedaAdManager.AdKeysDFP.SKHC_BELOW_SUMMARY_CARD, mUrl);
        }
        if (adPlaceholderBelowPlayingXI != null && adPlaceholderBelowPlayingXI.getVisibility() == View.GONE) {
            AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adPlaceholderBelowPlayingXI, KeedaAdManager.AdKeysDFP.SKHC_BELOW_CONTENT_SUMMARY_TAB, mUrl);
        }
    }
}
