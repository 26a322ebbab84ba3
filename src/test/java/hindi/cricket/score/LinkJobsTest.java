/*
 * Tests link handling through NavigatorActivity. Opening a VIEW link on it must finish it, and the
 * activities it starts are drained from the application's started-activity queue. A live-score
 * path and a football article path lead to MatchCentreActivity and NewsArticleActivity, with the
 * id taken from the path. Other site paths, other hosts and a link that java.net.URI rejects each
 * start one chooser, aimed only at the registered browser.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import hindi.cricket.score.Helpers.NavigatorActivity;
import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;

public class LinkJobsTest extends ServerTest {

    private static final String SITE = "http://www.cricketnews.example";

    private final Application app = RuntimeEnvironment.getApplication();

    // opens the link as a click on it does and returns the activities it started
    private List<Intent> open(String url) {
        Intent click = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setClass(app, NavigatorActivity.class);
        // The navigator must finish at once, so it never stays on the back stack behind the screen
        // it opens.
        assertTrue(Robolectric.buildActivity(NavigatorActivity.class, click).setup().get().isFinishing());
        List<Intent> started = new ArrayList<>();
        // Drains the queue until it is empty, so the next open call sees only the intents it
        // caused.
        for (Intent intent = shadowOf(app).getNextStartedActivity(); intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            started.add(intent);
        }
        return started;
    }

    private static Intent find(List<Intent> started, Class<?> activity) {
        for (Intent intent : started) {
            // Chooser intents have no component and are skipped here.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(activity.getName())) return intent;
        }
        return null;
    }

    @Test
    public void siteLinksOpenMatchCentreAndArticle() throws Exception {
        // The path "cricket-scores-ind-aus--t20-2" must become the match id "ind_aus-t20_2", as
        // asserted below.
        String matchLink = SITE + "/live-cricket-score/cricket-scores-ind-aus--t20-2";
        // The manifest's intent filter must route this link to NavigatorActivity and not to
        // another activity.
        assertEquals(NavigatorActivity.class.getName(), app.getPackageManager()
                .resolveActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(matchLink)), 0).activityInfo.name);
        Intent match = find(open(matchLink), MatchCentreActivity.class);
        assertEquals("ind_aus-t20_2", match.getStringExtra("match_id"));
        // Baseline count, so the wait below sees a new load of this match's full data by the
        // opened activity.
        int loads = server.requestCount("/v2/scores/cricket/v4/match_full/ind_aus-t20_2");
        Robolectric.buildActivity(MatchCentreActivity.class, match).setup();
        waitUntil(() -> server.requestCount("/v2/scores/cricket/v4/match_full/ind_aus-t20_2") > loads);

        Intent article = find(open(SITE + "/football/derby-ends-in-draw"), NewsArticleActivity.class);
        assertEquals("derby-ends-in-draw", article.getStringExtra("ID"));
    }

    @Test
    public void otherLinksGoToTheBrowserChooserWithoutThisApp() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Registers a stand-alone activity that handles http VIEW, so the chooser has a target
        // outside this app.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);

        // the last link is one that java.net.URI rejects
        String[] links = {SITE + "/slideshow/top-ten", SITE + "/topic/ipl", SITE + "/teams/india", SITE + "/about-this-site",
                "http://www.example.org/cricket/derby-ends-in-draw", SITE + "/cricket/a b"};
        for (String link : links) {
            List<Intent> started = open(link);
            assertEquals(link, 1, started.size());
            Intent chooser = started.get(0);
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            Intent target = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            // The chooser's target carries the original link unchanged and is pinned to the
            // browser's package.
            assertEquals(link, target.getDataString());
            assertEquals(browser.getPackageName(), target.getPackage());
            Parcelable[] more = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
            // The chooser must offer no extra intents besides its target.
            assertEquals(link, 0, more.length);
        }
    }
}
