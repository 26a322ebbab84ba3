/*
 * Application subclass that, at startup, fills process-wide statics (context, singleton,
 * preferences, analytics tracker) and builds the Retrofit client. It then initialises the
 * database, ads and crash-upload service, and starts background list fetches. An
 * uncaught-exception handler saves each crash to the database and starts the upload service, then
 * passes the crash to the previous handler. The static helpers for resources, time text and the
 * interstitial counter read sContext, sharedPreferences and sTracker. Those fields are null until
 * onCreate has run, so those helpers need it first.
 */
package hindi.cricket.score.Helpers;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ArrayRes;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.res.ResourcesCompat;
import android.util.Log;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.gson.Gson;
import com.pushwoosh.PushManager;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import hindi.cricket.score.BuildConfig;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferences;
import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferencesHelper;
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager;
import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.Notifications.KeedaNotificationFactory;
import hindi.cricket.score.Helpers.RateApp.RateAppHelper;
import hindi.cricket.score.Helpers.Service.SendCrashReportsService;
import hindi.cricket.score.Helpers.Utils.ServiceUtils;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.CrashReporting.AppCrashData;
import hindi.cricket.score.R;
import hindi.cricket.score.UserPreferences.PreferenceHelper;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * {@link KeedaApp} Class to initialize shared resources / utilities for the whole app
 */
public class KeedaApp extends Application {
    public static final String SOURCE_SPORTSKEEDA = "sportskeeda";
    public static final String SOURCE_BUZZ = "buzz";
    public static final String SOURCE_YOUTUBE = "youtube";
    public static final String SOURCE_TWITTER = "twitter";
    public static final String SOURCE_COMMENT = "comment";
    public static final String SOURCE_CUSTOM = "custom";
    /**
     * Preference key holding the persisted interstitial counter read and advanced below.
     */
    public static final String adInterstialCounterFieldName = "adInterstialCounter";
    /**
     * 10 * 1024 * 1024 = 10,485,760 bytes.
     */
    public static final int HTTP_RESPONSE_DISK_CACHE_MAX_SIZE = 10 * 1024 * 1024;
    public static final String SHARED_PREFERENCES = "SKCricHindiPrefs";
    private static final String TAG = KeedaApp.class.getSimpleName();
    /**
     * Base URL for the Retrofit instance; calls declared with absolute URLs override it.
     */
    private static final String BASE_API = "http://hindi-api.example/";
    private static final String USER_AGENT_HEADER_NAME = "User-Agent";
    private static Context sContext;
    private static KeedaApp singleton;
    /**
     * Scratch copy of the stored counter; the preference, not this field, is the source of truth.
     */
    private static int currentInterstitialAdCounter;
    private static SharedPreferences sharedPreferences;
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;
    private Retrofit mRetrofit;
    // setting a ref to default uncaught exception handler class
    private Thread.UncaughtExceptionHandler mDefaultUncaughtExceptionHandler;
    private Gson mGson;
    private RefWatcher refWatcher;

    public static Context getContext() {
        return sContext;
    }

    public static KeedaApp getInstance() {
        return singleton;
    }

    public static GoogleAnalytics analytics() {
        return sAnalytics;
    }

    public static Tracker tracker() {
        return sTracker;
    }

    public static int getColorRes(int colorRes) {
        return ContextCompat.getColor(KeedaApp.getContext(), colorRes);
    }

    /**
     * Casts the application context, so it relies on the manifest naming KeedaApp as the
     * application class.
     */
    public static RefWatcher getRefWatcher(Context context) {
        KeedaApp application = (KeedaApp) context.getApplicationContext();
        return application.refWatcher;
    }

    /**
     * util method to add HTTP protocol to a ref URL
     *
     * @param baseUrl URL link, with or without protocol
     * @return new URL with the http protocol
     */
    public static String addProtocolToURL(String baseUrl) {
        String newUrl = baseUrl.replace("\\", "");
        newUrl = newUrl.replace("http://", "//");
        newUrl = newUrl.replace("https://", "//");
        newUrl = newUrl.replace("//", "http://");
        return newUrl;
    }

    /**
     * Get formatted time from timestamp epoch
     *
     * @param unixTime  timestamp epoch
     * @param translate whether to translate timestamp to Hindi
     * @return formatted time, in hindi if translated
     */
    public static String getTimestamp(long unixTime, boolean translate) {
        // Locale.US keeps day and month names as English abbreviations, which translateTimeStamp
        // then matches literally.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM, HH:mm (z)", Locale.US);
        sdf.setTimeZone(TimeZone.getDefault());
        if (translate) {
            // unixTime is in seconds; multiplying by 1000 gives the milliseconds SimpleDateFormat
            // expects.
            return translateTimeStamp(sdf.format(unixTime * 1000));
        } else
            return sdf.format(unixTime * 1000);
    }

