/*
 * Drives the settings screen end to end against the shared server. The tests cover the
 * notification switch and its push registration, the images spinner and how article images follow
 * it, and the sports list with its storage, refresh, retries and the MainActivity restart it
 * triggers, plus the share button. Each test builds fresh activities and checks the stored result
 * by reopening the screen or by reading the database, the shared preferences, the server's request
 * counts or the log. Choices outlive a single activity through the preferences, DbSingleton and
 * PushManager, so what one built screen stores is what the next one shows.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.pushwoosh.PushManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;
import hindi.cricket.score.UserPreferences.SettingsActivity;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;
import replacement.ReplacementServer;

public class SettingsJobsTest extends ServerTest {

    /**
     * The Robolectric application, read when each test instance is made; the intents and system
     * services in these tests come from it.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    private SettingsActivity settings() {
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready on return; each call builds a new screen.
        return Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup().get();
    }

    @Test
    public void notificationSwitchShowsStoredChoiceAndRegistersOrUnregisters() {
        // opened from the main screen's settings menu
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // The menu button opens a PopupMenu, and the test fires its click listener directly with
        // the settings item. It then takes the intent that MainActivity started, so the settings
        // screen below opens exactly as it would from that menu.
        main.findViewById(R.id.menu_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_main_settings));
        Intent intent = shadowOf(main).getNextStartedActivity();
        Switch toggle = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().findViewById(R.id.settings_notification_switch);
        PushManager push = PushManager.getInstance(app);
        // Starts checked and registered, so this test expects no notification choice to have been
        // stored before it.
        assertTrue(toggle.isChecked());
        assertTrue(push.isRegistered());

        toggle.performClick();
        assertFalse(push.isRegistered());
        assertEquals(app.getString(R.string.notification_off_text), ShadowToast.getTextOfLatestToast());

        // reopened, the switch shows the stored choice without registering again
        toggle = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get().findViewById(R.id.settings_notification_switch);
        // Unchecked on a fresh screen proves the choice was stored, and push still being
        // unregistered proves that building the screen did not register again.
        assertFalse(toggle.isChecked());
        assertFalse(push.isRegistered());
        toggle.performClick();
        assertTrue(push.isRegistered());
        assertEquals(app.getString(R.string.notification_on_text), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imagesSpinnerStoresItsChoiceAndArticleImagesFollowIt() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network that becomes active only below; until then the active network
        // is Robolectric's default, a mobile connection.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);

        // Spinner positions as these steps use them: 1 hides images always, 0 shows them only on
        // Wi-Fi (hidden here on mobile), and 2 shows them even on mobile.
        chooseImages(1);
        View never = openArticle("ind-vs-aus-second-t20-preview");
        chooseImages(0);
        View wifiOnlyOnMobile = openArticle("chase-master-smith-fifty");
        chooseImages(2);
        waitUntilShown(openArticle("england-win-odi-series"));
        chooseImages(0);
        shadowOf(connectivity).setActiveNetworkInfo(wifi);
        waitUntilShown(openArticle("sri-lanka-chase-lahore"));

        // The two hidden views are checked only at the end, after the later articles have loaded,
        // so a late image load would have had time to show them.
        assertEquals(View.GONE, never.getVisibility());
        assertEquals(View.GONE, wifiOnlyOnMobile.getVisibility());
        // Being hidden is not enough: the server must also see no request for the two big images,
        // so the app must not even fetch them when images are off.
        assertEquals(0, server.requestCount("/img/cricket-01-big.png") + server.requestCount("/img/cricket-02-big.png"));
    }

    private static void waitUntilShown(final View image) throws Exception {
        // Picasso delivers on a delayed message, so the clock must move
        waitWithClock(() -> image.getVisibility() == View.VISIBLE);
    }

    // picks the spinner item in a fresh settings screen and checks it shows there next time
    private void chooseImages(int position) {
        Spinner spinner = settings().findViewById(R.id.settings_show_images_spinner);
        // Idling the main looper lets pending work from the selection, such as the spinner's
        // listener, run before the next screen reads the stored choice.
        spinner.setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
        // A second fresh screen can only get this position from storage.
        assertEquals(position, ((Spinner) settings().findViewById(R.id.settings_show_images_spinner)).getSelectedItemPosition());
    }

    // opens the article as the news list does and returns its image view once the title shows
    private View openArticle(String slug) throws Exception {
        // The slug travels in the "ID" extra.
        final NewsArticleActivity article = Robolectric.buildActivity(NewsArticleActivity.class,
                new Intent(app, NewsArticleActivity.class).putExtra("ID", slug)).setup().get();
        // A non-empty title marks the server's answer as applied, so the image view returned
        // already has the visibility the app chose for it.
        waitUntil(() -> {
            TextView title = article.findViewById(R.id.detail_title_text_view);
            return title != null && title.getText().length() > 0;
        });
        return article.findViewById(R.id.detail_image_view);
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void sportsListShowsStoredSportsAndBackSavesTickedOnesAndRestartsMain() throws Exception {
        // the server's list (the bundled nine plus hockey) has landed
        waitUntil(() -> DbSingleton.getInstance().readAllSportsData().size() == 10);
        SettingsActivity settings = settings();
        // Database view of the list: name to whether sportDefault is 1 (ticked), and name to slug,
        // because the saved selection is compared by slug later.
        Map<String, Boolean> stored = new HashMap<>();
        Map<String, String> slugs = new HashMap<>();
        for (SportsBean sport : DbSingleton.getInstance().readAllSportsData()) {
            stored.put(sport.getSportName(), sport.getSportDefault() == 1);
            slugs.put(sport.getSportName(), sport.getSportSlug());
        }
        RecyclerView list = settings.findViewById(R.id.sport_selection_recycler_view);
        Map<String, Boolean> shown = new HashMap<>();
        Map<Boolean, View> rows = new HashMap<>();
        // Only rows the RecyclerView has laid out are child views; the h1000dp qualifier makes the
        // screen tall enough for all ten, so shown covers the whole list. rows keeps the last
        // ticked and the last unticked row, so the data must have at least one of each.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            boolean checked = ((CheckBox) row.findViewById(R.id.sport_selected_checkbox)).isChecked();
            shown.put(((TextView) row.findViewById(R.id.sport_selected_name)).getText().toString(), checked);
            rows.put(checked, row);
        }
        assertEquals(stored, shown);

        // untick one sport and tick another
        Set<String> ticked = new HashSet<>();
        for (Map.Entry<String, Boolean> sport : shown.entrySet()) {
            if (sport.getValue()) ticked.add(sport.getKey());
        }
        // Expected result: one ticked sport is removed and one unticked sport is added, by name
        // and then by slug.
        ticked.remove(((TextView) rows.get(true).findViewById(R.id.sport_selected_name)).getText().toString());
        ticked.add(((TextView) rows.get(false).findViewById(R.id.sport_selected_name)).getText().toString());
        Set<String> tickedSlugs = new HashSet<>();
        for (String name : ticked) tickedSlugs.add(slugs.get(name));
        // Clears the log so that the last PreferenceHelper line read below comes from this save.
        ShadowLog.clear();
        // Each row click toggles its box; back then saves the selection and finishes the screen.
        rows.get(true).performClick();
        rows.get(false).performClick();
        settings.findViewById(R.id.backButtonImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Set<String> saved = new HashSet<>();
        for (SportsBean sport : DbSingleton.getInstance().readSelectedSportsData()) saved.add(sport.getSportSlug());
        assertEquals(tickedSlugs, saved);
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PreferenceHelper");
        String sent = logs.get(logs.size() - 1).msg;
        // The last PreferenceHelper message must end with hindi_sports=[...]}. The regex keeps
        // what is inside the brackets and splits it on ", ". For example, "...
        // hindi_sports=[cricket, football]}" gives {cricket, football}.
        assertEquals(tickedSlugs, new HashSet<>(Arrays.asList(sent.replaceAll(".*hindi_sports=\\[(.*)\\]}", "$1").split(", "))));

        // navigating up starts MainActivity too; the restart is the one that carries the list
        Intent restart = null;
        // Drains every started intent: each must target MainActivity, and the one carrying
        // USER_PREF_LIST is kept. If none carries it, restart stays null and the loop below
        // throws.
        for (Intent started = shadowOf(settings).getNextStartedActivity(); started != null; started = shadowOf(settings).getNextStartedActivity()) {
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            if (started.hasExtra(SportSelectionHelper.USER_PREF_LIST)) restart = started;
        }
        assertTrue(settings.isFinishing());
        Set<String> passed = new HashSet<>();
        // The list passed on holds every sport; those with sportDefault 1 are the ticked ones.
        for (SportsBean sport : restart.<SportsBean>getParcelableArrayListExtra(SportSelectionHelper.USER_PREF_LIST)) {
            if (sport.getSportDefault() == 1) passed.add(sport.getSportSlug());
        }
        assertEquals(tickedSlugs, passed);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        // The TabLayout's first child is the strip that holds one view per tab. The first tab must
        // be the matches tab, and the rest must be exactly the ticked sports' names.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.tab_layout)).getChildAt(0);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            titles.add(((TextView) tabs.getChildAt(i)).getText().toString());
        }
        assertEquals(app.getString(R.string.tab_title_matches), titles.remove(0));
        assertEquals(ticked, new HashSet<>(titles));
    }

    @Test
    public void sportsListRefreshesWhenStaleAndItsLoadGoesOnAfterReloadAndAfterAPause() throws Exception {
        waitUntil(() -> DbSingleton.getInstance().readAllSportsData().size() == 10);
        // a stored list over three hours old is shown and fetched again
        KeedaApp.getInstance().getSharedPreferences().edit()
                .putLong("SPORT_LIST_LAST_UPDATED_TIME", System.currentTimeMillis() - 4 * 3600000L).apply();
        // The count is taken before the screen opens, so exactly one new fetch is expected.
        // shouldUpdateSportsList turning false shows that the stored time was renewed.
        int fetches = server.requestCount("/get-hindi-sports-list");
        settings();
        waitUntil(() -> server.requestCount("/get-hindi-sports-list") == fetches + 1 && !SportSelectionHelper.shouldUpdateSportsList());

        // nothing stored and the server down: the screen gives up after ten reads, 30 s apart
        DbSingleton.getInstance().deleteAllSportsData();
        // With the table emptied and the server down, every read of the list fails.
        server.stop();
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, new Intent(app, SettingsActivity.class)).setup();
        View reload = controller.get().findViewById(R.id.loading_reload_button);
        // Eleven steps of 30 s, 330 s of looper time with no real wait, leave room for all ten
        // spaced reads and the step that shows the reload button.
        for (int i = 0; i < 11; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        }
        assertEquals(View.VISIBLE, reload.getVisibility());

        // the server is back: reload, leave the screen while the list loads, come back
        server = ReplacementServer.start(0);
        reload.performClick();
        // Pausing right after the reload checks that the load is not lost while the screen is
        // paused. The data lands in the database meanwhile, and after resume the screen must show
        // it.
        controller.pause();
        waitUntil(() -> DbSingleton.getInstance().readAllSportsData().size() == 10);
        controller.resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, controller.get().findViewById(R.id.loading_layout).getVisibility());
        // All ten sports, the nine bundled plus hockey, must reach the adapter.
        assertEquals(10, ((RecyclerView) controller.get().findViewById(R.id.sport_selection_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void shareButtonStartsTheChooser() {
        SettingsActivity settings = settings();
        settings.findViewById(R.id.share_button).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        // The click must start a chooser wrapping an ACTION_SEND intent whose text begins with the
        // share string.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith(app.getString(R.string.share_string)));
    }
}
