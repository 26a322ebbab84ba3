/*
 * Drives MainActivity's match schedule against the test server. It shows a card per match for the
 * shown day; next and previous buttons move a day and fetch the adjacent month's by_month file
 * once the day leaves the loaded months. live_matches entries replace today's cached ones, and a
 * month is served from table_cache for 24 hours. There is also an error screen with reload, and
 * pull to refresh. open() tears down the previous activity and builds a new one; settle() waits
 * until OkHttp has no calls left and the main looper is idle. Tests edit or backdate cached rows
 * through DbSingleton, and expected dates and paths come from today's calendar via day() and
 * monthPath().
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Dispatcher;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;
import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import replacement.ReplacementServer;

public class ScheduleJobsTest extends ServerTest {
    private static final String LIVE = "/v2/events/cricket/hindi/live_matches";
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600000L;

    /**
     * Kept so the next open() can take the previous activity through pause, stop and destroy
     * first.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void clearCachedMonths() {
        // DbSingleton keeps the database of the first test alive for the whole run
        DbSingleton.openDatabase().delete("table_cache", null, null);
        DbSingleton.closeDatabase();
    }

    @Test
    public void openingShowsTodaysMatchesPromotedFirst() throws Exception {
        MainActivity activity = open();
        assertEquals(day(0), text(activity, R.id.date));
        ViewGroup holder = activity.findViewById(R.id.schedule_item_holder);
        assertEquals(5, holder.getChildCount()); // four matches, then the ad slot
        String overs = activity.getString(R.string.hindi_overs);

        View promoted = holder.getChildAt(0);
        assertEquals("मुंबई वॉरियर्स", text(promoted, R.id.team_one_name));
        assertEquals("मैच 23:55, पर शुरू होगा।", text(promoted, R.id.result));
        assertEquals(View.GONE, promoted.findViewById(R.id.live).getVisibility());

        View live = card(activity, "भारत");
        assertEquals("भारत बनाम ऑस्ट्रेलिया टी20 श्रृंखला", text(live, R.id.tournament));
        assertEquals("ऑस्ट्रेलिया", text(live, R.id.team_two_name));
        // Score text is runs/wickets, two spaces, then the overs and the translated word in
        // parentheses.
        assertEquals("177/6  (20 " + overs + ")", text(live, R.id.team_one_score));
        assertEquals("38/1  (4.2 " + overs + ")", text(live, R.id.team_two_score));
        assertEquals("दूसरा टी20", text(live, R.id.format));
        // The venue text keeps its leading ", ".
        assertEquals(", नगर क्रिकेट मैदान, मुंबई", text(live, R.id.venue));
        assertEquals(View.VISIBLE, live.findViewById(R.id.live).getVisibility());
        assertEquals(View.GONE, live.findViewById(R.id.result).getVisibility());

        View completed = card(activity, "आयरलैंड महिला");
        assertEquals("आयरलैंड महिला 14 रन से जीती", text(completed, R.id.result));
        assertEquals(View.GONE, completed.findViewById(R.id.live).getVisibility());

        // a Test begun two days ago reaches today's list through live_matches
        View stumps = card(activity, "दक्षिण अफ़्रीका");
        assertEquals("स्टंप्स, तीसरा दिन: भारत 188 रन पीछे", text(stumps, R.id.result));
        assertEquals(View.GONE, stumps.findViewById(R.id.live).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
    }

    @Test
    public void nextAndPreviousMoveADayAndLoadAdjacentMonths() throws Exception {
        MainActivity activity = open();
        // Counts are read after the first open, so the comparisons below count only loads caused
        // by stepping. monthPath(3, 1) is the month after the month of today + 3, the last day
        // with matches going forward.
        int afterLast = server.requestCount(monthPath(3, 1));
        int beforeFirst = server.requestCount(monthPath(-2, -1));
        // Next shows tomorrow, skips a day with no matches to today + 3, then shows the
        // no-more-info toast.
        assertEquals(Arrays.asList(day(1) + " न्यूज़ीलैंड", day(3) + " बांग्लादेश"), stepUntilToast(activity, R.id.next_button));
        assertEquals(activity.getString(R.string.no_more_info), ShadowToast.getTextOfLatestToast());
        // Stepping past the last day fetches the following month exactly once.
        assertEquals(afterLast + 1, server.requestCount(monthPath(3, 1)));

        // Tapping the date jumps back to today.
        activity.findViewById(R.id.date).performClick();
        settle();
        assertEquals(day(0), text(activity, R.id.date));
        assertNotNull(card(activity, "मुंबई वॉरियर्स"));

        assertEquals(Arrays.asList(day(-1) + " पाकिस्तान", day(-2) + " इंग्लैंड"), stepUntilToast(activity, R.id.previous_button));
        assertEquals(beforeFirst + 1, server.requestCount(monthPath(-2, -1)));
    }

    @Test
    public void liveMatchesReplaceTheirEntriesInTodaysList() throws Exception {
        // Read before the first open, so the later check can show the second open refetched
        // nothing.
        int monthRequests = server.requestCount(monthPath(0, 0));
        open();
        // The month must be cached before its row can be edited.
        waitUntilCached(monthPath(0, 0));
        // the cached month holds an older score of the live match
        DbSingleton.openDatabase().execSQL("UPDATE table_cache SET cache_value = replace(cache_value, ?, ?)", new Object[]{"38/1", "12/0"});
        DbSingleton.closeDatabase();
        int liveRequests = server.requestCount(LIVE);

        MainActivity activity = open();
        // The month came from cache (one request in all), yet live_matches was fetched again and
        // its newer score replaced the cached one.
        assertEquals(monthRequests + 1, server.requestCount(monthPath(0, 0)));
        assertTrue(server.requestCount(LIVE) > liveRequests);
        assertEquals("38/1  (4.2 " + activity.getString(R.string.hindi_overs) + ")", text(card(activity, "भारत"), R.id.team_two_score));
    }

    @Test
    public void aMonthComesFromTheCacheFor24Hours() throws Exception {
        int monthRequests = server.requestCount(monthPath(0, 0));
        open();
        waitUntilCached(monthPath(0, 0));
        // At 23 hours old the month is still served from cache, so the request count does not
        // change.
        ageCache(23 * HOUR);
        MainActivity activity = open();
        assertNotNull(card(activity, "मुंबई वॉरियर्स"));
        assertEquals(monthRequests + 1, server.requestCount(monthPath(0, 0)));

        // 24 hours and 1 minute old is past the limit, so this open fetches the month again.
        ageCache(24 * HOUR + 60000);
        activity = open();
        assertNotNull(card(activity, "मुंबई वॉरियर्स"));
        assertEquals(monthRequests + 2, server.requestCount(monthPath(0, 0)));
    }

    @Test
    public void serverDownShowsErrorThenReloadAndPullToRefreshLoad() throws Exception {
        settle();
        int port = server.port();
        server.stop();
        // connections to the stopped server's port are refused
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The proxy points at the port just freed, so the app's HTTP requests fail.
        System.setProperty("http.proxyPort", String.valueOf(port));
        MainActivity activity = open();
        server = ReplacementServer.start(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.loading_progress_bar).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_error_text_view).getVisibility());
        assertEquals(activity.getString(R.string.something_went_wrong), text(activity, R.id.loading_error_text_view));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_reload_button).getVisibility());
        // No schedule was inflated, so the holder is not in the view tree.
        assertNull(activity.findViewById(R.id.schedule_item_holder));

        activity.findViewById(R.id.loading_reload_button).performClick();
        settle();
        assertEquals(View.GONE, activity.findViewById(R.id.loading_layout).getVisibility());
        assertNotNull(card(activity, "मुंबई वॉरियर्स"));

        int liveRequests = server.requestCount(LIVE);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_refresh_schedules);
        // The pull reruns the live request: exactly one more, and the spinner stops afterwards.
        pullToRefresh(swipe);
        settle();
        assertEquals(liveRequests + 1, server.requestCount(LIVE));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void eachMatchOfAnEventOnOneDayGetsItsOwnCard() throws Exception {
        open();
        waitUntilCached(monthPath(0, 0));
        // the league plays a second match today: the cached month gets it beside the first
        String[] key = {"%" + monthPath(0, 0) + "'"};
        android.database.Cursor cursor = DbSingleton.openDatabase().rawQuery("SELECT cache_value FROM table_cache WHERE cache_key LIKE ?", key);
        cursor.moveToFirst();
        // The cached value is a JSON array of days; each day is an array of entries, each with a
        // "scores" array.
        JsonArray days = new JsonParser().parse(cursor.getString(0)).getAsJsonArray();
        cursor.close();
        for (JsonElement day : days) {
            for (JsonElement entry : day.getAsJsonArray()) {
                JsonArray scores = entry.getAsJsonObject().getAsJsonArray("scores");
                if (scores.get(0).getAsJsonObject().get("id").getAsString().equals("mum_che-t20_14")) {
                    // Parsing the printed copy gives a separate object, so changing its id and
                    // teams leaves the original match as it was.
                    JsonObject second = new JsonParser().parse(scores.get(0).toString()).getAsJsonObject();
                    second.addProperty("id", "del_kol-t20_15");
                    second.addProperty("team_one", "दिल्ली डेयरडेविल्स");
                    second.addProperty("team_two", "कोलकाता नाइट्स");
                    scores.add(second);
                }
            }
        }
        DbSingleton.openDatabase().execSQL("UPDATE table_cache SET cache_value = ? WHERE cache_key LIKE ?", new Object[]{days.toString(), key[0]});
        DbSingleton.closeDatabase();

        MainActivity activity = open();
        // One more card than the usual five: five matches plus the ad slot.
        assertEquals(6, ((ViewGroup) activity.findViewById(R.id.schedule_item_holder)).getChildCount());
        assertEquals("चेन्नई स्टार्स", text(card(activity, "मुंबई वॉरियर्स"), R.id.team_two_name));
        assertEquals("कोलकाता नाइट्स", text(card(activity, "दिल्ली डेयरडेविल्स"), R.id.team_two_name));
    }

    @Test
    public void aHoldThatIsCancelledStopsRepeatingAndTheNextTapMovesADay() throws Exception {
        MainActivity activity = open();
        for (int button : new int[]{R.id.next_button, R.id.previous_button}) {
            // a parent takes the gesture over while the button is held
            touch(activity.findViewById(button), MotionEvent.ACTION_DOWN);
            touch(activity.findViewById(button), MotionEvent.ACTION_CANCEL);
            // Two seconds of looper time let any repeat-while-held timer fire; the date must still
            // be today.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            settle();
            assertEquals(day(0), text(activity, R.id.date));
        }
        // A down followed by a real up is a plain tap and moves exactly one day.
        touch(activity.findViewById(R.id.next_button), MotionEvent.ACTION_DOWN);
        touch(activity.findViewById(R.id.next_button), MotionEvent.ACTION_UP);
        settle();
        assertEquals(day(1), text(activity, R.id.date));
    }

    /**
     * Down time and event time are equal, and (5, 5) lies inside the button.
     */
    private static void touch(View view, int action) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 5, 5, 0));
    }

    @Test
    public void tappingAMatchCardOpensMatchCentre() throws Exception {
        MainActivity activity = open();
        card(activity, "मुंबई वॉरियर्स").performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MatchCentreActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("mum_che-t20_14", intent.getStringExtra("match_id"));
    }

    private MainActivity open() throws Exception {
        // The old activity is destroyed before a new one is built.
        if (controller != null) controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    // Waits until the app has no HTTP call left and every answer has been handled.
    private static void settle() throws Exception {
        // Calls are counted on the Retrofit client's OkHttp dispatcher.
        final Dispatcher calls = KeedaApp.getInstance().getRetrofitInstance().client().getDispatcher();
        waitUntil(() -> {
            // Idling the looper delivers answers that may start new calls, so the count is checked
            // again after idling; the wait ends only when idling started nothing.
            if (calls.getRunningCallCount() + calls.getQueuedCallCount() > 0) return false;
            shadowOf(Looper.getMainLooper()).idle();
            return calls.getRunningCallCount() + calls.getQueuedCallCount() == 0;
        });
    }

    // Taps the button until the no-more-info toast shows; gives each day shown with its first team.
    private static List<String> stepUntilToast(MainActivity activity, int button) throws Exception {
        List<String> days = new ArrayList<>();
        int toasts = ShadowToast.shownToastCount();
        // At most 10 taps, stopping at the first new toast; a day is recorded only the first time,
        // since a tap at the end can leave the same day showing.
        for (int i = 0; i < 10 && ShadowToast.shownToastCount() == toasts; i++) {
            activity.findViewById(button).performClick();
            settle();
            String day = text(activity, R.id.date) + " " + text(activity, R.id.team_one_name);
            if (!days.contains(day)) days.add(day);
        }
        assertTrue(ShadowToast.shownToastCount() > toasts);
        return days;
    }

    // What the widget does when a pull ends past the threshold: the spinner shows and the app's listener runs.
    private static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        // The widget keeps its refresh listener in the private field mListener, so it is read
        // through reflection.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    private static void waitUntilCached(final String path) throws Exception {
        waitUntil(() -> {
            // The database is closed after every poll, keeping each open paired with a close.
            android.database.Cursor cursor = DbSingleton.openDatabase().rawQuery("SELECT 1 FROM table_cache WHERE cache_key LIKE ?", new String[]{"%" + path + "'"});
            boolean found = cursor.moveToFirst();
            cursor.close();
            DbSingleton.closeDatabase();
            return found;
        });
    }

    /**
     * No WHERE clause: every cached row is set to be age milliseconds old.
     */
    private static void ageCache(long age) {
        ContentValues values = new ContentValues();
        values.put("cache_key_created", System.currentTimeMillis() - age);
        DbSingleton.openDatabase().update("table_cache", values, null, null);
        DbSingleton.closeDatabase();
    }

    /**
     * Returns the first card whose team_one_name equals teamOne, or null when there is no schedule
     * holder or no such card.
     */
    private static View card(MainActivity activity, String teamOne) {
        ViewGroup holder = activity.findViewById(R.id.schedule_item_holder);
        for (int i = 0; holder != null && i < holder.getChildCount(); i++) {
            TextView team = holder.getChildAt(i).findViewById(R.id.team_one_name);
            if (team != null && teamOne.contentEquals(team.getText())) return holder.getChildAt(i);
        }
        return null;
    }

    private static String text(MainActivity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    private static Calendar today(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, days);
        return calendar;
    }

    /**
     * Formats the day as "EEE, d MMM" in English, then passes it through
     * KeedaApp.translateTimeStamp to get the text the date view shows.
     */
    private static String day(int offset) {
        return KeedaApp.translateTimeStamp(new SimpleDateFormat("EEE, d MMM", Locale.ENGLISH).format(today(offset).getTime()));
    }

    // by_month path of the month that is months away from the month of today + days
    private static String monthPath(int days, int months) {
        Calendar calendar = today(days);
        // Moving to day 1 before adding months keeps, for example, the 31st plus one month from
        // rolling past a shorter month.
        calendar.set(Calendar.DATE, 1);
        calendar.add(Calendar.MONTH, months);
        // Calendar months count from 0, hence +1; %02d pads the month, so March of year Y gives
        // ".../by_month/03Y".
        return String.format(Locale.ENGLISH, "/v2/events/cricket/hindi/by_month/%02d%d", calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.YEAR));
    }
}