    public static String translateTimeStamp(String timestamp) {
        // Each replacement turns ASCII text into Devanagari, so a later replacement can never
        // match the output of an earlier one.
        timestamp = timestamp.replace("GMT+05:30", "भारतीय समय");
        timestamp = timestamp.replace("Mon", "सोमवार");
        timestamp = timestamp.replace("Tue", "मंगल्वार");
        timestamp = timestamp.replace("Wed", "बुधवार");
        timestamp = timestamp.replace("Thu", "गुरुवार");
        timestamp = timestamp.replace("Fri", "शुक्रवार");
        timestamp = timestamp.replace("Sat", "शनिवार");
        timestamp = timestamp.replace("Sun", "रविवार");


        timestamp = timestamp.replace("Jan", "जनवरी");
        timestamp = timestamp.replace("Feb", "\u095e\u0930\u0935\u0930\u0940");
        timestamp = timestamp.replace("Mar", "मार्च");
        timestamp = timestamp.replace("Apr", "अप्रैल");
        timestamp = timestamp.replace("May", "मई");
        timestamp = timestamp.replace("Jun", "जून");
        timestamp = timestamp.replace("Jul", "जुलाई");
        timestamp = timestamp.replace("Aug", "आगस्त");
        timestamp = timestamp.replace("Sep", "सितम्बर");
        timestamp = timestamp.replace("Oct", "अकतूबर");
        timestamp = timestamp.replace("Nov", "नवेम्बर");
        timestamp = timestamp.replace("Dec", "दिसम्बर");
        return timestamp;
    }

    /**
     * Get date & time difference between two timestamps
     *
     * @param bigEpoch   later time epoch
     * @param smallEpoch earlier time epoch
     * @return difference in date & time between the two epochs
     */
    public static String getTimeDifference(long bigEpoch, long smallEpoch) {
        // E.g. big − small = 5400 s → 90 minutes, 1 hour, 0 days, which gives "1 <hour>" and then
        // " <and> 30 <minutes>" from 90 − 60. A day count above 0 shows days only. A negative gap
        // or one under a minute leaves the text empty, so the result is " ".
        long difference = (bigEpoch * 1000) - (smallEpoch * 1000); // date diff is in millis. Converted values to millis and found the difference

        long differenceInSeconds = difference / 1000; // difference in seconds
        long differenceInMinutes = differenceInSeconds / 60;
        long differenceInHours = differenceInMinutes / 60;
        long differenceInDays = differenceInHours / 24;

        String text = "";

        if (differenceInDays > 0) {
            text = differenceInDays + " " + getStringResources(R.string.hindi_days);
        }

        if (differenceInDays == 0 && differenceInHours > 0) {
            text = differenceInHours + " " + (differenceInHours > 1 ? getStringResources(R.string.hindi_hours) : getStringResources(R.string.hindi_hour));
        }

        if (differenceInDays == 0 && differenceInHours >= 0 && differenceInMinutes > 0) {
            if (differenceInHours == 0) {
                text = differenceInMinutes + " " + getStringResources(R.string.hindi_minutes);
            } else {
                int remainingMinutes = (int) (differenceInMinutes - (60 * differenceInHours));
                text += " " + getStringResources(R.string.hindi_and) + " " + remainingMinutes + " " + getStringResources(R.string.hindi_minutes);
            }
        }

        return " " + text;
    }

    /**
     * Returns 1 and seeds the key when it is missing; otherwise stored values of 10 or more are
     * reduced modulo 10 for the return only (stored 10 gives 0, stored 13 gives 3).
     */
    public static int getInterstitialAdCounter() {
        if (sharedPreferences.contains(adInterstialCounterFieldName)) {
            currentInterstitialAdCounter = sharedPreferences.getInt(adInterstialCounterFieldName, 1);
            if (currentInterstitialAdCounter >= 10) {
                currentInterstitialAdCounter %= 10;
            }
        } else {
            sharedPreferences.edit().putInt(adInterstialCounterFieldName, 1).apply();
            return 1;
        }

        return currentInterstitialAdCounter;
    }

    /**
     * The stored value cycles 1 to 10: stored 9 becomes 10, and stored 10 is reduced to 0 and then
     * written back as 1.
     */
    public static void incrementInterstitialAdCounter() {
        if (sharedPreferences.contains(adInterstialCounterFieldName)) {
            currentInterstitialAdCounter = sharedPreferences.getInt(adInterstialCounterFieldName, 1);
            if (currentInterstitialAdCounter >= 10) {
                currentInterstitialAdCounter %= 10;
            }

            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt(adInterstialCounterFieldName, ++currentInterstitialAdCounter).apply();
        } else {
            sharedPreferences.edit().putInt(adInterstialCounterFieldName, 1).apply();
        }
    }

