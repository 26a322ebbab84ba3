/*
 * Robolectric tests of the main screen, run on a tall screen. The tab pager shows a matches tab
 * followed by one tab per selected sport. The tests cover where the selection comes from, the tab
 * widths, the drawer and popup menu targets, the force-update button, scrolling back to the top,
 * and opening the drawer on first launch only. launch runs the full activity setup and then idles
 * the main looper, so posted work is done before assertions. tabStrip and tabTitles read the tab
 * views and check them against the pager adapter. nextStarted drains the intents an activity
 * started, one at a time.
 */
package hindi.cricket.score;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.UserPreferences.SettingsActivity;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;

// A tall screen, so every drawer row and feed item is laid out.
@Config(qualifiers = "h1200dp")
public class MainScreenTest extends ServerTest {

    private static Intent launcherIntent() {
        // The launcher intent carries no sport list, so MainActivity falls back to the stored
        // selection.
        return RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("hindi.cricket.score");
    }

    private static MainActivity launch(Intent intent) {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Idling runs work posted during setup, such as tab layout and opening the drawer, before
        // the test looks at the views.
        shadowOf(getMainLooper()).idle();
        return activity;
    }

    private static ViewGroup tabStrip(Activity activity) {
        // Child 0 of the TabLayout is the strip that holds one view per tab.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0);
    }

    private static List<String> tabTitles(Activity activity) {
        List<String> titles = new ArrayList<>();
        ViewPager pager = activity.findViewById(R.id.viewpager);
        for (int i = 0; i < tabStrip(activity).getChildCount(); i++) {
            String title = ((TextView) tabStrip(activity).getChildAt(i)).getText().toString();
            // Each tab's text must equal the adapter's page title, and the tab count must equal
            // the page count, so tabs and pages stay in step.
            assertEquals(pager.getAdapter().getPageTitle(i), title);
            titles.add(title);
        }
        assertEquals(pager.getAdapter().getCount(), titles.size());
        return titles;
    }

