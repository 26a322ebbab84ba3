/*
 * Robolectric tests that check which ad key each ad slot shows on the main screen, in the match
 * centre and on a news article. They also check that a slot whose network is changed in shared
 * preferences stays empty, and that leaving a screen requests the interstitial when the counter
 * reads one. ServerTest provides server, waitUntil and openMatchCentre. The ad helper walks a
 * slot's view tree to the first visible PublisherAdView and returns the key at the end of its unit
 * path. The article helper opens one fixed article and returns only once its below-article slot
 * has an ad.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager.AdKeysDFP;
import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;
import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;

public class AdsJobsTest extends ServerTest {

    /**
     * Match id passed to openMatchCentre; the commentary entry the test server adds is also keyed
     * by it.
     */
    private static final String LIVE = "ind_aus-t20_2";

    // The ad key whose banner a visible slot shows, or null.
    private static String ad(View slot) {
        // A null, INVISIBLE or GONE view counts as empty, so a hidden slot never yields a key even
        // when it still has children.
        if (slot == null || slot.getVisibility() != View.VISIBLE) return null;
        if (slot instanceof PublisherAdView) {
            // The banner's first child must be a TextView holding the unit path. The key is
            // everything after the last slash, so "/NETWORK_CODE/KEY" gives "KEY".
            String unit = ((TextView) ((ViewGroup) slot).getChildAt(0)).getText().toString();
            return unit.substring(unit.lastIndexOf('/') + 1);
        }
        // PublisherAdView is itself cast to ViewGroup above, so its check has to come before this
        // one. Otherwise the search would descend into the banner instead of reading it. The
        // search is depth-first, and the first key found wins.
        if (slot instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) slot).getChildCount(); i++) {
                String found = ad(((ViewGroup) slot).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static ActivityController<NewsArticleActivity> article() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsArticleActivity.class).putExtra("ID", "ind-vs-aus-second-t20-preview");
        final ActivityController<NewsArticleActivity> controller = Robolectric.buildActivity(NewsArticleActivity.class, intent).setup();
        // Waiting here lets callers assert on both in-article slots straight away, without waiting
        // again.
        waitUntil(() -> ad(controller.get().findViewById(R.id.adPlaceholderBelowArticle)) != null);
        return controller;
    }

    @Test
    public void floatingBannersShowOnceTheirAdHasLoaded() throws Exception {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> ad(main.findViewById(R.id.adPlaceholderFloatingBottom)) != null);
        // Each screen's floating bottom slot uses its own key, so the same slot id is checked
        // three times against three different keys.
        assertEquals(AdKeysDFP.SKHC_FB_MATCHES_ARTICLE_ACTIVITY.toString(), ad(main.findViewById(R.id.adPlaceholderFloatingBottom)));

        final MatchCentreActivity match = openMatchCentre(LIVE).get();
        waitUntil(() -> ad(match.findViewById(R.id.adPlaceholderFloatingBottom)) != null);
        assertEquals(AdKeysDFP.SKHC_FB_SUMMARY_SCORECARD_ACTIVITY.toString(), ad(match.findViewById(R.id.adPlaceholderFloatingBottom)));

        final NewsArticleActivity article = article().get();
        waitUntil(() -> ad(article.findViewById(R.id.adPlaceholderFloatingBottom)) != null);
        assertEquals(AdKeysDFP.SKHC_FB_ARTICLE_ACTIVITY.toString(), ad(article.findViewById(R.id.adPlaceholderFloatingBottom)));
    }

    @Test
    public void inPageSlotsShowTheirAdsUnlessTheSlotsNetworkIsAnotherOne() throws Exception {
        final MainActivity main = Robolectric.setupActivity(MainActivity.class);
        waitUntil(() -> ad(main.findViewById(R.id.adPlaceholderBelowSchedules)) != null);
        assertEquals(AdKeysDFP.SKHC_BELOW_CONTENT_MATCHES_TAB.toString(), ad(main.findViewById(R.id.adPlaceholderBelowSchedules)));

        // A news tab shows an ad row where the feed places its ad entry (football's third entry).
        ArrayList<SportsBean> football = new ArrayList<>();
        // Keeps only the football entries of the stored sports list. With sportDefault 1 on the
        // first of them and the list sent under USER_PREF_LIST, football is the only sport tab,
        // and pager item 1 is its news feed.
        for (SportsBean sport : DbSingleton.getInstance().readAllSportsData()) {
            if (sport.getSportSlug().equals("football")) football.add(sport);
        }
        football.get(0).setSportDefault(1);
        MainActivity footballMain = Robolectric.buildActivity(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putParcelableArrayListExtra(SportSelectionHelper.USER_PREF_LIST, football)).setup().get();
        ((ViewPager) footballMain.findViewById(R.id.viewpager)).setCurrentItem(1);
        final RecyclerView news = footballMain.findViewById(R.id.recyclerview_feeds);
        // getChildAt counts laid-out rows, so index 2 is the third feed entry. The check on index
        // 1 shows that the ad appears only where the feed places it.
        waitUntil(() -> ad(news.getChildAt(2)) != null);
        assertEquals(AdKeysDFP.SKHC_BETWEEN_ARTICLE_LIST.toString(), ad(news.getChildAt(2)));
        assertNull(ad(news.getChildAt(1)));

        NewsArticleActivity article = article().get();
        assertEquals(AdKeysDFP.BELOW_ARTICLE_CONTENT.toString(), ad(article.findViewById(R.id.adPlaceholderBelowArticle)));
        assertEquals(AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT.toString(), ad(article.findViewById(R.id.ad_between_content)));

        // Once the start-up fetch has stored each slot's network, one slot is given another network.
        waitUntil(() -> KeedaApp.getInstance().getSharedPreferences().contains(AdKeysDFP.SKHC_BELOW_SUMMARY_CARD.toString()));
        // commit() writes synchronously, so the match centre opened next already reads "FB" for
        // this slot instead of the value the start-up fetch stored.
        KeedaApp.getInstance().getSharedPreferences().edit().putString(AdKeysDFP.SKHC_BELOW_SUMMARY_CARD.toString(), "FB").commit();
        // A commentary entry of type dfp-ad; the assertions below expect it to become an ad row at
        // position 0 of the commentary list.
        server.addCommentary(LIVE, "{\"id\": {\"id\": \"ad_1\"}, \"source\": \"dfp-ad\", \"type\": \"dfp-ad\"}");
        final MatchCentreActivity match = openMatchCentre(LIVE).get();
        waitUntil(() -> ad(match.findViewById(R.id.adPlaceholderBelowPlayingXI)) != null);
        assertEquals(AdKeysDFP.SKHC_BELOW_CONTENT_SUMMARY_TAB.toString(), ad(match.findViewById(R.id.adPlaceholderBelowPlayingXI)));
        View summaryCardSlot = match.findViewById(R.id.adPlaceholderBelowSummaryCard);
        // The slot with the changed network ends up GONE and with no children. On the same screen,
        // the below-playing-XI slot still shows its own key.
        assertEquals(View.GONE, summaryCardSlot.getVisibility());
        assertEquals(0, ((ViewGroup) summaryCardSlot).getChildCount());

        ((ViewPager) match.findViewById(R.id.viewpager_match_centre)).setCurrentItem(1);
        final RecyclerView commentary = match.findViewById(R.id.list_commentary);
        waitUntil(() -> ad(commentary.getChildAt(0)) != null);
        assertEquals(AdKeysDFP.SKHC_BETWEEN_COMMENTARY.toString(), ad(commentary.getChildAt(0)));
        assertNull(ad(commentary.getChildAt(1)));
    }

    @Test
    public void leavingAnArticleOrMatchCentreRequestsTheInterstitialWhenTheCounterReadsOne() throws Exception {
        // The first article opened sets the counter to 1: leaving it shows the interstitial.
        article().pause().stop().destroy();
        // Each interstitial request writes one entry under this log tag, so the entry count
        // measures how many requests were made.
        waitUntil(() -> ShadowLog.getLogsForTag("PublisherInterstitialAd").size() == 1);

        // Two more screens are opened and left before the counter is set by hand.
        openMatchCentre(LIVE).pause().stop().destroy();
        article().pause().stop().destroy();
        // After 10 the counter wraps to 1 again.
        KeedaApp.getInstance().getSharedPreferences().edit().putInt(KeedaApp.adInterstialCounterFieldName, 10).commit();
        openMatchCentre(LIVE).pause().stop().destroy();
        waitUntil(() -> ShadowLog.getLogsForTag("PublisherInterstitialAd").size() == 2);
        // The second log entry carries the full unit path, ending with the interstitial key.
        assertEquals("Interstitial shown: /NETWORK_CODE/" + AdKeysDFP.SKHC_INTERSTITIAL, ShadowLog.getLogsForTag("PublisherInterstitialAd").get(1).msg);
    }
}
