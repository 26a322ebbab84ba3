/*
 * Keeps the list of sports in the local database and the related flags in the app's
 * SharedPreferences. fetchAllSportsListAndPopulateDB seeds the database from the bundled JSON on
 * first run, then asks the server for the current list. Both paths go through
 * populateSportsListDbFromServer, which merges with stored rows, stamps the update time and adds
 * the slugs to the notification set. shouldUpdateSportsList reads that stamp to decide when a
 * refresh is due. saveUsersSportPreference replaces the stored rows with the user's list and
 * records that a choice was made, and getNotificationSportsList hands out a copy of the slug set,
 * creating a default one on first use.
 */
package hindi.cricket.score.UserPreferences;

import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.util.Log;

import com.google.gson.reflect.TypeToken;

import hindi.cricket.score.API.SKRequest;
import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Model.AllSportsList.SportsBean;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class SportSelectionHelper {
    
    private static final String TAG = SportSelectionHelper.class.getSimpleName();

    public static final String USER_PREF_LIST = "USER_PREF_LIST";
    public static final String USER_SPORT_PREFERENCES_SAVED = "USER_SPORT_PREFERENCES_SAVED";
    private static final String SPORT_LIST_LAST_UPDATED_TIME = "SPORT_LIST_LAST_UPDATED_TIME";
    private static final String NOTIFICATION_SPORT_LIST = "NOTIFICATION_SPORT_LIST";


    /**
     * Three hours, or 10,800,000 ms, which shouldUpdateSportsList compares against the time
     * elapsed since the last stamp.
     */
    private static final long UPDATE_SPORTS_LIST_TIME_LIMIT = DateUtils.HOUR_IN_MILLIS * 3L;

    // Bundled fallback used until the server list has been fetched once.
    private static String defaultSportsResponse = "[\n" +
            "{\n" +
            "\"sport_slug\": \"cricket\",\n" +
            "\"sport_name\": \"\u0915\u094d\u0930\u093f\u0915\u0947\u091f\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 1\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"football\",\n" +
            "\"sport_name\": \"\u092b\u093c\u0941\u091f\u092c\u0949\u0932\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"wwe\",\n" +
            "\"sport_name\": \"WWE\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 1\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"kabaddi\",\n" +
            "\"sport_name\": \"\u0915\u092c\u0921\u094d\u0921\u0940\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"badminton\",\n" +
            "\"sport_name\": \"\u092c\u0948\u0921\u092e\u093f\u0902\u091f\u0928\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"boxing\",\n" +
            "\"sport_name\": \"\u092c\u0949\u0915\u094d\u0938\u093f\u0902\u0917\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"ufc\",\n" +
            "\"sport_name\": \"UFC\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"tna\",\n" +
            "\"sport_name\": \"TNA\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "},\n" +
            "{\n" +
            "\"sport_slug\": \"gaming\",\n" +
            "\"sport_name\": \"\u0917\u0947\u092e\u093f\u0902\u0917\",\n" +
            "\"sport_url\": \"feed/\",\n" +
            "\"sport_default\": 0\n" +
            "}\n" +
            "]";

    public static void fetchAllSportsListAndPopulateDB() {
        // A stored time of zero means the list has never been written, so the bundled JSON is
        // parsed with a Gson TypeToken and written first. The network request below is sent either
        // way. Seeding stamps the update time, so shouldUpdateSportsList then reports the list as
        // fresh for the next three hours.
        if (SportSelectionHelper.getSportListUpdatedTime() == 0) {
            Type listType = new TypeToken<List<SportsBean>>(){}.getType();
            List<SportsBean> sportsList = KeedaApp.getInstance().getGson().fromJson(defaultSportsResponse, listType);
            populateSportsListDbFromServer(sportsList);
        }

        Retrofit retrofit = KeedaApp.getInstance().getRetrofitInstance();
        SKRequest skRequest = retrofit.create(SKRequest.class);
        Call<List<SportsBean>> call = skRequest.getAllSportsList();
        call.enqueue(new Callback<List<SportsBean>>() {
            @Override
            public void onResponse(Response<List<SportsBean>> response, Retrofit retrofit) {
                List<SportsBean> sportsList = response.body();
                // A non-success status or a null body is routed to onFailure, which only logs, so
                // whatever the database already holds stays as it is.
                if(response.isSuccess() && sportsList != null) {
                    populateSportsListDbFromServer(sportsList);
                } else {
                    onFailure(new Throwable("SportsList server's down"));
                }

            }

            @Override
            public void onFailure(Throwable t) {
                Log.e(TAG, "On failure, sport selection");
            }
        });
    }

    /**
     * Synchronized so the bundled seeding and a server response cannot merge into the database at
     * the same time. A null or empty server list changes nothing, including the update time.
     */
    private static synchronized void populateSportsListDbFromServer(List<SportsBean> serverSportsList) {
        if (serverSportsList == null || serverSportsList.size() == 0) {
            return;
        }

        List<SportsBean> dbSportList = DbSingleton.getInstance().readAllSportsData();
        List<SportsBean> newDbSportsList = new ArrayList<>();
        // With stored rows, indexOf matches each server sport that has a slug to a stored one
        // through SportsBean's equals. An unmatched sport is flagged new, and a matched one takes
        // its default value from the stored row. Sports with a null slug are dropped, and if none
        // remain nothing is written.
        if (dbSportList != null && dbSportList.size() > 0) {
            for (SportsBean serverSport : serverSportsList) {
                String sportSlug = serverSport.getSportSlug();
                if (sportSlug != null) {
                    int position = dbSportList.indexOf(serverSport);
                    if (position == -1) {
                        serverSport.setSportIsNew(1);
                    } else {
                        // Keep the user's existing default choice for known sports.
                        SportsBean dbSport = dbSportList.get(position);
                        int sportDefault = dbSport.getSportDefault();
                        serverSport.setSportDefault(sportDefault);
                    }
                    newDbSportsList.add(serverSport);
                }
            }
            if (newDbSportsList.size() > 0) {
                DbSingleton.getInstance().createSportsData(newDbSportsList);
                setSportListUpdatedTime();
                // The notification set gains the merged slugs only after the database write and
                // the time stamp.
                setNotificationSportsList(newDbSportsList);
            }
        } else {
            // With an empty database the server list is written as received, with no new flags and
            // no carried-over defaults.
            DbSingleton.getInstance().createSportsData(serverSportsList);
            setSportListUpdatedTime();
            setNotificationSportsList(serverSportsList);
        }
    }

    private static void setSportListUpdatedTime() {
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(SPORT_LIST_LAST_UPDATED_TIME, System.currentTimeMillis()).apply();
    }

    /**
     * Returns zero when the key is missing and also writes zero under it, so a missing stamp and a
     * never-updated list read the same.
     */
    private static long getSportListUpdatedTime() {
        long lastUpdatedTime = 0;
        SharedPreferences sharedPreferences = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (sharedPreferences.contains(SPORT_LIST_LAST_UPDATED_TIME)) {
            lastUpdatedTime = sharedPreferences.getLong(SPORT_LIST_LAST_UPDATED_TIME, 0);
        } else {
            editor.putLong(SPORT_LIST_LAST_UPDATED_TIME, 0).apply();
        }
        return lastUpdatedTime;
    }

    public static boolean shouldUpdateSportsList() {
        // Example: a stamp two hours old gives 7,200,000 ms elapsed, which is not above
        // 10,800,000, so the result is false. A stamp of zero gives true.
        return (System.currentTimeMillis() - getSportListUpdatedTime()) > UPDATE_SPORTS_LIST_TIME_LIMIT;
    }

    public static void saveUsersSportPreference(List<SportsBean> usersSportsList) {
        if (usersSportsList == null || usersSportsList.size() == 0) {
            return;
        }

        // The stored rows are replaced wholesale by the user's list, so any sport missing from it
        // leaves the database. A null or empty list returns early and leaves both the rows and the
        // flag untouched.
        DbSingleton.getInstance().deleteAllSportsData();
        DbSingleton.getInstance().createSportsData(usersSportsList);

        setUsersSportPreferenceFlag();
        // Runs after the flag is set, passing the saved choice on through PreferenceHelper.
        PreferenceHelper.sendSportsTagsToPushWoosh();
    }

    public static void setUsersSportPreferenceFlag() {
        SharedPreferences prefs = KeedaApp.getInstance().getSharedPreferences();
        prefs.edit().putBoolean(USER_SPORT_PREFERENCES_SAVED, true).apply();
    }

    public static boolean isUsersSportPreferenceSaved() {
        boolean isSaved = false;
        SharedPreferences prefs = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();
        // A missing key is written as false and false is returned. The true default in getBoolean
        // never applies, because contains has already been checked.
        if (prefs.contains(USER_SPORT_PREFERENCES_SAVED)) {
            isSaved = prefs.getBoolean(USER_SPORT_PREFERENCES_SAVED, true);
        } else {
            editor.putBoolean(USER_SPORT_PREFERENCES_SAVED, false).apply();
        }
        return isSaved;
    }
    
    public static Set<String> getNotificationSportsList() {
        SharedPreferences prefs = KeedaApp.getInstance().getSharedPreferences();

        // The first read creates the default slug set, so the read below always finds a stored
        // value.
        if (!prefs.contains(NOTIFICATION_SPORT_LIST)) {
            setDefaultNotificationSportsList();
        }
        Set<String> notificationSportsSet = prefs.getStringSet(NOTIFICATION_SPORT_LIST, new HashSet<String>());
        // Returned as a copy because a set obtained from getStringSet must not be modified. Edits
        // to the result never reach the preferences.
        return new HashSet<>(notificationSportsSet);
    }

    private static void setNotificationSportsList(List<SportsBean> sportsList) {
        SharedPreferences prefs = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        if (!prefs.contains(NOTIFICATION_SPORT_LIST)) {
            setDefaultNotificationSportsList();
        }
        Set<String> notificationSportsSet = prefs.getStringSet(NOTIFICATION_SPORT_LIST, new HashSet<String>());
        // The stored slugs plus every slug of the given list are written back, so this only ever
        // adds. ConcurrentSkipListSet keeps the slugs sorted and does not accept null elements.
        ConcurrentSkipListSet<String> set = new ConcurrentSkipListSet<>(notificationSportsSet);
        for (SportsBean sport : sportsList) {
            set.add(sport.getSportSlug());
        }
        editor.putStringSet(NOTIFICATION_SPORT_LIST, set).apply();
    }

    private static void setDefaultNotificationSportsList() {
        SharedPreferences prefs = KeedaApp.getInstance().getSharedPreferences();
        SharedPreferences.Editor editor = prefs.edit();

        String[] defaultSportsArray = {"tna/", "ufc/", "wwe/", "athletics/", "olympics/", "kabaddi/",
                "wrestling/", "cue/", "cricket/", "general-sports/", "gaming/", "golf/", "gymnastics/",
                "judo/", "tennis/", "table-tennis/", "archery/", "swimming/", "football/", "f1/", "basketball/",
                "baseball/", "badminton/", "boxing/", "weightlifting/", "rugby/", "running/", "rowing/",
                "chess/", "shooting/", "squash/", "hockey/", "/rio-olympics-2016", "adaptive-sports/",
                "adventure-sports/", "australian-rules-football/", "beach-hockey/", "beach-soccer/",
                "beach-volleyball/", "bodybuilding/", "bowling/", "bridge/", "corporate-sports/", "curling/",
                "cycling/", "darts/", "diving/", "equestrian-sports/", "fencing/", "figure-skating/", "floorball/",
                "golf/", "handball/", "health-and-fitness/", "ice-hockey/", "karate/", "kayaking/", "kickboxing/",
                "kung-fu/", "lawn-bowls/", "mma/", "moto-gp/", "motorsports/", "mountaineering/",
                "national-football-league/", "netball/", "not-sports/", "poker/", "polo/", "racewalking/",
                "sailing/", "sepak-takraw/", "skating/", "skiing/", "softball/", "sumo-wrestling/",
                "surfing/", "taekwondo/", "throw-ball/", "triathlon/", "ultimate/", "volleyball/", "water-polo/",
                "winter-sports/", "wushu/"};
        // The HashSet drops repeated entries of the array before the set is stored.
        Set<String> defaultNotificationSports = new HashSet<>();
        defaultNotificationSports.addAll(Arrays.asList(defaultSportsArray));
        editor.putStringSet(NOTIFICATION_SPORT_LIST, defaultNotificationSports).apply();
    }
}
