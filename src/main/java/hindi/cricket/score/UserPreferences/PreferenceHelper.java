package hindi.cricket.score.UserPreferences;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.pushwoosh.PushManager;
import com.pushwoosh.SendPushTagsCallBack;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Helpers.Network.NetworkUtils;
import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.Model.AllSportsList.SportsBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Used to store the preferences related to user.
 */

public class PreferenceHelper {

    private static final String TAG = PreferenceHelper.class.getSimpleName();

    private static final String ARTICLE_IMAGE_PREFERENCE = "ARTICLE_IMAGE_PREFERENCES";

    private static final String ENABLE_NOTIFICATIONS = "ENABLE_NOTIFICATIONS";

    private static final String SPORT_PREFERENCE_UPLOADED = "SPORT_PREFERENCE_UPLOADED";

    /**
     * Pushes the slugs of the sports selected in the db to Pushwoosh under the "hindi_sports" tag.
     * Beans with an invalid slug are skipped, and an empty or null selection is still sent as an
     * empty list.
     */
    static void sendSportsTagsToPushWoosh() {
        Map<String, Object> tags = new HashMap<>();
        ArrayList<String> selectedSportsList = new ArrayList<>();
        final SharedPreferences prefs = getPreferences();
        //Read the list of sports selected by the user from the db.
        List<SportsBean> userSelectedSportsList = DbSingleton.getInstance().readSelectedSportsData();
        if ((userSelectedSportsList != null) && (userSelectedSportsList.size() > 0)) {
            for (SportsBean selectedSport : userSelectedSportsList) {
                String selectedSportSlug = selectedSport.getSportSlug();
                if (StringUtils.isValidString(selectedSportSlug)) {
                    selectedSportsList.add(selectedSportSlug);
                }
            }
        }
        tags.put("hindi_sports", selectedSportsList);
        // The flag is cleared before the request. If the app dies before either callback runs, it
        // stays false and the next updateUsersPreferenceData call resends the tags.
        prefs.edit().putBoolean(SPORT_PREFERENCE_UPLOADED, false).apply();
        PushManager.sendTags(KeedaApp.getContext(), tags, new SendPushTagsCallBack() {
            @Override
            public void taskStarted() {
            }

            @Override
            public void onSentTagsSuccess(Map<String, String> map) {
                //save the record in preference as the list of sports tags submitted to pushWoosh successfully.
                Log.v(TAG, "Tags saved " + map.toString());
                prefs.edit().putBoolean(SPORT_PREFERENCE_UPLOADED, true).apply();
            }

            @Override
            public void onSentTagsError(Exception e) {
                //If the updation fails, we need to raise a flag so that we can later, in subsequent app launch
                //Check if the list has been updated in pushwoosh api.
                Log.v(TAG, "Tags not saved " + e.toString());
                prefs.edit().putBoolean(SPORT_PREFERENCE_UPLOADED, false).apply();

            }
        });
    }

    static void registerForPush() {
        KeedaApp.sendClickEvent("Push", "Register");
        getPushManager().registerForPushNotifications();
        getPreferences().edit().putBoolean(ENABLE_NOTIFICATIONS, true).apply();
    }

    static void unregisterForPush() {
        KeedaApp.sendClickEvent("Push", "Unregister");
        getPushManager().unregisterForPushNotifications();
        getPreferences().edit().putBoolean(ENABLE_NOTIFICATIONS, false).apply();
    }

    /**
     * On the first call nothing is stored yet, so this registers for push, which stores true.
     * Notifications are therefore on by default.
     */
    static boolean getNotificationsValue() {
        boolean enabled = true;
        final SharedPreferences prefs = getPreferences();
        if (prefs.contains(ENABLE_NOTIFICATIONS)) {
            enabled = prefs.getBoolean(ENABLE_NOTIFICATIONS, true);
        } else {
            registerForPush();
        }
        return enabled;
    }

    private static PushManager getPushManager() {
        return PushManager.getInstance(KeedaApp.getContext());
    }

    private static SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(KeedaApp.getContext());
    }

    /**
     * A missing upload flag counts as not uploaded, and a missing notification flag counts as
     * enabled. The stored choice is re-applied to Pushwoosh on every call.
     */
    public static void updateUsersPreferenceData() {
        final SharedPreferences prefs = getPreferences();
        // Resend the sports tags if the last upload did not succeed.
        if (!prefs.getBoolean(SPORT_PREFERENCE_UPLOADED, false)) {
            sendSportsTagsToPushWoosh();
        }
        if (prefs.getBoolean(ENABLE_NOTIFICATIONS, true)) {
            registerForPush();
        } else {
            unregisterForPush();
        }
    }

    //Return if the user has chosen to show article images always, or only on a certain connection type
    public static boolean showImagesInArticles() {
        boolean showImages = true;
        final SharedPreferences prefs = getPreferences();
        int showImagesInArticle;
        // This writes 0 when the key is absent, while getArticleImagePreferences writes 2.
        // Whichever runs first on a fresh install fixes the stored default.
        if (!prefs.contains(ARTICLE_IMAGE_PREFERENCE)) {
            setArticleImagePreferences(0);
        }
        // apply() updates the in-memory values at once, so this reads the value just stored rather
        // than the fallback 2.
        showImagesInArticle = prefs.getInt(ARTICLE_IMAGE_PREFERENCE, 2);
        // With 0, images show only on Wi-Fi. With 1, they never show. Any
        // other stored value leaves them shown.
        switch (showImagesInArticle) {
            case 0:
                if (NetworkUtils.getConnectionType() != NetworkUtils.CONNECTION_TYPE_WIFI) {
                    showImages = false;
                }
                break;
            case 1:
                showImages = false;
                break;

        }
        return showImages;
    }

    static int getArticleImagePreferences() {
        final SharedPreferences prefs = getPreferences();
        if (!prefs.contains(ARTICLE_IMAGE_PREFERENCE)) {
            setArticleImagePreferences(2);
        }
        return prefs.getInt(ARTICLE_IMAGE_PREFERENCE, 2);
    }

    //save the article image preferences in shared pref file.
    static void setArticleImagePreferences(int position) {
        final SharedPreferences prefs = getPreferences();
        switch (position) {
            case 0:
                prefs.edit().putInt(ARTICLE_IMAGE_PREFERENCE, 0).apply();
                break;
            case 1:
                prefs.edit().putInt(ARTICLE_IMAGE_PREFERENCE, 1).apply();
                break;
            case 2:
                prefs.edit().putInt(ARTICLE_IMAGE_PREFERENCE, 2).apply();
                break;
            default:
                prefs.edit().putInt(ARTICLE_IMAGE_PREFERENCE, 2).apply();
                break;
        }
    }
}
