/*
 * Tests the crash path. KeedaApp's uncaught-exception handler stores a crash as AppCrashData in
 * DbSingleton and passes it on to the default handler it found. SendCrashReportsService, which the
 * app starts, posts each stored report to the upload path and deletes the ones the server accepts.
 * A class-level default handler records the passed-on throwable in passedOn, and it is reinstalled
 * after each test. startService first checks that the intent names the service, then runs onCreate
 * and onStartCommand on it.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLog;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Service.SendCrashReportsService;
import hindi.cricket.score.Model.CrashReporting.AppCrashData;

public class CrashReportJobsTest extends ServerTest {
    /**
     * Path whose request count the test server keeps; the refused-report test compares counts
     * before and after the service runs.
     */
    private static final String UPLOAD_PATH = "/catch-hindi-cricket-app-error-logs";
    /**
     * Set on the crashing thread and read on the test thread after join.
     */
    private static final AtomicReference<Throwable> passedOn = new AtomicReference<>();

    // KeedaApp passes each crash on to the default handler it found: without this one that is
    // null on a plain JVM, or the handler of an app from an earlier test, which stores it again.
    @BeforeClass
    public static void setDefaultHandler() {
        Thread.setDefaultUncaughtExceptionHandler((thread, throwable) -> passedOn.set(throwable));
    }

    @After
    public void dropAppHandler() {
        setDefaultHandler();
    }

    private static SendCrashReportsService startService(Intent intent) {
        assertEquals(new ComponentName(RuntimeEnvironment.getApplication(), SendCrashReportsService.class), intent.getComponent());
        // Runs onStartCommand with flags 0 and start id 1.
        return Robolectric.buildService(SendCrashReportsService.class, intent).create().startCommand(0, 1).get();
    }

    @Test
    public void uncaughtCrashIsStoredWithCauseLineAndUploadedByTheServiceItStarts() throws Exception {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Taking this intent off the queue means the next started service is the one the crash
        // handler starts.
        app.getNextStartedService(); // the one KeedaApp.onCreate started
        Thread thread = new Thread(() -> {
            try {
                // The expected NullPointerException is wrapped, so the stored cause has to reach
                // past the wrapper to the first cause, as the regex below requires.
                KeedaApp.addProtocolToURL(null);
            } catch (NullPointerException e) {
                throw new IllegalStateException("wrapped", e);
            }
        });
        thread.start();
        // The uncaught handler runs on the dying thread before it ends. Joining therefore
        // guarantees the report is stored and passedOn is set before the assertions.
        thread.join();

        Throwable crash = passedOn.get();
        assertTrue(crash instanceof IllegalStateException);
        List<AppCrashData> stored = DbSingleton.getInstance().readAllAppCrashData();
        assertEquals(1, stored.size());
        AppCrashData report = stored.get(0);
        // The line of the first cause, then its first frame in the app's package.
        assertTrue(report.getErrorCause(), report.getErrorCause().matches(" java\\.lang\\.NullPointerException.*"
                + " at hindi\\.cricket\\.score\\.Helpers\\.KeedaApp\\.addProtocolToURL\\(KeedaApp\\.java:\\d+\\)"));
        // The trace is the full stack string of the wrapper, not of the cause.
        assertEquals(Log.getStackTraceString(crash), report.getErrorTrace());

        SendCrashReportsService service = startService(app.getNextStartedService());
        waitUntil(() -> DbSingleton.getInstance().readAllAppCrashData().isEmpty());
        // The last form the server received belongs to this report, because only one report was
        // stored.
        Map<String, String> form = server.crashReports().get(server.crashReports().size() - 1);
        assertEquals(report.getErrorCause(), form.get("errorCause"));
        assertEquals(report.getErrorTrace(), form.get("errorTrace"));
        assertEquals(report.getTimestamp(), form.get("timestamp"));
        assertEquals(BuildConfig.VERSION_NAME, form.get("appVersion"));
        // Once every report is accepted and deleted, the service stops itself. The refused-report
        // test expects the opposite when one report is left.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void serviceDeletesAcceptedReportsAndKeepsARefusedOne() throws Exception {
        AppCrashData accepted = new AppCrashData();
        accepted.setErrorCause("java.lang.IllegalStateException: first");
        accepted.setTimestamp("1000");
        AppCrashData refused = new AppCrashData();
        // This report has no error cause. The assertions below expect the server to count its
        // request but refuse it.
        refused.setTimestamp("2000");
        DbSingleton.getInstance().createAppCrashData(accepted);
        DbSingleton.getInstance().createAppCrashData(refused);
        // Baselines, because earlier tests may already have uploaded to the same server.
        int uploads = server.requestCount(UPLOAD_PATH);
        int reports = server.crashReports().size();

        // Started as KeedaApp.onCreate started it.
        SendCrashReportsService service = startService(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        waitUntil(() -> ShadowLog.getLogsForTag("SendCrashReportsService").stream()
                .anyMatch(log -> log.msg.equals("FAILED TO UPLOAD CRASH TO SERVER")));
        // Both reports were attempted, but only the accepted one was recorded as a form, and only
        // that one was deleted.
        assertEquals(uploads + 2, server.requestCount(UPLOAD_PATH));
        assertEquals(reports + 1, server.crashReports().size());
        assertEquals("java.lang.IllegalStateException: first", server.crashReports().get(reports).get("errorCause"));
        List<AppCrashData> left = DbSingleton.getInstance().readAllAppCrashData();
        assertEquals(1, left.size());
        assertEquals("2000", left.get(0).getTimestamp());
        assertNull(left.get(0).getErrorCause());
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
