/*
 * Builds a cricket innings scorecard from a parcelled innings and playing XI: batting rows
 * followed by a totals/extras row and a yet-to-bat row, then bowling rows and fall-of-wickets rows
 * sorted by wicket index, each in its own LinearLayout. newInstance bundles the data, onCreate
 * reads it back, and onCreateView inflates the layout and draws the card once if innings data
 * arrived. The host activity must implement the refresh listener (checked in onAttach) and can
 * push fresh data through updateInningsData, which rebuilds every holder. Pull-to-refresh asks the
 * host to reload when the network is up, and the spinner stops through stopRefreshing. Two ad
 * placeholders get ad requests when the fragment becomes visible and are handed to a cleanup
 * helper in onDestroyView.
 */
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
import android.widget.TextView;
import android.widget.Toast;

import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferences;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.VisibleFragment;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.KeedaContentHelper;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * A Fragment instance is responsible to show the details of the inning
 * Create the correct instance of this Fragment by using newInstance call
 * Use stopRefreshing to stop the refreshing animation
 */
public class InningsFragment extends Fragment implements VisibleFragment {

    // the fragment initialization parameters
    private static final String INNINGS_DATA = "INNINGS_DATA";
    public static final String INNINGS_NUMBER = "INNINGS_NUMBER";
    private static final String PLAYING_XI = "PLAYING_XI";

    // UI Elements
    private int padding ;
    /**
     * Host activity, cast in onAttach. onCreateView and the refresh callback both call it, so it
     * must be set before the view is created.
     */
    private MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener mListener ;
    /**
     * Kept so that updateInningsData, which can be called by the host long after onCreateView
     * returns, can still find the three holders.
     */
    private View mRootView;
    private LinearLayout mBattingHolder;
    private LinearLayout mBowlingHolder;
    private LinearLayout mFOWHolder;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private LinearLayout adPlaceholderBelowScoreCard ;
    private LinearLayout adPlaceholderBelowBattingHolder ;

    /**
     * The match centre URL plus "/scoreboard/" and the innings id; for example, id "2b" gives
     * ".../scoreboard/2b". It is sent with both ad requests in fragmentBecameVisible.
     */
    private String mUrl;

    // the data model elements
    private MatchDetailsBean.Innings mInningsData;
    private MatchDetailsBean.PlayingXI mPlayingXI;
    /**
     * Inflater from onCreateView, reused by every populate method when the host later calls
     * updateInningsData.
     */
    private LayoutInflater mInflater;
    /**
     * Names from the batting side's XI that have not yet appeared in the batting order. It is
     * rebuilt on each update and shrunk by populateBattingScoreCard before populateYetToBat reads
     * it.
     */
    private List<String> mYetToBat ;

    private static final String TAG = InningsFragment.class.getSimpleName();

    /**
     * Use this factory method to create a new instance of
     * InningsFragment using the provided parameters.
     *
     * @param inningsData the innings data
     * @param playingXI the playing XI list
     * @return A new instance of fragment InningsFragment.
     */
    public static InningsFragment newInstance(MatchDetailsBean.Innings inningsData,
                                              int inningsNumber,
                                              MatchDetailsBean.PlayingXI playingXI) {
        InningsFragment fragment = new InningsFragment();
        Bundle args = new Bundle();
        // Innings and playing XI travel as Parcelables in the arguments bundle, so they are
        // restored when the fragment is recreated.
        args.putParcelable(INNINGS_DATA, inningsData);
        args.putInt(INNINGS_NUMBER, inningsNumber);
        args.putParcelable(PLAYING_XI, playingXI);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * called when the instance is created.
     *
     * @param savedInstanceState of the saved bundle
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments, both fields stay null and onCreateView skips drawing the card until
        // updateInningsData is called.
        if (getArguments() != null) {
            mInningsData = getArguments().getParcelable(INNINGS_DATA);
            mPlayingXI = getArguments().getParcelable(PLAYING_XI) ;

        } else {
            mInningsData = null;
            mPlayingXI = null;
        }
        // Resolved once from a dimension resource and applied as top and bottom padding to every
        // batting, bowling and fall-of-wickets data row; header rows keep their layout padding.
        padding = KeedaApp.getIntFromDp(R.dimen.scorecard_row_padding) ;

    }