    public static void sendPushEvent(String action, String label) {
        sendGenericEvent("push", action, label);
    }

    public static void sendClickEvent(String action, String label) {
        sendGenericEvent("click", action, label);
    }

    public static void sendQuickRenderingEvent(String action, String label) {
        sendGenericEvent("fast_loading", action, label);
    }

    /**
     * Every event wrapper above funnels through here with its fixed category, so this is the one
     * place to reroute analytics.
     */
    public static void sendGenericEvent(String category, String action, String label) {
        sendGAEvent(category, action, label);
    }

    /**
     * send GA event to server
     *
     * @param category desirable category
     * @param action   desirable action
     * @param label    desirable label
     */
    public static void sendGAEvent(String category, String action, String label) {
        // sTracker is set in onCreate; calling this before then fails on a null tracker.
        sTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .build());
    }

    public static Drawable getDrawableResources(int drawableResourceId) {
        return ResourcesCompat.getDrawable(getContext().getResources(), drawableResourceId, null);
    }

    public static String getStringResources(@StringRes int stringResourceId) {
        return getContext().getResources().getString(stringResourceId);
    }

    public static String[] getStringArrayResources(@ArrayRes int stringArrayResourceId) {
        return getContext().getResources().getStringArray(stringArrayResourceId);
    }

    /**
     * Takes a dimension resource id, not a dp number, and returns its size in whole pixels.
     */
    public static int getIntFromDp(int dpResource) {
        return getContext().getResources().getDimensionPixelSize(dpResource);
    }

    /**
     * Rounds to the nearest pixel, e.g. 3 dp at density 1.5 → 4.5 + 0.5 = 5.0 → 5.
     */
    public static int getMetricInDP(float dps) {
        final float scale = getContext().getResources().getDisplayMetrics().density;
        return (int) ((dps * scale) + 0.5f);
    }

    public static int getScreenWidth() {
        // Uses system resources, so the width is the whole display's and needs no app context.
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public Retrofit getRetrofitInstance() {
        return mRetrofit;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The statics are set first because the static helpers in this class, and anything started
        // below that uses them, read these fields.
        sContext = this.getApplicationContext();
        singleton = this;
        sharedPreferences = getSharedPreferences(SHARED_PREFERENCES, MODE_PRIVATE);
        // The database must exist before the exception handler is installed, since that handler
        // writes crash rows to it.
        DbSingleton.initializeInstance(getApplicationContext());
        RateAppHelper.initRateApp();
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // HEADERS logs request and response lines with their headers but no bodies.
        logging.setLevel(HttpLoggingInterceptor.Level.HEADERS);
        OkHttpClient httpClient = new OkHttpClient();
        httpClient.interceptors().add(logging);

        mRetrofit = new Retrofit.Builder()
                .baseUrl(BASE_API)
                .addConverterFactory(GsonConverterFactory.create())
                .client(httpClient)
                .build();

        sAnalytics = GoogleAnalytics.getInstance(this);
        sTracker = sAnalytics.newTracker(BuildConfig.GA);
        sTracker.enableExceptionReporting(true);
        sTracker.enableAdvertisingIdCollection(true);
        sTracker.enableAutoActivityTracking(true);
        sAnalytics.setLocalDispatchPeriod(1800); // 30 minutes

        // Started at launch so crashes stored on earlier runs can be uploaded.
        ServiceUtils.startServiceWithRunCheck(this, SendCrashReportsService.class);

        mGson = new Gson();
        KeedaAdManager.configureKeedaAdUnit();

        refWatcher = LeakCanary.install(this);


        // Installed late, so a failure earlier in onCreate still reaches the platform's own
        // handler and is not recorded.
        setExceptionHandler();

        // fetching all sports list and populating db on the app start
        if (SportSelectionHelper.shouldUpdateSportsList())
            SportSelectionHelper.fetchAllSportsListAndPopulateDB();

        if (AdNetworkPreferencesHelper.INSTANCE.shouldUpdateAdNetworkPrefsList()) {
            AdNetworkPreferences.INSTANCE.fetchAdNetworkPreferences();
        }

        PushManager.getInstance(this).setNotificationFactory(new KeedaNotificationFactory());
        PreferenceHelper.updateUsersPreferenceData();
    }

    /**
     * to handle all unhandled exceptions occurring in the app
     */
    private void setExceptionHandler() {
        // The previous handler is kept so the normal crash behaviour still runs after the crash is
        // recorded.
        mDefaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                handleUnhandledExceptions(thread, throwable);
            }
        });
    }

    /**
     * Handle unhandled exceptions that are generated in the app
     *
     * @param thread thread that threw the exception
     * @param tr     the uncaught exception
     */
    private void handleUnhandledExceptions(Thread thread, Throwable tr) {
        // Any failure while recording is caught so the crash is still handed to the previous
        // handler below.
        try {
            AppCrashData appCrashData = new AppCrashData();

            // to get the available RAM, RAM in Mb
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            activityManager.getMemoryInfo(mi);
            // 0x100000 is 1,048,576 bytes per MB, so 524,288,000 available bytes is reported as
            // 500.
            long availableRAMInMB = mi.availMem / 0x100000L;

            String crashLog = android.util.Log.getStackTraceString(tr);
            String stackTrace = crashLog;
            String exception = "";
            Log.e(TAG, stackTrace);
            // Keeps the text after the first "Caused by:" and before any second one, so the
            // cause's first line names the exception.
            if (crashLog.contains("Caused by:")) {
                crashLog = crashLog.split("Caused by:")[1];
            }
            exception = crashLog.split("\n")[0];

            // walk down the trace to the first line from the app's own package
            while (StringUtils.isValidString(crashLog)) {

                // Strips ".debug" so frames from the base package still match in debug builds.
                // E.g. "NullPointerException: x" then "\tat hindi.cricket.score.X.y(X.java:10)"
                // gives the cause "NullPointerException: x at hindi.cricket.score.X.y(X.java:10)".
                if (crashLog.split("\n")[0].contains(getPackageName().replace(".debug", ""))) {
                    exception += crashLog.split("\n")[0].replace("\t", " ");
                    break;
                }

                // Each pass drops the first line; the loop ends on a match or when one line is
                // left.
                if (crashLog.split("\n").length > 1) {
                    crashLog = crashLog.split("\n", 2)[1];
                } else {
                    break;
                }
            }

            appCrashData.setAppVersion(BuildConfig.VERSION_NAME);
            appCrashData.setAppVersionCode(BuildConfig.VERSION_CODE);
            appCrashData.setPhone(Build.MANUFACTURER + " " + Build.MODEL);
            appCrashData.setPhoneOS(Build.VERSION.RELEASE);
            appCrashData.setPhoneRAM(String.valueOf(availableRAMInMB));
            appCrashData.setErrorCause(exception);
            appCrashData.setErrorTrace(stackTrace);
            appCrashData.setTimestamp(Long.toString(System.currentTimeMillis()));

            // The crash is stored before the upload service starts, so the service has a row to
            // send.
            DbSingleton.getInstance().createAppCrashData(appCrashData);
            ServiceUtils.startServiceWithRunCheck(this, SendCrashReportsService.class);
        } catch (Exception exception) {
            Log.e(TAG, "APP CRASH CANNOT BE RECORDED");
            exception.printStackTrace();
        }
        mDefaultUncaughtExceptionHandler.uncaughtException(thread, tr);
    }

    /**
     * Also used as the opening of the feedback e-mail body; Locale.ENGLISH keeps the %d numbers in
     * ASCII digits.
     */
    public static String userAgentHeaderValue() {
        final String androidVersion = Build.VERSION.RELEASE;
        final String model = Build.MODEL;
        final String brand = Build.BRAND;
        final int sdk = Build.VERSION.SDK_INT;
        final String packageName = BuildConfig.APPLICATION_ID;
        final String versionName = BuildConfig.VERSION_NAME;
        final int versionCode = BuildConfig.VERSION_CODE;
        return String.format(Locale.ENGLISH,
                "android version: %s\nphone model: %s\nphone brand: %s\nphone sdk: %d\napp id: %s\nversion-name: %s\nversion-code: %d\n",
                androidVersion, model, brand, sdk, packageName, versionName, versionCode);
    }

    /**
     * toggle visibility for TextView
     *
     * @param textView {@link TextView}
     * @param visibility visibility state in XML
     */
    public void toggleTextViewVisibility(TextView textView, Integer visibility) {
        // Delegates with a null text id, so the view's current text is left as it is.
        if (textView != null)
            toggleTextViewVisibility(textView, visibility, null);
    }

    /**
     * toggle visibility & set up empty error state text for TextView
     *
     * @param textView {@link TextView}
     * @param visibility visibility state in XML
     * @param stringResId string resource id of the text to show, or null to keep the text
     */
    public void toggleTextViewVisibility(TextView textView, Integer visibility, Integer stringResId) {
        if (textView != null) {
            textView.setVisibility(visibility);
            // A non-null id replaces the text, e.g. to show an empty-state message alongside the
            // visibility change.
            if (stringResId != null)
                textView.setText(getString(stringResId));
        }
    }

    public Gson getGson() {
        return mGson;
    }

}
