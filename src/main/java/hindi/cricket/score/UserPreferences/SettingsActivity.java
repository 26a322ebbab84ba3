/*
 * Settings screen that hosts the sport selection list and the controls for push notifications and
 * article images, and writes each change through PreferenceHelper. Leaving by the back arrow or
 * the system back key first asks the hosted fragment to save the chosen sports, then navigates up.
 * Through the listener callbacks implemented below, the fragment can instead finish this activity
 * or restart the app at MainActivity.
 */
package hindi.cricket.score.UserPreferences;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import hindi.cricket.score.Helpers.KeedaActivity;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.MainActivity;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.R;

import java.util.ArrayList;

public class SettingsActivity extends KeedaActivity
        implements SportSelectionListFragment.OnBoardingFragmentInteractionListener {

    private static final String TAG = SettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        final LinearLayout toolbar = (LinearLayout) findViewById(R.id.settings_toolbar);
        toolbar.setBackgroundColor(KeedaApp.getColorRes(R.color.colorPrimary));
        ((TextView) toolbar.findViewById(R.id.pageTitle)).setText(R.string.hindi_settings);
        final ImageView backButton = ((ImageView) toolbar.findViewById(R.id.backButtonImage));
        final ImageView shareButton = (ImageView) toolbar.findViewById(R.id.share_button);
        final Switch notificationSwitch = (Switch) findViewById(R.id.settings_notification_switch);
        final Spinner showImagesSpinner = (Spinner) findViewById(R.id.settings_show_images_spinner);

        // The fragment is added under TAG so that saveUsersSports can find it again by that same
        // tag; if the two tags differ, the sports are never saved on exit.
        final SportSelectionListFragment sportSelectionListFragment = SportSelectionListFragment.newInstance("SETTINGS");
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, sportSelectionListFragment, TAG)
                .commit();

        // Reading the notification value has a side effect: when no value is stored yet, it
        // registers for push and stores true. The image preference read on the next line likewise
        // stores 2 when nothing is stored.
        notificationSwitch.setChecked(PreferenceHelper.getNotificationsValue());
        showImagesSpinner.setSelection(PreferenceHelper.getArticleImagePreferences());

        // The listeners are attached only after the initial values are set, so the setChecked call
        // above neither shows a toast nor registers again.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(KeedaApp.getContext(), KeedaApp.getStringResources(R.string.notification_on_text), Toast.LENGTH_SHORT).show();
                    PreferenceHelper.registerForPush();
                } else {
                    Toast.makeText(KeedaApp.getContext(), KeedaApp.getStringResources(R.string.notification_off_text), Toast.LENGTH_SHORT).show();
                    PreferenceHelper.unregisterForPush();
                }
            }
        });

        showImagesSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // The spinner position is stored as it is, so the item order must match the
                // meaning PreferenceHelper gives it: 0 shows images only on Wi-Fi, 1 never shows
                // them and 2 always does. Any other position is stored as 2.
                PreferenceHelper.setArticleImagePreferences(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                // With no selection, the Wi-Fi-only value 0 is stored.
                PreferenceHelper.setArticleImagePreferences(0);
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                KeedaActivity.KeedaShareHelper.share(SettingsActivity.this);
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Sports are saved first, while the fragment is still attached.
        saveUsersSports();
        navigateUp(this);
    }

    private void saveUsersSports() {
        final Fragment fragment = getSupportFragmentManager().findFragmentByTag(TAG);
        // If the fragment is missing or of another type, nothing is saved and only a toast is
        // shown.
        if (fragment instanceof SportSelectionListFragment) {
            ((SportSelectionListFragment) fragment).saveUsersSportPref();
        } else {
            Toast.makeText(this, "Unable to save preferences", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void killActivity() {
        finish();
    }

    @Override
    public void redirectToMainActivity(ArrayList<SportsBean> sportsList) {
        // Clearing the task leaves MainActivity as the only activity.
        final Intent mainIntent = new Intent(this, MainActivity.class);
        // MainActivity reads the chosen sports under this extra key.
        mainIntent.putParcelableArrayListExtra(SportSelectionHelper.USER_PREF_LIST, sportsList);
        mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // This screen is finished only after the start has been issued; if no activity resolves
        // the intent, it stays open.
        if (mainIntent.resolveActivity(getPackageManager()) != null) {
            startActivity(mainIntent);
            killActivity();
        } else {
            // Display error message here.
            Toast.makeText(this, "Unable to launch MainActivity", Toast.LENGTH_SHORT).show();
        }
    }
}
