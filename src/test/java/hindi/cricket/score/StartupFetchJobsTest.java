/*
 * Checks two jobs the app runs at start-up against the shared server: seeding and then merging the
 * sports table, and fetching the ad network preferences. The first test reads the database before
 * the main looper has been idled, so the server's list is not applied yet; it then waits for the
 * merge. The second test calls KeedaApp.onCreate again to act as a fresh start. It tells from the
 * server's request count and the stored time whether that start fetched again.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;

public class StartupFetchJobsTest extends ServerTest {
    /**
     * Time of the last fetch in milliseconds; a value above zero is taken as a finished fetch.
     */
    private static final String AD_PREFS_TIME = "AD_NETWORK_PREFS_LAST_UPDATED_TIME";
    private static final String AD_PREFS_PATH = "/get-ad-network-preferences";

    @Test
    public void sportsTableIsSeededThenMergedWithServerList() throws Exception {
        // The server's answer waits on the paused main looper: the table holds the bundled list.
        List<SportsBean> seeded = DbSingleton.getInstance().readAllSportsData();
        List<String> slugs = new ArrayList<>();
        for (SportsBean sport : seeded) slugs.add(sport.getSportSlug());
        // Nine bundled sports, with wwe and gaming among them, while hockey exists only on the
        // server.
        assertEquals(9, slugs.size());
        assertTrue(slugs.contains("wwe") && slugs.contains("gaming") && !slugs.contains("hockey"));
        assertTrue(SportSelectionHelper.getNotificationSportsList().contains("wwe"));
        assertFalse(SportSelectionHelper.getNotificationSportsList().contains("hockey"));

        // The user swaps cricket for football before the server list lands.
        for (SportsBean sport : seeded) {
            if (sport.getSportSlug().equals("cricket")) sport.setSportDefault(0);
            if (sport.getSportSlug().equals("football")) sport.setSportDefault(1);
        }
        // Stored before the server's list is merged, so the merge must keep this choice.
        SportSelectionHelper.saveUsersSportPreference(seeded);

        // Hockey appearing in the table shows that the server's list has been merged.
        waitUntil(() -> DbSingleton.getInstance().readThisSportsData("hockey") != null);
        SportsBean hockey = DbSingleton.getInstance().readThisSportsData("hockey");
        SportsBean cricket = DbSingleton.getInstance().readThisSportsData("cricket");
        SportsBean football = DbSingleton.getInstance().readThisSportsData("football");
        // Only the sport that came new from the server is marked new, and the user's earlier
        // choice outlasts the merge for both cricket and football.
        assertEquals(1, hockey.getSportIsNew());
        assertEquals(0, cricket.getSportIsNew());
        assertEquals(0, cricket.getSportDefault());
        assertEquals(1, football.getSportDefault());
        assertTrue(SportSelectionHelper.getNotificationSportsList().contains("hockey"));
    }

    @Test
    public void adNetworkPreferencesAreStoredPerSlotAndRefetchedOnlyAfterThreeHours() throws Exception {
        KeedaApp app = KeedaApp.getInstance();
        SharedPreferences prefs = app.getSharedPreferences();
        waitUntil(() -> prefs.getLong(AD_PREFS_TIME, 0) > 0);
        int fetches = server.requestCount(AD_PREFS_PATH);
        // Each of these six slots must hold "DFP" from the server's answer.
        for (String slot : new String[]{"Below-Article-Content", "SKHC-Inside-Article-Content", "SKHC-Below-Summary_Card",
                "SKHC-Below-Content-Summary-Tab", "SKHC-Below-Content-Scorecard", "Below-Batting-Card"}) {
            assertEquals("DFP", prefs.getString(slot, null));
        }

        // Next starts of the app: just under three hours later, then just over.
        long now = System.currentTimeMillis();
        // 179 minutes is inside the three-hour window, so this start must not fetch. commit()
        // writes the value before onCreate reads it.
        prefs.edit().putLong(AD_PREFS_TIME, now - TimeUnit.MINUTES.toMillis(179)).commit();
        app.onCreate();
        long stale = now - TimeUnit.MINUTES.toMillis(181);
        prefs.edit().putLong(AD_PREFS_TIME, stale).commit();
        // 181 minutes is past the window, so this start fetches.
        app.onCreate();
        // The fetch stores a new time more than a second past the stale one. The count must then
        // have risen by exactly one over both starts.
        waitUntil(() -> prefs.getLong(AD_PREFS_TIME, 0) > stale + 1000);
        assertEquals(fetches + 1, server.requestCount(AD_PREFS_PATH));
    }
}
