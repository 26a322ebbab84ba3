/*
 * Decides when to ask the user for a rating, using counters and timestamps kept in the app's
 * SharedPreferences. initRateApp records the first launch time and counts a launch,
 * increaseArticleReadCount counts reads, and showRateUsDialog checks every threshold before it
 * opens a like/dislike dialog. That dialog leads to either a rate dialog or a feedback dialog.
 * Some buttons set a feedback flag that ends all later prompts, and each prompt stamps a time that
 * spaces the prompts at least two days apart.
 */
package hindi.cricket.score.Helpers.RateApp;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import hindi.cricket.score.Helpers.KeedaActivity;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.R;

public class RateAppHelper {

    private static final String TAG = RateAppHelper.class.getSimpleName();
    private static final String APP_FIRST_LAUNCH_DATE = "APP_FIRST_LAUNCH_DATE";
    private static final String APP_LAUNCH_COUNT = "APP_LAUNCH_COUNT";
    private static final String ARTICLE_READ_COUNT = "ARTICLE_READ_COUNT";
    private static final String DIALOG_LAST_SHOWN = "DIALOG_LAST_SHOWN";
    private static final String FEEDBACK_REGISTERED = "FEEDBACK_REGISTERED";
    /**
     * Both count limits are exceeded strictly: at least 11 reads and 6 launches are needed.
     */
    private static final int READ_COUNT_LIMIT = 10;
    private static final int LAUNCH_COUNT_LIMIT = 5;
    /**
     * Computed in int arithmetic: 1000*60*60*24*3 = 259,200,000 and the two-day value is
     * 172,800,000, both below Integer.MAX_VALUE, so neither overflows before widening to long.
     */
    private static final long FIRST_LAUNCH_DIFF_LIMIT = 1000 * 60 * 60 * 24 * 3; //3 days
    private static final long DIALOG_LAST_SHOWN_LIMIT = 1000 * 60 * 60 * 24 * 2; //2 days


    /**
     * Each call counts one launch; the first launch time is written only once and is never moved
     * afterwards.
     */
    public static void initRateApp() {
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // init app launch time
        if (!sharedPreferences.contains(APP_FIRST_LAUNCH_DATE)) {
            // apply() writes to disk in the background, but the in-memory preferences see the
            // value at once, so the reads that follow get it.
            editor.putLong(APP_FIRST_LAUNCH_DATE, System.currentTimeMillis()).apply();
        }
        // increase app launch count
        increaseAppLaunchCount();
    }