    private static Intent nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void assertChooser(Intent chooser, String type) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, inner.getAction());
        assertEquals(type, inner.getType());
    }

    private static void assertStore(Intent intent, String packageName) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("market://details?id=" + packageName, intent.getDataString());
    }

    private static void assertOpens(Intent intent, Class<? extends Activity> activityClass) {
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void pagerShowsMatchesAndStoredSelectionInEvenTabs() throws Exception {
        MainActivity activity = launch(launcherIntent());
        List<String> titles = tabTitles(activity);
        assertEquals(activity.getString(R.string.tab_title_matches), titles.get(0));
        // Compared as sets, so only which sports have tabs is checked here, not their order.
        assertEquals(new HashSet<>(Arrays.asList("क्रिकेट", "WWE")), new HashSet<>(titles.subList(1, titles.size())));
        // With a matches tab and two sports, tabs share the width with weight 1, unlike the
        // five-tab case below.
        assertEquals(1f, ((LinearLayout.LayoutParams) tabStrip(activity).getChildAt(1).getLayoutParams()).weight, 0f);
    }

    @Test
    public void sportsAddedInSettingsBecomeTabs() throws Exception {
        MainActivity main = launch(launcherIntent());
        ListView drawer = main.findViewById(R.id.left_drawer);
        // Drawer row 2 is the news row, and its submenu list lives inside that row.
        ListView submenu = drawer.getChildAt(2).findViewById(R.id.nav_drawer_submenu_list);
        // row 0 of the news submenu is "add more"
        assertEquals(main.getString(R.string.add_more_sports), ((TextView) submenu.getChildAt(0)).getText().toString());
        submenu.getChildAt(0).performClick();
        Intent toSettings = nextStarted(main);
        assertOpens(toSettings, SettingsActivity.class);

        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, toSettings).setup().get();
        shadowOf(getMainLooper()).idle();
        RecyclerView sports = settings.findViewById(R.id.sport_selection_recycler_view);
        List<String> expected = new ArrayList<>();
        for (int i = 0; i < sports.getChildCount(); i++) {
            View row = sports.getChildAt(i);
            CheckBox checkBox = row.findViewById(R.id.sport_selected_checkbox);
            // the two stored sports plus two more checked here
            if (!checkBox.isChecked() && expected.size() < 4) row.performClick();
            if (checkBox.isChecked()) expected.add(((TextView) row.findViewById(R.id.sport_selected_name)).getText().toString());
        }
        settings.onBackPressed();
        // back also navigates up: take the intent that carries the selection
        Intent toMain = nextStarted(settings);
        while (!toMain.hasExtra(SportSelectionHelper.USER_PREF_LIST)) toMain = nextStarted(settings);
        assertOpens(toMain, MainActivity.class);

        MainActivity updated = launch(toMain);
        List<String> titles = tabTitles(updated);
        // One matches tab plus the four checked sports.
        assertEquals(5, titles.size());
        assertEquals(new HashSet<>(expected), new HashSet<>(titles.subList(1, titles.size())));
        // five tabs and more keep their own widths
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, tabStrip(updated).getChildAt(1).getLayoutParams().width);
    }

    @Test
    public void listSentBySettingsWinsOverTheStoredSelection() throws Exception {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ArrayList<SportsBean> sports = new ArrayList<>(DbSingleton.getInstance().readAllSportsData());
        String football = null;
        for (SportsBean sport : sports) {
            // Only football gets sportDefault 1. The resulting tabs are matches plus football,
            // although the stored selection holds other sports.
            sport.setSportDefault(sport.getSportSlug().equals("football") ? 1 : 0);
            if (sport.getSportDefault() == 1) football = sport.getSportName();
        }
        settings.redirectToMainActivity(sports);
        MainActivity activity = launch(nextStarted(settings));
        assertEquals(Arrays.asList(activity.getString(R.string.tab_title_matches), football), tabTitles(activity));
    }

    @Test
    public void drawerRowsLeadWhereTheirAdapterSays() throws Exception {
        MainActivity activity = launch(launcherIntent());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        ListView drawer = activity.findViewById(R.id.left_drawer);
        View news = drawer.getChildAt(2);
        ListView submenu = news.findViewById(R.id.nav_drawer_submenu_list);
        // the submenu lists "add more" and then each sport tab in tab order
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < submenu.getChildCount(); i++) rows.add(((TextView) submenu.getChildAt(i)).getText().toString());
        List<String> titles = tabTitles(activity);
        // Row 0 is "add more" and title 0 is matches, so both lists are compared from index 1.
        assertEquals(titles.subList(1, titles.size()), rows.subList(1, rows.size()));
        // Each click on the news row toggles its submenu, first to GONE and then back to VISIBLE.
        news.performClick();
        assertEquals(View.GONE, submenu.getVisibility());
        news.performClick();
        assertEquals(View.VISIBLE, submenu.getVisibility());

        // Submenu row 2 is the second sport tab, which is pager item 2. Drawer row 1 returns to
        // the matches tab.
        submenu.getChildAt(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        drawer.getChildAt(1).performClick();
        assertEquals(0, pager.getCurrentItem());

        // Rows 3 to 7 start, in order: an email chooser, this app's store page, a plain-text share
        // chooser, another package's store page, and settings.
        drawer.getChildAt(3).performClick();
        assertChooser(nextStarted(activity), "text/email");
        drawer.getChildAt(4).performClick();
        assertStore(nextStarted(activity), "hindi.cricket.score");
        drawer.getChildAt(5).performClick();
        assertChooser(nextStarted(activity), "text/plain");
        drawer.getChildAt(6).performClick();
        Intent english = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, english.getAction());
        assertTrue(english.getDataString().startsWith("market://details?id="));
        assertFalse(english.getDataString().endsWith("=hindi.cricket.score"));
        drawer.getChildAt(7).performClick();
        assertOpens(nextStarted(activity), SettingsActivity.class);
    }

    @Test
    public void settingsPopupOffersFeedbackAndSettings() throws Exception {
        MainActivity activity = launch(launcherIntent());
        activity.findViewById(R.id.menu_options).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(shadowOf(popup).isShowing());
        // The listener is called directly with the menu items, because the popup's rows are not
        // views the test can click.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_main_feedback));
        assertChooser(nextStarted(activity), "text/email");
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_main_settings));
        assertOpens(nextStarted(activity), SettingsActivity.class);
    }

    @Test
    public void forceUpdateButtonOpensTheNewAppInTheStore() throws Exception {
        MainActivity activity = launch(launcherIntent());
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.b_download).performClick();
        Intent store = nextStarted(activity);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // Only the web store prefix is checked, not which package id follows it.
        assertTrue(store.getDataString().startsWith("https://play.google.com/store/apps/details?id="));
    }

    @Test
    public void tappingTheSelectedNewsTabScrollsItsListToTheTop() throws Exception {
        MainActivity activity = launch(launcherIntent());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        // the cricket feed has more items than fit on the screen
        int cricket = tabTitles(activity).indexOf("क्रिकेट");
        tabStrip(activity).getChildAt(cricket).performClick();
        assertEquals(cricket, pager.getCurrentItem());
        // instantiateItem returns the fragment the adapter already created for that position, so
        // its list is the one on screen.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, cricket);
        final RecyclerView list = page.getView().findViewById(R.id.recyclerview_feeds);
        final LinearLayoutManager layout = (LinearLayoutManager) list.getLayoutManager();
        waitUntil(() -> list.getAdapter().getItemCount() > 10);
        // Scrolls away from the top first, so the second tap on the selected tab has something to
        // undo.
        list.scrollToPosition(12);
        waitUntil(() -> layout.findFirstVisibleItemPosition() > 0);
        tabStrip(activity).getChildAt(cricket).performClick();
        // Tapping the already-selected tab scrolls its list back to position 0 without changing
        // the page.
        waitUntil(() -> layout.findFirstVisibleItemPosition() == 0);
        assertEquals(cricket, pager.getCurrentItem());
    }

    @Test
    public void drawerOpensOnTheFirstLaunchOnly() throws Exception {
        MainActivity first = launch(launcherIntent());
        assertTrue(((DrawerLayout) first.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
        // A stored launch count of 2 makes the next launch count as a later launch, so the drawer
        // stays closed.
        KeedaApp.getInstance().getSharedPreferences().edit().putInt("APP_LAUNCH_COUNT", 2).apply();
        MainActivity second = launch(launcherIntent());
        assertFalse(((DrawerLayout) second.findViewById(R.id.drawer_layout)).isDrawerOpen(GravityCompat.START));
    }
}
