/*
 * Feeds Pushwoosh message bundles to PushManager.onMessageReceived and inspects the single
 * notification the app posts. The checks cover its title, text and big-text style, its Share and
 * Settings actions, and the "Tracker" log lines. A tap sends the content PendingIntent, which must
 * resolve to NavigatorActivity. The test then builds that activity, which finishes and either
 * starts NewsArticleActivity for the payload's url or starts nothing. The tests share the
 * application's started-activity queue, the notification manager and ShadowLog, and drain the
 * queue when they look for a start. The last test relaunches the app through onCreate and watches
 * the "PreferenceHelper" log for the tag upload that two SharedPreferences flags control.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.pushwoosh.PushManager;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.NavigatorActivity;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;
import hindi.cricket.score.UserPreferences.SettingsActivity;

public class PushJobsTest extends ServerTest {

    /**
     * The last path segment of this url is what the article activity must receive as its "ID"
     * extra.
     */
    private static final String ARTICLE = "http://www.cricketnews.example/cricket/ind-vs-aus-second-t20-preview";

    private final KeedaApp app = (KeedaApp) RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    /**
     * Requires exactly one posted notification, so a caller that received an earlier push must
     * cancel it first.
     */
    private Notification receive(Bundle push) {
        PushManager.onMessageReceived(app, push);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, posted.size());
        return posted.get(0);
    }

    // taps the notification and runs the activity the tap intent resolves to
    private NavigatorActivity tap(Notification notification) throws Exception {
        // Sending the content PendingIntent records the start in ShadowApplication.
        // resolveActivity checks where the intent leads even if it names no component, and the
        // activity is then built with that same intent so it handles the push.
        notification.contentIntent.send();
        Intent opened = shadowApp.getNextStartedActivity();
        assertEquals(NavigatorActivity.class.getName(), app.getPackageManager().resolveActivity(opened, 0).activityInfo.name);
        return Robolectric.buildActivity(NavigatorActivity.class, opened).setup().get();
    }

    /**
     * The push bundle has a hash ("p"), a "header", a message under "title", and under "u" an
     * optional JSON payload string; passing null gives a push with no payload.
     */
    private static Bundle push(String u) {
        Bundle push = new Bundle();
        push.putString("p", "hash-1");
        push.putString("header", "Header text");
        push.putString("title", "Message text");
        push.putString("u", u);
        return push;
    }

    /**
     * Needs an exact match against a message logged under the tag, not a prefix.
     */
    private static boolean logged(String tag, String message) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.equals(message)) return true;
        }
        return false;
    }

    @Test
    public void articlePushIsPostedAndItsTapOpensTheArticle() throws Exception {
        // The payload's own "title" becomes the notification text, in place of the bundle's
        // message; the header becomes the title.
        Notification notification = receive(push("{\"url\": \"" + ARTICLE + "\", \"title\": \"Payload title\"}"));
        assertEquals("Header text", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Payload title", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(Notification.BigTextStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Payload title", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        assertEquals(app.getString(R.string.hindi_share), notification.actions[0].title.toString());
        // Action 0 wraps a chooser; the share intent inside its EXTRA_INTENT has text that begins
        // with the payload title, a space, then the url.
        Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Payload title " + ARTICLE));
        assertEquals(app.getString(R.string.hindi_settings), notification.actions[1].title.toString());
        // The Settings action carries a stack of intents; the last, topmost one must be
        // SettingsActivity.
        Intent[] settings = shadowOf(notification.actions[1].actionIntent).getSavedIntents();
        assertEquals(SettingsActivity.class.getName(), settings[settings.length - 1].getComponent().getClassName());
        assertTrue(logged("Tracker", "Hit: category=push, action=PUSH_DELIVER, label=Header text"));

        NavigatorActivity navigator = tap(notification);
        // NavigatorActivity only routes the push and finishes at once.
        assertTrue(navigator.isFinishing());
        // the article opens over its parent stack
        Intent article = null;
        // Drains the whole started-activity queue and keeps the NewsArticleActivity start,
        // skipping the parent activities started before it.
        for (Intent started = shadowApp.getNextStartedActivity(); started != null; started = shadowApp.getNextStartedActivity()) {
            if (started.getComponent().getClassName().equals(NewsArticleActivity.class.getName())) article = started;
        }
        assertEquals("ind-vs-aus-second-t20-preview", article.getStringExtra("ID"));
        assertTrue(logged("Tracker", "Hit: category=push, action=PUSH_OPEN, label=Payload title"));
        // Building the article activity makes it load the article from the test server; the wait
        // ends when its title appears.
        NewsArticleActivity shown = Robolectric.buildActivity(NewsArticleActivity.class, article).setup().get();
        waitUntil(() -> {
            TextView title = shown.findViewById(R.id.detail_title_text_view);
            return title != null && title.getText().toString().startsWith("दूसरे टी20 से पहले");
        });
    }

    @Test
    public void pushWithoutPayloadAfterAnArticlePushShowsItsOwnMessageAndOpensNothing() throws Exception {
        // The article push comes first and is cancelled, so receive's one-notification check holds
        // for the next push.
        Notification article = receive(push("{\"url\": \"" + ARTICLE + "\", \"title\": \"Payload title\"}"));
        ((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        Notification notification = receive(push(null));
        // Without a payload, both the text and the big text fall back to the bundle's "title"
        // message.
        assertEquals("Message text", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Message text", notification.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        Intent share = shadowOf(notification.actions[0].actionIntent).getSavedIntent().getParcelableExtra(Intent.EXTRA_INTENT);
        // nothing of the earlier push: its own message, no link, then the app link
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Message text null\n -via "));

        NavigatorActivity navigator = tap(notification);
        assertTrue(navigator.isFinishing());
        // Tapping a push with no url starts nothing after NavigatorActivity.
        assertNull(shadowApp.getNextStartedActivity());
        // No PUSH_OPEN hit is logged, because nothing was opened.
        assertEquals(0, ShadowLog.getLogsForTag("Tracker").stream().filter(item -> item.msg.contains("PUSH_OPEN")).count());

        // the article push's buttons still work after the later push, its Share with its own text
        article.actions[1].actionIntent.send();
        // Settings is sent before Share; the loop below keeps only the chooser start, so the
        // Settings starts are skipped.
        article.actions[0].actionIntent.send();
        Intent chooser = null;
        for (Intent started = shadowApp.getNextStartedActivity(); started != null; started = shadowApp.getNextStartedActivity()) {
            if (Intent.ACTION_CHOOSER.equals(started.getAction())) chooser = started;
        }
        share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Payload title " + ARTICLE));
    }

    @Test
    public void laterLaunchResendsTagsOnlyWhenTheLastUploadFailed() throws Exception {
        // The app's launch at test start uploads the tags; the later checks depend on that first
        // upload having finished.
        waitUntil(() -> tagsSent());
        // a later launch after a good upload sends nothing
        ShadowLog.clear();
        // Calling onCreate again stands in for a later launch; idling the main looper runs its
        // posted work, so an upload would have logged by then.
        app.onCreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(tagsSent());

        // the app died before the upload was confirmed, and notifications were turned off
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("SPORT_PREFERENCE_UPLOADED", false).putBoolean("ENABLE_NOTIFICATIONS", false).apply();
        // With SPORT_PREFERENCE_UPLOADED false this launch uploads again. ENABLE_NOTIFICATIONS
        // false means the tags go up while PushManager stays unregistered.
        app.onCreate();
        waitUntil(() -> tagsSent());
        assertFalse(PushManager.getInstance(app).isRegistered());
    }

    /**
     * "Tags saved" logged under PreferenceHelper is the sign that an upload finished.
     */
    private static boolean tagsSent() {
        return ShadowLog.getLogsForTag("PreferenceHelper").stream().anyMatch(item -> item.msg.startsWith("Tags saved"));
    }
}