    /**
     * If the key is missing, now is stored and returned, giving a difference of zero, so the
     * three-day check fails on that call.
     */
    private static long getFirstLaunchDate() {
        long previousTime;
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(APP_FIRST_LAUNCH_DATE)) {
            previousTime = sharedPreferences.getLong(APP_FIRST_LAUNCH_DATE, System.currentTimeMillis());
        } else {
            previousTime = System.currentTimeMillis();
            editor.putLong(APP_FIRST_LAUNCH_DATE, previousTime).apply();
        }
        return previousTime;
    }

    /**
     * A missing key stores 1; after that, each call reads the value and adds one: absent → 1 → 2 →
     * 3.
     */
    public static void increaseArticleReadCount() {
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int currentReadCount;
        if (sharedPreferences.contains(ARTICLE_READ_COUNT)) {
            currentReadCount = sharedPreferences.getInt(ARTICLE_READ_COUNT, 1);
            currentReadCount += 1;
            editor.putInt(ARTICLE_READ_COUNT, currentReadCount).apply();
        } else {
            editor.putInt(ARTICLE_READ_COUNT, 1).apply();
        }
    }

    /**
     * A missing key returns 0 but stores 1, so the next call reports 1.
     */
    private static int getArticleReadCount() {
        int previousCount = 0;
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(ARTICLE_READ_COUNT)) {
            previousCount = sharedPreferences.getInt(ARTICLE_READ_COUNT, 1);
        } else {
            editor.putInt(ARTICLE_READ_COUNT, 1).apply();
        }
        return previousCount;
    }

    public static void increaseAppLaunchCount() {
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        int previousCount;
        if (sharedPreferences.contains(APP_LAUNCH_COUNT)) {
            previousCount = sharedPreferences.getInt(APP_LAUNCH_COUNT, 1);
            previousCount += 1;
            editor.putInt(APP_LAUNCH_COUNT, previousCount).apply();
        } else {
            editor.putInt(APP_LAUNCH_COUNT, 1).apply();
        }
    }

    /**
     * A missing key reports 1, the same value it stores.
     */
    private static int getAppLaunchCount() {
        int previousCount = 1;
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(APP_LAUNCH_COUNT)) {
            previousCount = sharedPreferences.getInt(APP_LAUNCH_COUNT, 1);
        } else {
            editor.putInt(APP_LAUNCH_COUNT, 1).apply();
        }
        return previousCount;
    }

    /**
     * True while the stored count is at most 1, which covers the whole first launch after
     * initRateApp has stored 1.
     */
    public static boolean isFirstAppLaunch() {
        return getAppLaunchCount() < 2;
    }

    /**
     * A missing key returns 0 and stores 1; either value makes now minus it far larger than two
     * days, so the spacing check passes until a real time is stored.
     */
    private static long getDialogLastShown() {
        long lastShown = 0;
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(DIALOG_LAST_SHOWN))
            lastShown = sharedPreferences.getLong(DIALOG_LAST_SHOWN, System.currentTimeMillis());
        else
            editor.putLong(DIALOG_LAST_SHOWN, 1).apply();

        return lastShown;
    }

    /**
     * The only caller passes the current time, so both branches store now.
     */
    private static void setDialogLastShown(long time) {
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(DIALOG_LAST_SHOWN)) {
            editor.putLong(DIALOG_LAST_SHOWN, time).apply();
        } else {
            editor.putLong(DIALOG_LAST_SHOWN, System.currentTimeMillis()).apply();
        }
    }

    /**
     * Both branches store true; once set, the flag is never cleared here.
     */
    private static void setUserFeedBackReceived() {
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(FEEDBACK_REGISTERED)) {
            editor.putBoolean(FEEDBACK_REGISTERED, true).apply();
        } else {
            editor.putBoolean(FEEDBACK_REGISTERED, true).apply();
        }
    }

    /**
     * A missing key is stored as false and reported as false.
     */
    private static boolean getUserFeedBackReceived() {
        boolean userFeedBackReceived = false;
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(FEEDBACK_REGISTERED)) {
            userFeedBackReceived = sharedPreferences.getBoolean(FEEDBACK_REGISTERED, false);
        } else {
            editor.putBoolean(FEEDBACK_REGISTERED, false).apply();
        }
        return userFeedBackReceived;
    }

    /**
     * Example: 12 reads, 6 launches, first launch 4 days ago, last prompt 3 days ago and no
     * feedback, so the dialog shows. A prompt exactly 2 days ago gives 172,800,000, which is not
     * greater than the limit, so it does not show.
     */
    public static void showRateUsDialog(Context context) {
        // These getters also store their default keys when absent, so the first call writes
        // preferences even if no dialog follows.
        int articleReadCount = getArticleReadCount();
        int appLaunchCount = getAppLaunchCount();
        long firstLaunchTimeDiff = System.currentTimeMillis() - getFirstLaunchDate();              // in milliseconds
        long dialogLastShownDiff = System.currentTimeMillis() - getDialogLastShown();              // in milliseconds

        // Because && short-circuits, the feedback flag is read, and its default stored, only when
        // both counts already pass.
        boolean show = (articleReadCount > READ_COUNT_LIMIT) && (appLaunchCount > LAUNCH_COUNT_LIMIT)
                && (!getUserFeedBackReceived()) && (firstLaunchTimeDiff > FIRST_LAUNCH_DIFF_LIMIT)
                && (dialogLastShownDiff > DIALOG_LAST_SHOWN_LIMIT);
        if (show) {
            // create dialog
            createDialog(context);
        }
    }

    private static void createDialog(final Context context) {
        if (context != null) {
            // The time is stamped before any button is pressed, so even Later delays the next
            // prompt by two days.
            setDialogLastShown(System.currentTimeMillis());
            // The dialog cannot be cancelled, so Back or an outside tap cannot close it; the user
            // must pick a button.
            new AlertDialog.Builder(context)
                    .setTitle(R.string.hindi_feedback)
                    .setMessage("क्या आपको ऐप पसंद आ रही है?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KeedaApp.sendClickEvent("Rate App", "like_app");
                            // user hasn't provided feedback - move to rate module
                            createRateDialog(context);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KeedaApp.sendClickEvent("Rate App", "dislike_app");
                            // user hasn't provided feedback - get feedback module
                            createFeedbackDialog(context);
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }

    private static void createRateDialog(final Context context) {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.hindi_rate_us)
                    .setMessage("5 स्टार देकर हमें प्रोत्साहित करें")
                    .setPositiveButton(R.string.rate_5_star, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // mark feedback received
                            setUserFeedBackReceived();
                            KeedaApp.sendClickEvent("Rate App", "rate_on_play_store");
                            KeedaActivity.KeedaShareHelper.sendToPlayStore(context, context.getPackageName());
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Later leaves the flag unset, so the whole flow can repeat once two
                            // more days pass.
                            KeedaApp.sendClickEvent("Rate App", "later");
                            dialog.dismiss();
                        }
                    })
                    .setNeutralButton(R.string.rated, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Saying the app is already rated also ends all future prompts.
                            setUserFeedBackReceived();
                            KeedaApp.sendClickEvent("Rate App", "already rated");
                            dialog.dismiss();
                        }
                    }).
                    setCancelable(false)
                    .show();
        }
    }

    private static void createFeedbackDialog(final Context context) {
        if (context != null) {
            new AlertDialog.Builder(context)
                    .setTitle(R.string.hindi_feedback)
                    .setMessage("कृपया हमें बतायें की आपको ऐप क्यों पसंद नहीं आई, हम उसे सुधाने की पूरी कोशिश करेंगे")
                    .setPositiveButton(R.string.hindi_feedback, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // mark feedback received
                            setUserFeedBackReceived();
                            KeedaApp.sendClickEvent("Rate App", "send_feedback_mail");
                            KeedaActivity.KeedaShareHelper.sendFeedback(context);
                            dialog.dismiss();
                        }
                    })
                    .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            KeedaApp.sendClickEvent("Rate App", "later");
                            dialog.dismiss();
                        }
                    })
                    .setCancelable(false)
                    .show();
        }
    }
}
