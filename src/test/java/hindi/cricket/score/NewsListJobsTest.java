/*
 * Runs the cricket tab's news list from start to finish against the test server. Each test starts
 * MainActivity, taps the tab and waits for the fragment's RecyclerView to fill, then scrolls,
 * taps, or pulls to refresh. The helpers look up the fragment, by its NEWS_URL argument, again on
 * every call, so each polled condition sees the views as they are now. The tests share the cache
 * table. One test rewrites the cached first page and backdates it to act as a stale offline copy;
 * another empties the table and stops the server so the first load fails. Going offline is done by
 * clearing the shadow ConnectivityManager's active network.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import hindi.cricket.score.Helpers.Caching.Caching;
import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.MainActivity;
import hindi.cricket.score.Model.FeedsListBean;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;
import hindi.cricket.score.NewsArticles.NewsListFragment;
import replacement.ReplacementServer;

public class NewsListJobsTest extends ServerTest {

    /**
     * Cache key of the cricket feed's first page (offset 0); the second test reads this entry and
     * rewrites it through Caching.
     */
    private static final String FIRST_PAGE_KEY = "http://api.newsfeed.example/feed/cricket?offset=0";

    /**
     * Scans every attached fragment for the NewsListFragment whose NEWS_URL argument is
     * "feed/cricket" and returns its root view. Returns null until that fragment exists, so
     * waitUntil conditions can poll it safely.
     */
    private static View cricketTab(MainActivity activity) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof NewsListFragment && "feed/cricket".equals(f.getArguments().getString(NewsListFragment.NEWS_URL))) {
                return f.getView();
            }
        }
        return null;
    }

    private static RecyclerView cricketList(MainActivity activity) {
        View tab = cricketTab(activity);
        // A missing tab yields a null list, and callers check for null before reading the adapter.
        return tab == null ? null : (RecyclerView) tab.findViewById(R.id.recyclerview_feeds);
    }

    // Starts the app and taps the cricket tab (the first sport tab).
    private static MainActivity startOnCricketTab() {
        // setupActivity takes the activity through create, start and resume, so the tab layout
        // exists before the click below.
        final MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        ((ViewGroup) ((ViewGroup) activity.findViewById(R.id.tab_layout)).getChildAt(0)).getChildAt(1).performClick();
        return activity;
    }

    // Opens the cricket tab, then waits for the given number of items.
    private static RecyclerView openCricketTab(int items) throws Exception {
        final MainActivity activity = startOnCricketTab();
        // The item count alone could match before any row is laid out; requiring a child makes
        // sure text(list, 0, ...) has a view to read.
        waitUntil(() -> cricketList(activity) != null && cricketList(activity).getAdapter().getItemCount() == items
                && cricketList(activity).getChildCount() > 0);
        return cricketList(activity);
    }

    /**
     * child is an index among the rows laid out now, not an adapter position.
     */
    private static TextView text(RecyclerView list, int child, int id) {
        return (TextView) list.getChildAt(child).findViewById(id);
    }

    // A user's downward drag on the list. Robolectric draws nothing, so the spinner's animations never
    // report their end (which resets the spinner, or tells the refresh listener); that is done by hand.
    private static void pullToRefresh(RecyclerView list) {
        // The cast relies on the RecyclerView sitting directly inside the SwipeRefreshLayout.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) list.getParent();
        Object spinner = ReflectionHelpers.getField(swipe, "mCircleView");
        // Ending the spinner animation first clears anything left over from an earlier pull, so a
        // second pull in the same test starts from rest.
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
        long t = SystemClock.uptimeMillis();
        // Down at y=10, moves every 30 px up to 450, then up at 450: a 440 px drag, so the pull
        // ends past the widget's refresh distance.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 30; y <= 450; y += 30) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 100, 450, 0));
        // This second end plays the part of the move-to-refresh animation finishing, which is when
        // the widget calls the refresh listener.
        ReflectionHelpers.callInstanceMethod(spinner, "onAnimationEnd");
    }

    @Test
    public void tabListsPagesAndTapOpensArticle() throws Exception {
        // The first page holds 10 articles.
        final RecyclerView list = openCricketTab(10);
        assertEquals("दूसरे टी20 से पहले भारतीय टीम ने नेट्स पर बहाया पसीना", text(list, 0, R.id.list_item_title_textview).getText().toString());
        // Only checks that the formatted date contains " 20", not the whole text.
        assertTrue(text(list, 0, R.id.list_item_date_textview).getText().toString().contains(" 20"));
        final ImageView thumbnail = (ImageView) list.getChildAt(0).findViewById(R.id.list_item_icon);
        // The thumbnail counts as loaded only once a BitmapDrawable replaces whatever the view
        // held before.
        waitWithClock(() -> thumbnail.getDrawable() instanceof BitmapDrawable);

        // Scrolling far past the end makes the list fetch the next page, which adds 3 items: 10 +
        // 3 = 13.
        list.scrollBy(0, 10000);
        waitUntil(() -> list.getAdapter().getItemCount() == 13);
        // A second scroll reaches the new bottom, so the last laid-out child is the thirteenth
        // article.
        list.scrollBy(0, 10000);
        assertEquals("कोच बोले, फ़ील्डिंग में सुधार हमारी पहली प्राथमिकता",
                text(list, list.getChildCount() - 1, R.id.list_item_title_textview).getText().toString());

        list.scrollToPosition(0);
        // After the jump back, rows are rebound; the tap waits until the first child really shows
        // the first article.
        waitUntil(() -> list.getChildAt(0) != null && list.getChildAt(0).findViewById(R.id.list_item_title_textview) != null
                && text(list, 0, R.id.list_item_title_textview).getText().toString().startsWith("दूसरे"));
        list.getChildAt(0).performClick();
        // A row tap starts NewsArticleActivity and passes the article's slug as the "ID" extra.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(NewsArticleActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("ind-vs-aus-second-t20-preview", started.getStringExtra("ID"));
    }

    @Test
    public void oldCacheServesOfflineAndRefreshPutsNewArticlesOnTop() throws Exception {
        openCricketTab(10);
        // Waits until the first open has written the first page to the cache.
        waitUntil(() -> Caching.getCacheSync(FIRST_PAGE_KEY, FeedsListBean.class, -1L) != null);
        // The phone's cached first page lacks the newest article and is 11 minutes old.
        FeedsListBean cached = Caching.getCacheSync(FIRST_PAGE_KEY, FeedsListBean.class, -1L);
        // Clearing index 0 drops the newest article, leaving 9 of the 10.
        cached.getFeeds().subList(0, 1).clear();
        // The write is asynchronous, so the next line waits until a read sees 9 feeds before the
        // timestamp is touched.
        Caching.setCacheAsync(FIRST_PAGE_KEY, cached, 1, null);
        waitUntil(() -> Caching.getCacheSync(FIRST_PAGE_KEY, FeedsListBean.class, -1L).getFeeds().size() == 9);
        // The UPDATE has no WHERE clause, so every cached row is backdated by 11 minutes, not only
        // this key.
        DbSingleton.openDatabase().execSQL("UPDATE table_cache SET cache_key_created = ?",
                new Object[]{System.currentTimeMillis() - 11 * 60 * 1000});
        DbSingleton.closeDatabase();

        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        // With no active network the app treats the phone as offline; the old NetworkInfo is kept
        // to restore it later.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // Nine items on this second open show the list came from the edited cache.
        final RecyclerView list = openCricketTab(9);
        // The first item proves the list came from the cache: the server's first page starts one article earlier.
        assertEquals("स्मिथ की तूफ़ानी शुरुआत से ऑस्ट्रेलिया को मिली उड़ान", text(list, 0, R.id.list_item_title_textview).getText().toString());

        // Clearing toasts first means the checks below see only toasts from these pulls.
        ShadowToast.reset();
        pullToRefresh(list);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_internet_available), ShadowToast.getTextOfLatestToast());
        // An offline pull must also stop the spinner, not leave it turning.
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());

        // Putting the saved network back makes the next pull reach the server.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        pullToRefresh(list);
        // The refresh puts the missing newest article on top: 9 + 1 = 10, with the cached first
        // article moving to row 1.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && text(list, 0, R.id.list_item_title_textview).getText().toString().startsWith("दूसरे"));
        assertEquals("दूसरे टी20 से पहले भारतीय टीम ने नेट्स पर बहाया पसीना", text(list, 0, R.id.list_item_title_textview).getText().toString());
        assertEquals("स्मिथ की तूफ़ानी शुरुआत से ऑस्ट्रेलिया को मिली उड़ान", text(list, 1, R.id.list_item_title_textview).getText().toString());
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.hindi_new_articles_available), ShadowToast.getTextOfLatestToast());
        assertFalse(((SwipeRefreshLayout) list.getParent()).isRefreshing());
    }

    @Test
    public void pullToRefreshAfterAFailedFirstLoadFillsTheEmptyList() throws Exception {
        // nothing cached, and the server down when the tab opens
        DbSingleton.openDatabase().delete("table_cache", null, null);
        DbSingleton.closeDatabase();
        // With the cache empty and the server stopped, the first load fails and the tab shows its
        // reload button.
        server.stop();
        final MainActivity activity = startOnCricketTab();
        waitUntil(() -> cricketTab(activity) != null
                && cricketTab(activity).findViewById(R.id.loading_reload_button).getVisibility() == View.VISIBLE);

        // A server is back before the pull, so the refresh can fill the empty list.
        server = ReplacementServer.start(0);
        ShadowToast.reset();
        final RecyclerView list = cricketList(activity);
        pullToRefresh(list);
        // loading_layout going GONE shows the pull replaced the error screen with the loaded list.
        waitUntil(() -> list.getAdapter().getItemCount() == 10 && list.getChildCount() > 0
                && cricketTab(activity).findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        assertEquals("दूसरे टी20 से पहले भारतीय टीम ने नेट्स पर बहाया पसीना", text(list, 0, R.id.list_item_title_textview).getText().toString());
        // The network was never switched off here, so a successful pull must not show the
        // no-internet toast.
        assertFalse(ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.no_internet_available)));
    }
}
