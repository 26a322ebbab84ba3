/*
 * Tests the rate-the-app prompt that MainActivity shows at launch. The prompt is gated by four
 * preference values: articles read, launches, time since first launch, and time since the prompt
 * was last shown. allowPrompt sets all four just past their limits. Each test then launches,
 * answers dialogs by clicking their buttons and follows the chain: like leads to a rate dialog,
 * dislike to a feedback-by-mail dialog. Preferences persist between launches within a test, so a
 * final launch shows whether an answer ended the prompts for good.
 */
package hindi.cricket.score;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;

public class RateDialogTest extends ServerTest {
    /**
     * One day in milliseconds, 86,400,000; the L suffix keeps the product in long arithmetic.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final long MINUTE = 60 * 1000L;

    /**
     * The most recent launch, kept so tests can check which activity it started.
     */
    private MainActivity activity;

    private static SharedPreferences prefs() {
        return KeedaApp.getInstance().getSharedPreferences();
    }

    // every counter just past its limit
    private static void allowPrompt() {
        // 11 articles, 6 launches, a first launch 3 days and 1 minute ago, and a last prompt 2
        // days and 1 minute ago. The first test lowers each value to 10, 5, or a minute short of 3
        // or 2 days, and then no prompt appears.
        prefs().edit().putInt("ARTICLE_READ_COUNT", 11).putInt("APP_LAUNCH_COUNT", 6)
                .putLong("APP_FIRST_LAUNCH_DATE", System.currentTimeMillis() - 3 * DAY - MINUTE)
                .putLong("DIALOG_LAST_SHOWN", System.currentTimeMillis() - 2 * DAY - MINUTE).apply();
    }

    // the prompt MainActivity shows before the force-update dialog, or null
    private AlertDialog launch() {
        // Counting from the dialogs shown before keeps earlier launches in the same test out of
        // the count. Two new dialogs mean the first is the prompt; more than two fails the test.
        int before = ShadowDialog.getShownDialogs().size();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        assertTrue(shown.size() - before <= 2);
        return shown.size() - before == 2 ? (AlertDialog) shown.get(before) : null;
    }

    /**
     * Returns the dialog the click opened, or null when the latest dialog is still the one
     * answered, meaning the click opened nothing new.
     */
    private AlertDialog answer(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        shadowOf(getMainLooper()).idle();
        AlertDialog next = ShadowAlertDialog.getLatestAlertDialog();
        return next == dialog ? null : next;
    }

    private String title(AlertDialog dialog) {
        return shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void promptWaitsUntilEveryCounterAllowsIt() throws Exception {
        // Each pass resets all four values, then moves one key just short of its limit; every
        // single shortfall must block the prompt.
        String[] shortKeys = {"ARTICLE_READ_COUNT", "APP_LAUNCH_COUNT", "APP_FIRST_LAUNCH_DATE", "DIALOG_LAST_SHOWN"};
        for (String key : shortKeys) {
            allowPrompt();
            SharedPreferences.Editor editor = prefs().edit();
            if (key.equals("ARTICLE_READ_COUNT")) editor.putInt(key, 10);
            if (key.equals("APP_LAUNCH_COUNT")) editor.putInt(key, 5);
            if (key.equals("APP_FIRST_LAUNCH_DATE")) editor.putLong(key, System.currentTimeMillis() - 3 * DAY + MINUTE);
            if (key.equals("DIALOG_LAST_SHOWN")) editor.putLong(key, System.currentTimeMillis() - 2 * DAY + MINUTE);
            editor.apply();
            assertNull(key, launch());
        }
        allowPrompt();
        // With every value past its limit, the prompt shows, titled with the feedback string.
        AlertDialog prompt = launch();
        assertEquals(activity.getString(R.string.hindi_feedback), title(prompt));
        assertTrue(prompt.isShowing());
        // the prompt waits two days before it comes back
        assertNull(launch());
    }

    @Test
    public void likingTheAppLeadsToTheStoreOrEndsThePrompts() throws Exception {
        allowPrompt();
        // Liking the app in the first prompt leads to the rate-us dialog.
        AlertDialog rate = answer(launch(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.hindi_rate_us), title(rate));
        // later: nothing is recorded, the prompt comes back after two days
        assertNull(answer(rate, AlertDialog.BUTTON_NEGATIVE));
        // Choosing later starts nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Resetting the values brings the prompt back so the other rate answer can be tested.
        allowPrompt();
        rate = answer(launch(), AlertDialog.BUTTON_POSITIVE);
        assertNull(answer(rate, AlertDialog.BUTTON_POSITIVE));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link names this app's package.
        assertEquals("market://details?id=hindi.cricket.score", store.getDataString());
        allowPrompt();
        // After the store has opened, even values past every limit bring no prompt.
        assertNull(launch());
    }

    @Test
    public void alreadyRatedEndsThePrompts() throws Exception {
        allowPrompt();
        // Like, then the neutral (already rated) button: no further dialog and no activity.
        assertNull(answer(answer(launch(), AlertDialog.BUTTON_POSITIVE), AlertDialog.BUTTON_NEUTRAL));
        assertNull(shadowOf(activity).getNextStartedActivity());
        allowPrompt();
        assertNull(launch());
    }

    @Test
    public void dislikingTheAppAsksForFeedbackByMail() throws Exception {
        allowPrompt();
        // Disliking opens a second dialog that uses the same feedback title as the first prompt.
        AlertDialog feedback = answer(launch(), AlertDialog.BUTTON_NEGATIVE);
        assertNotNull(feedback);
        assertEquals(activity.getString(R.string.hindi_feedback), title(feedback));
        assertNull(answer(feedback, AlertDialog.BUTTON_POSITIVE));
        // Agreeing starts a chooser wrapping a "text/email" intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/email", mail.getType());
        allowPrompt();
        assertNull(launch());
    }
}
