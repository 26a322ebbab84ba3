/*
 * Base FragmentActivity that gives subclasses a main-thread Handler and a shared Up-navigation
 * routine. A nested static helper builds share, feedback and Play Store intents. navigateUp either
 * rebuilds a back stack, goes to the declared parent, or falls back to MainActivity. The helpers
 * read strings and send analytics through KeedaApp's static methods, so they work only after
 * KeedaApp.onCreate has stored the application context and tracker.
 */
package hindi.cricket.score.Helpers;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.NavUtils;
import android.support.v4.app.TaskStackBuilder;

import hindi.cricket.score.R;

/**
 * Custom activity to add any multiple utilities across
 */
public class KeedaActivity extends FragmentActivity {

    private static final String TAG = KeedaActivity.class.getSimpleName();

    /**
     * Public so subclasses can post work; it is null until onCreate has run.
     */
    public Handler mKeedaHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The decor view returns a null handler while it is not yet attached to a window, so a
        // fresh Handler is created on the current (main) thread's looper.
        mKeedaHandler = getWindow().getDecorView().getHandler();
        if (mKeedaHandler == null) {
            mKeedaHandler = new Handler();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Works on the activity passed in, but the fallback branch builds its intent from, and starts
     * it with, this instance while finishing the given activity.
     */
    public void navigateUp(Activity activity) {
        Intent upIntent = NavUtils.getParentActivityIntent(activity);

        if (upIntent != null) {
            // A task root has nothing of this app below it, so the parent stack is rebuilt there
            // too; otherwise Up would leave the app.
            if (NavUtils.shouldUpRecreateTask(activity, upIntent) || activity.isTaskRoot()) {
                // This activity is NOT part of this app's task, so create a new task
                // when navigating up, with a synthesized back stack.
                TaskStackBuilder.create(activity)
                        .addNextIntentWithParentStack(upIntent)
                        .startActivities();
            } else {
                // This activity is part of this app's task, so simply
                // navigate up to the logical parent activity.
                NavUtils.navigateUpTo(activity, upIntent);
            }
        } else {
            // no parent activity declared, so fall back to the main activity
            Intent i = new Intent(this, MainActivity.class);
            // CLEAR_TOP reuses an existing MainActivity in the task and drops every activity above
            // it, rather than stacking a second copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            activity.finish();
        }
    }

    public static class KeedaShareHelper {

        /**
         * Logs a Share click, then offers the title plus a via line and the app link as plain text
         * through a chooser; for example, title T becomes "T\n -via <app link>".
         */
        public static void share(Context context, String activityTitle) {
            KeedaApp.sendClickEvent("Share", activityTitle);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            String appLinkString = "\n -via " + KeedaApp.getStringResources(R.string.app_link);

            sharingIntent.setType("text/plain");

            String shareBody = activityTitle + appLinkString;
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            context.startActivity(Intent.createChooser(sharingIntent, "शेयर कीजिये:"));
        }

        /**
         * Same flow as the titled overload, but the text comes from the share_string resource.
         */
        public static void share(Context context) {
            String activityTitle = KeedaApp.getStringResources(R.string.share_string);
            KeedaApp.sendClickEvent("Share", activityTitle);
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            String appLinkString = "\n -via " + KeedaApp.getStringResources(R.string.app_link);

            sharingIntent.setType("text/plain");

            String shareBody = activityTitle + appLinkString;
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            context.startActivity(Intent.createChooser(sharingIntent, "शेयर कीजिये:"));
        }

        /**
         * Builds the same plain-text intent but returns it unstarted, with no chooser and no
         * analytics event.
         */
        public static Intent share(String activityTitle) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            String appLinkString = "\n -via " + KeedaApp.getStringResources(R.string.app_link);

            sharingIntent.setType("text/plain");

            String shareBody = activityTitle + appLinkString;
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            return sharingIntent;
        }

        /**
         * The body starts with the device and app details from userAgentHeaderValue, so every
         * feedback mail carries the phone model and app version.
         */
        public static void sendFeedback(Context context) {
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            emailIntent.setType("text/email");
            emailIntent.putExtra(Intent.EXTRA_EMAIL,
                    new String[]{KeedaApp.getStringResources(R.string.contact_email)});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "SK Hindi App Feedback");
            emailIntent.putExtra(Intent.EXTRA_TEXT, KeedaApp.userAgentHeaderValue() + "\n\nप्यारे खेलसाथी,\n");
            context.startActivity(Intent.createChooser(emailIntent, "सुझाव दे:"));
        }

        /**
         * Opens the store app through the market scheme with the package name as id; if no
         * activity handles that scheme, the catch opens the store's web page instead.
         */
        public static void sendToPlayStore(Context context, String packageName) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            KeedaApp.sendClickEvent("Play store", uri.toString());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

            // NO_HISTORY keeps the store screen from staying in the back stack once the user
            // leaves it.
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                    Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                context.startActivity(goToMarket);
            } catch (ActivityNotFoundException e) {
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id=" + packageName)));
            }
        }

    }

}
