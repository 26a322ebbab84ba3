/*
 * Gives the Robolectric tests one local HTTP server per test class, plus helpers that drive the
 * app against it. startServer runs once before any test of a subclass and stopServer once after
 * all of them. The static server field is therefore shared by every test in a class, and a test
 * that restarts the server must put the new one back in it. waitUntil polls a condition while
 * draining the main looper, and waitWithClock also advances that looper's clock. openMatchCentre
 * takes the match centre through its whole start-up and then blocks in waitUntil until its loading
 * layout is gone.
 */
package hindi.cricket.score;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import hindi.cricket.score.MatchCentre.MatchCentreActivity;

import replacement.ReplacementServer;

/**
 * Base of the tests that run the app against the replacement server: the server starts before the
 * app is created (the JVM proxy setting points the app at it) and stops after the class.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        // This stops whichever server the field holds at the end, including one a test started
        // after stopping the first.
        server.stop();
    }

    /**
     * Runs the main looper until the condition holds, while the app's network calls and
     * background tasks finish on their own threads; fails after ten seconds.
     */
    public static void waitUntil(Callable<Boolean> condition) throws Exception {
        // The deadline is wall-clock time, so the looper work and the 10 ms sleeps both use it up.
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            // Runs all work already due on the main looper, such as results posted by the app's
            // worker threads, so the check below can see them.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            // Gives the worker threads time to post their results; without the sleep the loop
            // would spin on the looper.
            Thread.sleep(10);
        }
        // Reached only when the deadline passes without the condition ever returning true.
        fail("condition not met in time");
    }

    /**
     * Like waitUntil, but the main looper's clock moves too, 20 ms a round, for delayed work such
     * as Picasso's hand-over of an image or a scroll animation.
     */
    public static void waitWithClock(Callable<Boolean> condition) throws Exception {
        waitUntil(() -> {
            // Each round advances the looper's clock by 20 ms before the check. Looper time
            // therefore moves only as far as the rounds that fit in ten real seconds.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.call();
        });
    }

    public static String text(View parent, int id) {
        // Throws ClassCastException if the id names a view that is not a TextView, and
        // NullPointerException if no view with that id is under parent.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Opens the match centre with the "match_id" extra, as ScheduleItemFragment and
     * NavigatorActivity do, and waits for its first answer. As on a device, where the window is
     * added with onResume, the pages are laid out before that answer.
     */
    public static ActivityController<MatchCentreActivity> openMatchCentre(String matchId) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MatchCentreActivity.class).putExtra("match_id", matchId);
        // The controller calls the lifecycle methods one by one in this order; postCreate(null)
        // means no saved state is restored.
        final ActivityController<MatchCentreActivity> controller = Robolectric.buildActivity(MatchCentreActivity.class, intent)
                .create().start().postCreate(null).visible().resume().postResume();
        // The loading layout turning GONE is taken as the first answer having arrived; if it never
        // hides, the test fails after ten seconds.
        waitUntil(() -> controller.get().findViewById(R.id.loading_layout).getVisibility() == View.GONE);
        return controller;
    }
}