    /**
     * called when the view is created
     * inflate the view here
     *
     * @param inflater           convert the xml into object
     * @param container          the parent view
     * @param savedInstanceState instance state
     * @return the view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_match_centre_innings, container, false);
        mSwipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_refresh_innings);

        // save references
        mRootView = rootView;
        // Stored because updateInningsData and the populate methods inflate rows with it outside
        // onCreateView.
        mInflater = inflater;


        String inningsId;

        if(mInningsData != null){
            inningsId = mInningsData.getInningsId();
        }else{
            // An empty id still yields a URL that ends in "/scoreboard/".
            inningsId = "";
        }

        // mListener was set in onAttach, which the fragment lifecycle runs before onCreateView.
        mUrl = mListener.getMatchCentreUrl() + "/scoreboard/" + inningsId;

        // Without innings data there is no card to build yet.
        if (mInningsData != null) {
            updateInningsData(mInningsData, mPlayingXI);
        }

        // These are looked up after the initial draw and are used only by fragmentBecameVisible
        // and onDestroyView.
        adPlaceholderBelowScoreCard = (LinearLayout) rootView.findViewById(R.id.adPlaceholderBelowScoreCard);
        adPlaceholderBelowBattingHolder = (LinearLayout) rootView.findViewById(R.id.adPlaceholderBelowBattingHolder);

        mSwipeRefreshLayout.setColorSchemeResources(
                R.color.list_2_darker, R.color.list_2, R.color.list_1, R.color.list_6,
                R.color.transparent_bg_4);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When online, the host is asked to reload, and the spinner keeps turning until
                // stopRefreshing runs, for example at the start of updateInningsData.
                if(NetworkUtils.isNetworkStatusAvialable()){
                    mListener.onRefreshInteractionFragment();
                }else{
                    // When offline, the spinner stops at once and a toast explains why, but only
                    // while the fragment still has a context to build the toast from.
                    if (getContext() != null){
                        stopRefreshing();
                        Toast.makeText(getContext(), KeedaApp.getStringResources(R.string.no_internet_available), Toast.LENGTH_SHORT).show();
                    }
                }

            }
        });

        return rootView;
    }

    /**
     * Must only run after onCreateView, because it reads mRootView and mInflater set there. The
     * innings data must be non-null; a null playing XI leaves nobody yet to bat. Each call rebuilds
     * all three holders from the given data.
     */
    public void updateInningsData(MatchDetailsBean.Innings inningsData,
                                    MatchDetailsBean.PlayingXI playingXI){

        // Stopping first means a pull-to-refresh spinner ends on every update, even when the new
        // data matches the old.
        stopRefreshing();

        // get the views from the root
        LinearLayout battingHolder = (LinearLayout) mRootView.findViewById(R.id.batting_holder);
        LinearLayout bowlingHolder = (LinearLayout) mRootView.findViewById(R.id.bowling_holder);
        LinearLayout fallOfWicketsHolder = (LinearLayout) mRootView.findViewById(R.id.fall_of_wkts_holder);

        // update the batting and bowling elements
        mBattingHolder = battingHolder;
        mBowlingHolder = bowlingHolder;
        mFOWHolder = fallOfWicketsHolder;
        // Stored in the fields because populateTotalAndExtras and populateYetToBat read
        // mInningsData and mYetToBat rather than taking parameters.
        mInningsData = inningsData ;
        mPlayingXI = playingXI ;


        // get the batting order and bowling order from innings data
        List<MatchDetailsBean.BattingOrder> battingOrderList = mInningsData.getBattingOrder();
        List<MatchDetailsBean.BowlingOrder> bowlingOrderList = mInningsData.getBowlingOrder();


        // pick the playing XI of the batting side from the innings id
        if (mPlayingXI == null) {
            mYetToBat = new ArrayList<>();
        } else if(mInningsData.getInningsId().contains("a")){
            // The XI is copied into a new list, so the removals in populateBattingScoreCard leave
            // the playing XI object unchanged.
            mYetToBat = new ArrayList<>(mPlayingXI.getA());
        }else{
            mYetToBat = new ArrayList<>(mPlayingXI.getB());
        }

        // strip the captain and wicket keeper suffixes from the player names
        for(int iter = 0; iter < mYetToBat.size(); iter ++){
            String nextString = mYetToBat.get(iter) ;

            if (nextString != null && nextString.contains(" (\u0915\u092a\u094d\u0924\u093e\u0928)")){
                nextString = nextString.replace(" (\u0915\u092a\u094d\u0924\u093e\u0928)", "");
                mYetToBat.set(iter, nextString);
            }

            if (nextString != null && nextString.contains(" (\u0935\u093f\u0915\u0947\u091f\u0915\u0940\u092a\u0930)")){
                nextString = nextString.replace(" (\u0935\u093f\u0915\u0947\u091f\u0915\u0940\u092a\u0930)", "");
                mYetToBat.set(iter, nextString);
            }

        }

        // The order matters. Batting rows remove names from mYetToBat, then the totals row and
        // yet-to-bat row are appended to the same holder, so the last row shows only the remaining
        // names. With no batting order, the batting and fall-of-wickets holders keep their
        // previous contents.
        if (battingOrderList != null) {

            populateBattingScoreCard(battingOrderList, mInflater);

            populateTotalAndExtras(mInflater);

            populateYetToBat(mInflater);


        }

        // A null bowling order leaves whatever the bowling holder showed before.
        if (bowlingOrderList != null) {
            populateBowlingScoreCard(bowlingOrderList, mInflater);
        }

    }

