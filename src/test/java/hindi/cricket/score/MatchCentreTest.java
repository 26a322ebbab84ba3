/*
 * Drives the match-centre screen under Robolectric against the test server inherited from
 * ServerTest, checking the summary, commentary and scorecard tabs, sharing and recovery from a
 * failed load. Each test opens the activity for a match id, switches tabs by clicking children of
 * the strip returned by tabs(), and reads text either by view id or, for table rows, by flattening
 * them with rowText(). Loading, paging and the periodic refresh all run through the main looper,
 * so tests idle or advance that looper, or poll with waitUntil and waitWithClock, before
 * asserting. Expected counts and strings depend on the server's fixed data for each match id, and
 * one test adds entries to that data partway through.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import replacement.ReplacementServer;

public class MatchCentreTest extends ServerTest {

    /**
     * Match id of the in-progress second innings used by most tests; its fixed server data gives
     * the scores, ten-entry commentary pages and scorecard asserted below.
     */
    private static final String LIVE = "ind_aus-t20_2";

    /**
     * Returns the first child of the view with the given id. For the tab layouts used here that
     * child is the strip holding one child per tab, so getChildAt(n) picks tab n. It throws
     * ClassCastException if either level is not a ViewGroup.
     */
    private static ViewGroup tabs(View root, int id) {
        return (ViewGroup) ((ViewGroup) root.findViewById(id)).getChildAt(0);
    }

    /**
     * Flattens a table row into its visible text, appending each TextView's text and a '|', and
     * recursing depth-first into nested groups in child order. The same row layout can therefore
     * yield different field counts depending on which columns are shown: a summary batting row
     * gives six fields, a scorecard row seven.
     */
    private static String rowText(ViewGroup row) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) {
            View child = row.getChildAt(i);
            // INVISIBLE children are skipped as well as GONE ones, because the test compares
            // against what a user would read.
            if (child.getVisibility() != View.VISIBLE) continue;
            if (child instanceof ViewGroup) s.append(rowText((ViewGroup) child));
            else if (child instanceof TextView) s.append(((TextView) child).getText()).append('|');
        }
        return s.toString();
    }

    /**
     * Scrolls so the position gets bound, lets the main looper run the layout pass, then returns
     * the bound row. Without the idle, findViewHolderForAdapterPosition can return null for a
     * position that was off-screen, and this would throw NullPointerException.
     */
    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Returns the resource id the event badge's background was created from, so tests can tell
     * boundary styling from wicket styling without comparing pixels.
     */
    private static int eventBackground(View row) {
        return shadowOf(row.findViewById(R.id.event).getBackground()).getCreatedFromResId();
    }

    @Test
    public void summaryShowsTitleScoresCurrentPlayersRatesFactsAndPlayingXIs() throws Exception {
        MatchCentreActivity activity = openMatchCentre(LIVE).get();
        View summary = activity.findViewById(R.id.swipe_refresh_summary);

        assertEquals("भारत  बनाम  ऑस्ट्रेलिया", text(activity.findViewById(R.id.match_centre_toolbar), R.id.pageTitle));
        assertEquals("177/6", text(summary, R.id.team_one_score));
        assertEquals("38/1 (4.2 ओवर, लक्ष्य 178)", text(summary, R.id.team_two_score));
        // Required rate: the target is 178 and 38 have been scored, leaving 140. 4.2 overs is 26
        // balls, leaving 120 - 26 = 94 balls, and 140 / 94 * 6 = 8.936, shown as 8.94.
        assertEquals("ऑस्ट्रेलिया की पारी| ऑस्ट्रेलिया को 94 गेंदों में 140 रन की जरूरत, 9 विकेट शेष हैं। | आवश्यक औसत: 8.94",
                text(summary, R.id.score_summary));

        ViewGroup batting = summary.findViewById(R.id.batting_holder);
        // Child 0 of each holder is the header row, so two batsmen make three children and one
        // bowler makes two.
        assertEquals(3, batting.getChildCount());
        // Strike rate is runs per ball times 100: 23 / 12 * 100 = 191.67. The next row's 10 off 8
        // shows as 125.0, so whole values keep one decimal.
        assertEquals("डेविड स्मिथ*|23|12|2|2|191.67|", rowText((ViewGroup) batting.getChildAt(1)));
        assertEquals("क्रिस टेलर|10|8|1|0|125.0|", rowText((ViewGroup) batting.getChildAt(2)));
        ViewGroup bowling = summary.findViewById(R.id.bowling_holder);
        assertEquals(2, bowling.getChildCount());
        // Economy: 2.2 overs is 14 balls, and 19 / 14 * 6 = 8.14.
        assertEquals("दीपक चौधरी|2.2|0|19|1|8.14|", rowText((ViewGroup) bowling.getChildAt(1)));
        assertEquals("17(10)", text(summary, R.id.partnership_score));

        // Current rate: 38 runs in 26 balls, and 38 / 26 * 6 = 8.769, shown as 8.77.
        assertEquals("8.77", text(summary, R.id.current_run_rate_value));
        assertEquals("8.94", text(summary, R.id.required_run_rate_value));
        assertEquals("जॉनसन 4 (6)", text(summary, R.id.last_wicket_value));
        // Each over's balls are separated by spaces and the overs by "  |  ". The first group
        // holds only the two balls of the over in progress, which are the 1 and the 6 that take
        // the score from 31 to 38.
        assertEquals("1 6  |  4 1 1lb 2 0 1  |  4 0 1 W 0 1  |  1 6 0 1 2 0  |  0 4 1 0 1 0", text(summary, R.id.recent_overs_value));

        assertEquals("दूसरा टी20", text(summary, R.id.match_value));
        assertEquals("भारत बनाम ऑस्ट्रेलिया टी20 श्रृंखला", text(summary, R.id.series_value));
        assertEquals("नगर क्रिकेट मैदान, मुंबई", text(summary, R.id.venue_value));
        assertEquals("टी20", text(summary, R.id.match_type_value));
        assertEquals("ऑस्ट्रेलिया ने टॉस जीतकर पहले गेंदबाज़ी चुनी", text(summary, R.id.toss_value));
        // The mom_value view is hidden for this unfinished match.
        assertEquals(View.GONE, summary.findViewById(R.id.mom_value).getVisibility());

        assertEquals("भारत", text(summary, R.id.playing_xi_team_one_name));
        // Only the ends of each playing list are checked, so reordering the middle players would
        // not fail this test.
        assertTrue(text(summary, R.id.playing_xi_team_one_players).startsWith("रोहन मेहता (कप्तान), अजय कुमार, "));
        assertTrue(text(summary, R.id.playing_xi_team_one_players).endsWith(", नितिन मलिक, हर्ष त्यागी"));
        assertEquals("ऑस्ट्रेलिया", text(summary, R.id.playing_xi_team_two_name));
        assertTrue(text(summary, R.id.playing_xi_team_two_players).endsWith(", जैक व्हाइट, ओली ग्रीन"));

        // The first page is reported as shown, which fills the summary's ad slots.
        assertEquals(View.VISIBLE, summary.findViewById(R.id.adPlaceholderBelowSummaryCard).getVisibility());
        assertEquals(1, ((ViewGroup) summary.findViewById(R.id.adPlaceholderBelowPlayingXI)).getChildCount());
    }

    @Test
    public void commentaryShowsBallsAndOversLoadsOlderPagesMergesNewEntriesAndGoesToTop() throws Exception {
        MatchCentreActivity activity = openMatchCentre(LIVE).get();
        // Tab 1 is commentary; selecting it loads the first page of entries, newest first.
        tabs(activity.getWindow().getDecorView(), R.id.tabs_match_centre).getChildAt(1).performClick();
        final RecyclerView list = activity.findViewById(R.id.list_commentary);
        final View goToTop = activity.findViewById(R.id.go_to_top_commentary);
        assertEquals(10, list.getAdapter().getItemCount());

        View six = row(list, 0);
        assertEquals("4.2", text(six, R.id.over));
        assertEquals("6", text(six, R.id.event));
        assertEquals(R.drawable.circle_boundary, eventBackground(six));
        assertTrue(text(six, R.id.comment).startsWith("दीपक चौधरी से डेविड स्मिथ, छक्का!"));
        // Position 2 is an end-of-over summary, not a ball, and is bound to a layout with score
        // and player lines. Its 31/1 plus the 1 and the 6 above it gives the summary card's 38/1.
        View over = row(list, 2);
        assertEquals("ओवर 4 समाप्त | 9 रन", text(over, R.id.summary_comment));
        assertEquals("ऑस्ट्रेलिया 31/1", text(over, R.id.summary_score));
        assertEquals("क्रिस टेलर 9 (7)", text(over, R.id.summary_striker_name));
        assertEquals("डेविड स्मिथ 17 (11)", text(over, R.id.summary_non_striker_name));
        assertEquals("राजेश गुप्ता 2-0-18-0", text(over, R.id.summary_bowler_name));

        // Scrolling to the end asks for the page after the last entry.
        int olderPages = server.requestCount("/v2/scores/cricket/commentary/" + LIVE + "/b_1_2_end/hindi");
        // A smooth scroll needs animation frames, so the wait uses waitWithClock until both the
        // second page has arrived (10 + 10 = 20 entries) and scrolling has stopped.
        list.smoothScrollToPosition(9);
        waitWithClock(() -> list.getAdapter().getItemCount() == 20 && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        // Exactly one more request for the page after "b_1_2_end", even though scrolling fires
        // many scroll events on the way to the end.
        assertEquals(olderPages + 1, server.requestCount("/v2/scores/cricket/commentary/" + LIVE + "/b_1_2_end/hindi"));
        // The go-to-top button shows once the list has moved away from its first entry.
        assertEquals(View.VISIBLE, goToTop.getVisibility());
        View four = row(list, 8);
        assertEquals("4", text(four, R.id.event));
        assertEquals(R.drawable.circle_boundary, eventBackground(four));
        // Position 12 comes from the second page and carries the wicket badge background.
        View wicket = row(list, 12);
        assertEquals("2.4", text(wicket, R.id.over));
        assertEquals("W", text(wicket, R.id.event));
        assertEquals(R.drawable.circle_wicket, eventBackground(wicket));

        // Two balls bowled since: the 30-second refresh puts them on top, newest first, and says so.
        final int before = list.getAdapter().getItemCount();
        // Both new entries follow the 4.2 ball at the head of the list, so a correct merge puts
        // them above it.
        server.addCommentary(LIVE, "{\"id\": {\"id\": \"b_1_4_3\"}, \"source\": \"custom\", \"type\": \"ball\", \"event\": \"0\", \"comment_text\": \"4.3 दीपक चौधरी से डेविड स्मिथ, कोई रन नहीं।\"}");
        server.addCommentary(LIVE, "{\"id\": {\"id\": \"b_1_4_4\"}, \"source\": \"custom\", \"type\": \"ball\", \"event\": \"4\", \"comment_text\": \"4.4 दीपक चौधरी से डेविड स्मिथ, <b>चौका!</b>\"}");
        // Advancing the main looper's clock by 30 seconds lets the refresh timer fire; the wait
        // then covers the network round trip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The count must grow by exactly 2, which also shows the refresh did not re-add the
        // entries already in the list.
        waitUntil(() -> list.getAdapter().getItemCount() == before + 2);
        assertEquals(activity.getString(R.string.new_commentary_available), ShadowToast.getTextOfLatestToast());

        goToTop.performClick();
        // The wait needs both the first fully visible position at 0 and an idle scroll state,
        // because the button's visibility is checked after scrolling stops.
        waitWithClock(() -> ((LinearLayoutManager) list.getLayoutManager()).findFirstCompletelyVisibleItemPosition() == 0
                && list.getScrollState() == RecyclerView.SCROLL_STATE_IDLE);
        assertEquals(View.GONE, goToTop.getVisibility());
        // Newest first: the two added balls sit above the old head, 4.2.
        assertEquals("4.4", text(row(list, 0), R.id.over));
        assertEquals("4.3", text(row(list, 1), R.id.over));
        assertEquals("4.2", text(row(list, 2), R.id.over));
    }

    @Test
    public void commentaryPageCutShortByLeavingHidesItsSpinner() throws Exception {
        ActivityController<MatchCentreActivity> controller = openMatchCentre(LIVE);
        MatchCentreActivity activity = controller.get();
        tabs(activity.getWindow().getDecorView(), R.id.tabs_match_centre).getChildAt(1).performClick();
        // Idling lets the first commentary page load before the scroll below.
        shadowOf(Looper.getMainLooper()).idle();
        View spinner = activity.findViewById(R.id.progress_bar_commentary);
        // scrolling to the end asks for the older page; the user leaves before it comes
        ((RecyclerView) activity.findViewById(R.id.list_commentary)).scrollBy(0, 100000);
        assertEquals(View.VISIBLE, spinner.getVisibility());
        // Going through pause and resume cuts the page load short; the spinner must still end up
        // GONE, or it would spin forever after the user returns.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void commentaryEntryOfAnUnknownSourceIsAnEmptyRow() throws Exception {
        // A Test match whose fixed commentary has eight entries.
        MatchCentreActivity activity = openMatchCentre("sa_ind-test_2").get();
        tabs(activity.getWindow().getDecorView(), R.id.tabs_match_centre).getChildAt(1).performClick();
        final RecyclerView list = activity.findViewById(R.id.list_commentary);
        waitUntil(() -> list.getAdapter().getItemCount() == 8);
        // An entry whose source is "poll", which no row layout handles.
        server.addCommentary("sa_ind-test_2", "{\"id\": {\"id\": \"poll_1\"}, \"source\": \"poll\", \"type\": \"poll\", \"comment_text\": \"आज का सवाल\"}");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        waitUntil(() -> list.getAdapter().getItemCount() == 9);
        // The unknown entry is bound to a plain View with no content. The entry below it still
        // renders its comment, so one unknown entry does not break the rest of the list.
        assertEquals(View.class, row(list, 0).getClass());
        assertTrue(text(row(list, 1), R.id.comment).length() > 0);
    }

    @Test
    public void scorecardTabHasOneInningsPerTeamOnceStartedAndNoneBefore() throws Exception {
        MatchCentreActivity activity = openMatchCentre(LIVE).get();
        ViewGroup tabs = tabs(activity.getWindow().getDecorView(), R.id.tabs_match_centre);
        // A started match has three tabs, the third being the scorecard.
        assertEquals(3, tabs.getChildCount());
        assertEquals(activity.getString(R.string.tab_title_scorecard), ((TextView) tabs.getChildAt(2)).getText().toString());
        tabs.getChildAt(2).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        ViewGroup innings = tabs(activity.getWindow().getDecorView(), R.id.tabs_widget_cricket_score);
        // One innings tab per team that has batted, labelled with the team name.
        assertEquals(2, innings.getChildCount());
        assertEquals("भारत", ((TextView) innings.getChildAt(0)).getText().toString());
        assertEquals("ऑस्ट्रेलिया", ((TextView) innings.getChildAt(1)).getText().toString());
        ViewPager inningsPager = activity.findViewById(R.id.viewpager_widget_cricket_score);
        View first = ((FragmentPagerAdapter) inningsPager.getAdapter()).getItem(0).getView();

        // Header, eight batsmen, extras and total, yet to bat.
        ViewGroup batting = first.findViewById(R.id.batting_holder);
        // 1 header + 8 batsmen + 1 extras-and-total row + 1 yet-to-bat row = 11.
        assertEquals(11, batting.getChildCount());
        // 45 / 32 * 100 is exactly 140.625 and shows as 140.62, so the format does not round that
        // tie upward. This row also shows the dismissal column that the summary rows lack.
        assertEquals("रोहन मेहता|45|32|4|2|140.62|कै. सैम वॉकर बो. जेम्स कार्टर|", rowText((ViewGroup) batting.getChildAt(1)));
        assertEquals("दीपक चौधरी|9|5|1|0|180.0|नाबाद|", rowText((ViewGroup) batting.getChildAt(7)));
        // Extras 4 + 1 + 3 = 8; the run rate is 177 / 20.0 overs = 8.85.
        assertEquals("8 (वाइड 4, नो बॉल 1, लेग बाई 3)|177/6 (20.0 ओवर, रन रेट 8.85)|", rowText((ViewGroup) batting.getChildAt(9)));
        assertEquals("राजेश गुप्ता, नितिन मलिक, हर्ष त्यागी|", rowText((ViewGroup) batting.getChildAt(10)));
        ViewGroup bowling = first.findViewById(R.id.bowling_holder);
        assertEquals(6, bowling.getChildCount());
        // Economy 38 / 4.0 overs = 9.5.
        assertEquals("जेम्स कार्टर|4.0|0|38|2|9.5|", rowText((ViewGroup) bowling.getChildAt(1)));
        // Fall of wickets in wicket order, after the header.
        ViewGroup fow = first.findViewById(R.id.fall_of_wkts_holder);
        // Header plus six wickets, matching 177/6.
        assertEquals(7, fow.getChildCount());
        assertEquals("20/1|अजय कुमार|2.4|", rowText((ViewGroup) fow.getChildAt(1)));
        assertEquals("78/2|रोहन मेहता|9.3|", rowText((ViewGroup) fow.getChildAt(2)));
        assertEquals("165/6|मनीष जोशी|19.1|", rowText((ViewGroup) fow.getChildAt(6)));
        // Showing the scorecard fills the innings page's ad slot.
        assertEquals(View.VISIBLE, first.findViewById(R.id.adPlaceholderBelowScoreCard).getVisibility());

        MatchCentreActivity notStarted = openMatchCentre("mum_che-t20_14").get();
        // A match that has not started gets no scorecard tab, leaving only two.
        assertEquals(2, tabs(notStarted.getWindow().getDecorView(), R.id.tabs_match_centre).getChildCount());
    }

    @Test
    public void shareSendsTheScoreText() throws Exception {
        MatchCentreActivity activity = openMatchCentre(LIVE).get();
        activity.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text is team one's line, team two's line and the score summary, each
        // separated by a newline, followed by the app link string.
        assertEquals("भारत: 177/6\nऑस्ट्रेलिया: 38/1 (4.2 ओवर, लक्ष्य 178)\n"
                + "ऑस्ट्रेलिया की पारी| ऑस्ट्रेलिया को 94 गेंदों में 140 रन की जरूरत, 9 विकेट शेष हैं। | आवश्यक औसत: 8.94"
                + "\n -via " + activity.getString(R.string.app_link), share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void serverDownShowsErrorAndReloadRecovers() throws Exception {
        // Stopping the server first makes the activity's initial load fail.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchCentreActivity.class).putExtra("match_id", LIVE);
        final MatchCentreActivity activity = Robolectric.buildActivity(MatchCentreActivity.class, intent).setup().get();
        final View reload = activity.findViewById(R.id.loading_reload_button);
        // The reload button appears only once the failure has been handled.
        waitUntil(() -> reload.getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.something_went_wrong), text(activity.getWindow().getDecorView(), R.id.loading_error_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());

        // The inherited server field is reassigned, so the rest of the test uses the running
        // instance.
        server = ReplacementServer.start(0);
        reload.performClick();
        // Reload hides the loading layout only after a successful load, and the title shows the
        // match loaded properly.
        waitUntil(() -> activity.findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("भारत  बनाम  ऑस्ट्रेलिया", text(activity.getWindow().getDecorView(), R.id.pageTitle));
    }
}
