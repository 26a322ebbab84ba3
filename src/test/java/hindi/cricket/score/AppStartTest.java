/*
 * Checks that Robolectric builds KeedaApp as the application class from the manifest, and that
 * starting MainActivity shows a force-update dialog whose download button carries the
 * download_new_app text.
 */
package hindi.cricket.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;

public class AppStartTest extends ServerTest {

    @Test
    public void appStartsFromManifestAndMainActivityShowsForceUpdateDialog() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof KeedaApp);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.download_new_app), ((android.widget.Button) dialog.findViewById(R.id.b_download)).getText().toString());
    }
}