    /**
     * Creates a view for each of the bowler in list of bowlers and add it to the bowling layout
     *
     * @param bowlingOrderList    the list of bowlers
     * @param inflater            to used to inflate the view
     */
    private void populateBowlingScoreCard(List<MatchDetailsBean.BowlingOrder> bowlingOrderList,
                                          LayoutInflater inflater) {
        // Header Bowling View
        View vHeaderBowling = inflater.inflate(R.layout.item_innings_bowling_row_view, null);

        // change the background color for header
        vHeaderBowling.setBackgroundColor(KeedaApp.getColorRes(R.color.darker_gray));

        // fill the view with data
        TextView nameBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.name_text);
        // The header reuses the data-row layout, so its columns line up with the bowler rows below
        // it.
        TextView oversBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.overs_text);
        TextView maidenOversBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.maiden_overs_text);
        TextView runsBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.runs_text);
        TextView wicketsBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.wickets_text);
        TextView economyBowlingTextHeader = (TextView) vHeaderBowling.findViewById(R.id.economy_text);

        // change the text color of the header as white
        nameBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        oversBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        maidenOversBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        runsBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        wicketsBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        economyBowlingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));

        // fill the text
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

        // Clearing before adding the header makes each call rebuild the card rather than append a
        // second copy.
        mBowlingHolder.removeAllViews();
        mBowlingHolder.addView(vHeaderBowling);
        int rowCounter = 0;

        for (MatchDetailsBean.BowlingOrder bowlingOrderItem : bowlingOrderList) {

            View bowlingView = inflater.inflate(R.layout.item_innings_bowling_row_view, null);
            bowlingView.setPadding(0, padding, 0, padding);

            TextView nameBowlingText = (TextView) bowlingView.findViewById(R.id.name_text);
            TextView oversBowlingText = (TextView) bowlingView.findViewById(R.id.overs_text);
            TextView maidenOversBowlingText = (TextView) bowlingView.findViewById(R.id.maiden_overs_text);
            TextView runsBowlingText = (TextView) bowlingView.findViewById(R.id.runs_text);
            TextView wicketsBowlingText = (TextView) bowlingView.findViewById(R.id.wickets_text);
            TextView economyBowlingText = (TextView) bowlingView.findViewById(R.id.economy_text);

            // A bowler with no Bowling object still gets a row, showing zeros and an economy of
            // 0.0.
            MatchDetailsBean.Bowling bowlingItem = bowlingOrderItem.getBowling();

            nameBowlingText.setText(bowlingOrderItem.getFullname());

            oversBowlingText.setText((bowlingItem != null) ?
                    String.valueOf(bowlingItem.getOvers()) : "0");

            maidenOversBowlingText.setText((bowlingItem != null) ?
                    String.valueOf(bowlingItem.getMaidenOvers()) : "0");

            runsBowlingText.setText((bowlingItem != null) ?
                    String.valueOf(bowlingItem.getRuns()) : "0");

            wicketsBowlingText.setText((bowlingItem != null) ?
                    String.valueOf(bowlingItem.getWickets()) : "0");

            economyBowlingText.setText((bowlingItem != null) ?
                    String.valueOf(bowlingItem.getEconomy()) : "0.0");

            // rowCounter starts at 0 for the first bowler after the header, so the second, fourth
            // and later rows get the light grey background.
            if(rowCounter % 2 != 0){
                bowlingView.setBackgroundColor(KeedaApp.getColorRes(R.color.lightest_grey));
            }

            mBowlingHolder.addView(bowlingView);
            rowCounter ++;
        }
    }


    /**
     * Creates a view for each of the batsmen in list of batsmen and add it to the batting layout,
     * and fills the fall of wickets layout from the dismissals
     *
     * @param battingOrderList    the list of batsmen
     * @param inflater            to used to inflate the view
     */
    private void populateBattingScoreCard(List<MatchDetailsBean.BattingOrder> battingOrderList,
                                          LayoutInflater inflater) {


        // Header Batting View
        View vHeaderBatting = inflater.inflate(R.layout.item_innings_batting_row_view, null);

        // change the background color for header
        vHeaderBatting.setBackgroundColor(KeedaApp.getColorRes(R.color.darker_gray));

        // fill the view with data
        TextView nameBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.name_text);
        TextView eventBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.event_text);
        TextView runsBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.runs_text);
        TextView ballsBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.balls_text);
        TextView foursBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.fours_text);
        TextView sixesBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.sixes_text);
        TextView srBattingTextHeader = (TextView) vHeaderBatting.findViewById(R.id.sr_text);
        // Only the header hides this part of the layout; data rows leave it as the layout defines
        // it.
        LinearLayout hiddenLayout = (LinearLayout) vHeaderBatting.findViewById(R.id.hiddenLayout) ;

        // change the text color of the header as white
        nameBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        eventBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        runsBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        ballsBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        foursBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        sixesBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));
        srBattingTextHeader.setTextColor(KeedaApp.getColorRes(R.color.white));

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

        hiddenLayout.setVisibility(View.GONE);

        mBattingHolder.removeAllViews();
        mBattingHolder.addView(vHeaderBatting);

        // Fall-of-wickets rows are collected here and added only after sorting, because they are
        // created in batting order but shown in wicket-index order.
        ArrayList<View> fowViews = new ArrayList<>();

        for(MatchDetailsBean.BattingOrder battingOrderItem : battingOrderList){

            View battingView = inflater.inflate(R.layout.item_innings_batting_row_view, null);

            LinearLayout layout = (LinearLayout) battingView.findViewById(R.id.layout);
            // Here the padding goes on the inner layout, not on the row itself as in the bowling
            // card.
            layout.setPadding(0, padding, 0, padding);

            TextView nameBattingText = (TextView) battingView.findViewById(R.id.name_text);
            TextView runsBattingText = (TextView) battingView.findViewById(R.id.runs_text);
            TextView ballsBattingText = (TextView) battingView.findViewById(R.id.balls_text);
            TextView foursBattingText = (TextView) battingView.findViewById(R.id.fours_text);
            TextView sixesBattingText = (TextView) battingView.findViewById(R.id.sixes_text);
            TextView srBattingText = (TextView) battingView.findViewById(R.id.sr_text);
            TextView eventBattingText = (TextView) battingView.findViewById(R.id.event_text);

            MatchDetailsBean.Batting battingItem = battingOrderItem.getBatting();

            // The not-out text is the default and is replaced by the dismissal text only when the
            // batsman is marked dismissed, so a missing Batting object also reads as not out.
            String event = KeedaApp.getStringResources(R.string.hindi_not_out);

            nameBattingText.setText(battingOrderItem.getFullname());
            if(battingItem != null && battingItem.isDismissed()){
                event = battingItem.getOutStr();
            }

            eventBattingText.setText(event);

            runsBattingText.setText((battingItem != null) ?
                    String.valueOf(battingItem.getRuns()) : "0");

            ballsBattingText.setText((battingItem != null) ?
                    String.valueOf(battingItem.getBalls()) : "0");

            foursBattingText.setText((battingItem != null) ?
                    String.valueOf(battingItem.getFours()) : "0");

            sixesBattingText.setText((battingItem != null) ?
                    String.valueOf(battingItem.getSixes()) : "0");

            srBattingText.setText((battingItem != null) ?
                    String.valueOf(battingItem.getStrikeRate()) : "0.0");

            mBattingHolder.addView(battingView);

            // if the batsman has been dismissed add him/her to
            // Fall of Wickets data structure
            if(battingItem != null){

                MatchDetailsBean.Dismissal dismissal = battingItem.getDismissedAt() ;

                // Both the dismissed flag and a dismissal record are required; a dismissed batsman
                // without a record gets no fall-of-wickets row.
                if(battingItem.isDismissed() && (dismissal != null)){

                    View fowRow = inflater.inflate(R.layout.item_innings_fall_of_wkts_row_view, null) ;

                    TextView scoreText = (TextView) fowRow.findViewById(R.id.score_text);
                    TextView nameText = (TextView) fowRow.findViewById(R.id.name_text);
                    TextView overText = (TextView) fowRow.findViewById(R.id.overs_text);

                    // Example: team runs 87 at wicket index 3, in over 14 and ball 2, shows "87/3"
                    // and "14.2".
                    scoreText.setText(String.format("%d/%d", dismissal.getTeamRuns(), dismissal.getWicketIndex()));
                    nameText.setText(battingOrderItem.getFullname());
                    overText.setText(String.format("%d.%d", dismissal.getOver(), dismissal.getBall()));

                    // set the tag of the current object to be compared later
                    fowRow.setTag(dismissal.getWicketIndex());

                    fowViews.add(fowRow);
                }
            }

            // The asterisk is stripped before matching, so "Name*" removes "Name" from mYetToBat,
            // and only the first equal entry goes. A null name or a name not in the list is only
            // logged.
            if(battingOrderItem.getFullname() != null && mYetToBat.contains(battingOrderItem.getFullname().replace("*",""))){
                mYetToBat.remove(battingOrderItem.getFullname().replace("*",""));
            }else {
                Log.e(TAG, battingOrderItem.getFullname() + " Batsman is not present");
            }

        }

        // order the fall of wickets by wicket index
        Collections.sort(fowViews, new Comparator<View>() {
            @Override
            public int compare(View lhs, View rhs) {
                // The tags are the wicket indexes set above, boxed as Integer. For example, 5
                // against 2 gives 3, so wicket 2 sorts first.
                return (int) lhs.getTag() - (int) rhs.getTag();
            }
        });

        int fowChildViewsCount = mFOWHolder.getChildCount() ;

        // Child 0 is kept as the header and every row from the previous build after it is removed;
        // with zero or one child, nothing is removed.
        if(fowChildViewsCount > 1) {
            // keep the header view, delete the rest
            mFOWHolder.removeViews(1, fowChildViewsCount - 1);
        }

        for(int i = 0 ; i < fowViews.size(); i++){
            View fowRow = fowViews.get(i) ;

            fowRow.setPadding(0, padding, 0, padding);

            // As in the bowling card, the grey background starts from the second sorted row.
            if(i % 2 != 0){
                fowRow.setBackgroundColor(KeedaApp.getColorRes(R.color.lightest_grey));
            }

            mFOWHolder.addView(fowRow);
        }

    }

    /**
     * Finds the total score and extras from the inning stats and adds it to the view
     *
     * @param inflater             used to inflate the view
     */
    private void populateTotalAndExtras(LayoutInflater inflater) {

        // Reads mInningsData, so it relies on updateInningsData setting the field first. Without
        // innings stats, no row is added.
        MatchDetailsBean.InningsStats inningsStats = mInningsData.getInningsStats();

        if(inningsStats != null){
            View statsRow = inflater.inflate(R.layout.item_innings_stats_row_view, null);

            TextView extraText = (TextView) statsRow.findViewById(R.id.extra_text);
            TextView totalText = (TextView) statsRow.findViewById(R.id.total_text);

            String extrasStr = "";

            // initialize all the values
            int wide = inningsStats.getWide();
            int noball = inningsStats.getNoball();
            int bye = inningsStats.getBye();
            int legbye = inningsStats.getLegbye();
            int totalExtras = inningsStats.getExtras();
            int totalRuns = inningsStats.getRuns();
            int wickets = inningsStats.getWickets();
            // Overs and run rate arrive as strings and are shown as given.
            String overs = inningsStats.getOvers();
            String runRate = inningsStats.getRunRate();

            // format extra to display string
            if(wide != 0){
                extrasStr = extrasStr + KeedaApp.getStringResources(R.string.hindi_wide) + " " + String.valueOf(wide) + ", ";
            }
            if (noball != 0) {
                extrasStr = extrasStr + KeedaApp.getStringResources(R.string.hindi_no_ball) + " " + String.valueOf(noball) + ", ";
            }
            if (bye != 0) {
                extrasStr = extrasStr + KeedaApp.getStringResources(R.string.hindi_bye) + " " + String.valueOf(bye) + ", ";
            }
            if (legbye != 0) {
                extrasStr = extrasStr + KeedaApp.getStringResources(R.string.hindi_leg_bye) + " " + String.valueOf(legbye);
            }
            // Each non-zero part except leg byes ends in ", ", and this removes the trailing one.
            // Example: wide 3 and no ball 1 with the rest 0 give "<wide> 3, <no ball> 1, ", which
            // becomes "<wide> 3, <no ball> 1".
            if (extrasStr.endsWith(", ")) {
                extrasStr = extrasStr.substring(0, extrasStr.lastIndexOf(","));
            }

            // With no non-zero parts, only the total is shown, such as "0"; otherwise the result
            // reads like "4 (<wide> 3, <no ball> 1)". The total comes from getExtras and is not
            // the sum of the parts.
            if (extrasStr.length() != 0) {
                extrasStr = String.valueOf(totalExtras) + " (" + extrasStr + ")";
            } else {
                extrasStr = String.valueOf(totalExtras);
            }

            // format display 145/7 (20.0 hindi_overs, hindi_run_rate 7.25)

            String totalStr = String.format("%d/%d (%s %s, %s %s)", totalRuns, wickets, overs,
                    KeedaApp.getStringResources(R.string.hindi_overs), KeedaApp.getStringResources(R.string.hindi_run_rate), runRate);

            extraText.setText(extrasStr);
            totalText.setText(totalStr);

            // Appended after the batter rows in the batting holder, so the totals appear directly
            // below them.
            mBattingHolder.addView(statsRow) ;

        }

    }

    /**
     * Shows the players who are yet to bat, or hides the row when there are none
     *
     * @param inflater the inflater to inflate the view
     */

    private void populateYetToBat(LayoutInflater inflater){
        // Shown under the same condition as the totals row, so when both appear it sits right
        // after it.
        MatchDetailsBean.InningsStats inningsStats = mInningsData.getInningsStats();

        if(inningsStats != null){
            View yetToBatRow = inflater.inflate(R.layout.item_innings_yet_to_bat_view, null);

            LinearLayout yetToBatLinearLayout = (LinearLayout) yetToBatRow.findViewById(R.id.yet_to_bat_layout) ;
            TextView yetToBatTextView = (TextView) yetToBatRow.findViewById(R.id.yet_to_bat_text) ;

            String yetToBatStr = "" ;
            for(String nextPlayerToBat : mYetToBat){
                yetToBatStr += nextPlayerToBat + ", ";
            }

            // The names are joined with ", " and the last separator is trimmed; for example, [A,
            // B] becomes "A, B".
            if(yetToBatStr.endsWith(", ")){
                yetToBatStr = yetToBatStr.substring(0, yetToBatStr.lastIndexOf(","));
            }

            if(yetToBatStr.length() != 0){
                yetToBatTextView.setText(yetToBatStr);
            }
            else{
                // When nobody remains, the inner layout is hidden, but the row itself is still
                // added to the holder.
                yetToBatLinearLayout.setVisibility(View.GONE);
            }

            mBattingHolder.addView(yetToBatRow) ;

        }

    }

    /**
     * Does nothing before onCreateView has set the layout. It is called at the start of
     * updateInningsData and by the offline branch of the refresh listener.
     */
    public void stopRefreshing(){
        if(mSwipeRefreshLayout != null){
            mSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.clearAnimation();
            mSwipeRefreshLayout.destroyDrawingCache();
        }
    }

    // **************** FRAGMENT Utils **********************

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws when the host lacks the listener, because onCreateView and the refresh callback
        // call mListener without a null check.
        if (context instanceof MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener) {
            mListener = (MatchCentreSummaryFragment.OnRefreshFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnRefreshFragmentInteractionListener");
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Both ad placeholders are handed to the helper when the view goes away; the fields keep
        // their references until the next onCreateView reassigns them.
        KeedaContentHelper.removeViewAndDestroy(adPlaceholderBelowScoreCard);
        KeedaContentHelper.removeViewAndDestroy(adPlaceholderBelowBattingHolder);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void fragmentBecameVisible() {

        // A placeholder gets an ad request only if it was found in the layout and is currently
        // GONE, so nothing is requested before onCreateView. mUrl is passed along with the ad key.
        if(adPlaceholderBelowScoreCard != null && adPlaceholderBelowScoreCard.getVisibility() == View.GONE) {
            AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adPlaceholderBelowScoreCard, KeedaAdManager.AdKeysDFP.SKHC_BELOW_CONTENT_SCORECARD, mUrl);
        }
        if(adPlaceholderBelowBattingHolder != null && adPlaceholderBelowBattingHolder.getVisibility() == View.GONE) {
            AdNetworkPreferences.INSTANCE.displayAd(getActivity(), adPlaceholderBelowBattingHolder, KeedaAdManager.AdKeysDFP.BELOW_BATTING_CARD, mUrl);
        }

    }
}
