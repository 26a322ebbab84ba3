package hindi.cricket.score.Helpers.AdManagers;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.google.gson.reflect.TypeToken;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.Model.KeedaAdUnit;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the per-key ad unit config, stored as JSON in the cache table, and builds DFP banners and
 * interstitials from it.
 */
public class KeedaAdManager {

    private static final String TAG = KeedaAdManager.class.getSimpleName();
    //Ad Id
    private static final String AD_ID = "/NETWORK_CODE/";
    /**
     * Filled on the first read that finds a stored config. Saving a new config does not update
     * this map; it is reloaded only while null or empty.
     */
    private static HashMap<String, KeedaAdUnit> adUnitConfig = null; //Keep adUnitConfigMap global so that a database fetch is not required when reading each config

    //-----------------------------------------------------------------------------------------------------
    public enum AdKeysDFP {//Unique enums for ad position keys;
        /**
         * These strings are the map keys, the JSON keys the validator requires, and the suffix of
         * each unit id. Renaming one changes all three.
         */
        SKHC_FB_ARTICLE_ACTIVITY("SKHC-FB-Article-Activity"),
        BELOW_ARTICLE_CONTENT("Below-Article-Content"),
        SKHC_INSIDE_ARTICLE_CONTENT("SKHC-Inside-Article-Content"),
        SKHC_BETWEEN_ARTICLE_LIST("SKHC-Between-Article-List"),
        SKHC_FB_MATCHES_ARTICLE_ACTIVITY("SKHC-FB-Matches_Article-Activity"),
        SKHC_FB_SUMMARY_SCORECARD_ACTIVITY("SKHC-FB-Summary-Scorecard-Activity"),
        SKHC_BELOW_SUMMARY_CARD("SKHC-Below-Summary_Card"),
        SKHC_BELOW_CONTENT_SUMMARY_TAB("SKHC-Below-Content-Summary-Tab"),
        SKHC_BELOW_CONTENT_SCORECARD("SKHC-Below-Content-Scorecard"),
        BELOW_BATTING_CARD("Below-Batting-Card"),
        SKHC_BETWEEN_COMMENTARY("SKHC-Between-Commentary"),
        SKHC_BELOW_CONTENT_MATCHES_TAB("SKHC-Below-Content-Matches-Tab"),
        SKHC_INTERSTITIAL("SKHC-Interstitials");

        private final String KEY;

        AdKeysDFP(String key) {
            this.KEY = key;
        }

        //equalsName() Allows the actual enum to be compared to an incoming string to check for equality
        public boolean equalsName(String otherName) {
            // Case-sensitive comparison; null never matches.
            return otherName != null && KEY.equals(otherName);
        }

        public String toString() {
            return KEY;
        }
    }

    private static void saveAdConfig(Context context, HashMap<String, KeedaAdUnit> adUnitConfig) {
        String adSlotConfigJSON = KeedaApp.getInstance().getGson().toJson(adUnitConfig);
        Log.v(TAG, "adSlotConfigJSON: " + adSlotConfigJSON);
        saveAdConfig(context, adSlotConfigJSON);
    }

    /**
     * Stores only JSON that has every AdKeysDFP key. Failing input is logged and nothing is
     * written.
     */
    private static void saveAdConfig(Context context, String adUnitConfigJSON) {
        Log.v(TAG, "adSlotConfigJSON: " + adUnitConfigJSON);
        if (validateAdUnitConfigJSON(adUnitConfigJSON)) {
            DbSingleton.getInstance().createCacheData("AdSlotConfig", adUnitConfigJSON, 1);
        } else {
            Log.v(TAG, "Ad config failed validation while saving as String");
        }
    }

    /**
     * Never returns null. A missing cache row or key yields a unit with id "NONE" and show false.
     * A missing row is not remembered, so each call reads the database until a config is saved.
     */
    private static KeedaAdUnit getKeedaAdUnit(Context context, String key) {
        KeedaAdUnit adUnit;
        if (adUnitConfig == null || adUnitConfig.isEmpty()) { //If the map is already in memory, use it
            //If the map does not exist the need to read from the database
            String adSlotConfigJSON = DbSingleton.getInstance().readCacheData("AdSlotConfig", "NONE", -1L);
            Log.v(TAG, "adSlotConfigJson: " + adSlotConfigJSON);
            if (adSlotConfigJSON.equals("NONE")) { //In the unfortunate case that the database does not have the map, return an ad unit marked NONE
                adUnit = new KeedaAdUnit("NONE", 0, 0, 0, false);
                Log.d(TAG, "JSON error: " + adUnit.toString());
                return adUnit;
            }
            Type type = new TypeToken<HashMap<String, KeedaAdUnit>>() {
            }.getType();
            adUnitConfig = KeedaApp.getInstance().getGson().fromJson(adSlotConfigJSON, type); //adUnitConfigMap is a global variable
            //The map is now available in memory, and can be used as before in the case above.
        }
        //Once the map exists,
        if (!adUnitConfig.isEmpty() && adUnitConfig.containsKey(key)) { //If the map has at least one item, and contains the ad that was asked for
            Log.d(TAG, adUnitConfig.get(key).toString());
            adUnit = adUnitConfig.get(key); //Get the properties of the ad that was asked for
        } else { //If the map does not have anything, or it doesn't have the asked ad, return an ad unit marked NONE
            adUnit = new KeedaAdUnit("NONE", 0, 0, 0, false);
            Log.d(TAG, "Key error for: " + key + " : " + adUnit.toString());
        }

        return adUnit;
    }

    /**
     * Function to get an Ad View of a given key
     *
     * @param key The Ad identifier to be used
     * @return A view of the object that can be added to the View Hierarchy
     * null if the ad does not exist
     */
    private static Object getAdView(Context context, String key) {
        Object adview = null;
        KeedaAdUnit adUnit = getKeedaAdUnit(context, key);
        // Null means the caller must hide or skip the slot.
        if (adUnit.id.equals("NONE") || !adUnit.show) //If the ad is not supposed to be shown
            return adview;

        // Type 0 is a smart banner, 3 a medium rectangle, both as PublisherAdView. Type 1 is an
        // interstitial. Any other type returns null.
        if (adUnit.getType() == 0 || adUnit.getType() == 3) { //If the ad is of type Banner or medium rectangle
            PublisherAdView banner;
            banner = new PublisherAdView(KeedaApp.getContext());
            if (adUnit.getType() == 0) {
                banner.setAdSizes(AdSize.SMART_BANNER);
            } else if (adUnit.getType() == 3) {
                banner.setAdSizes(AdSize.MEDIUM_RECTANGLE);
            }
            banner.setAdUnitId(adUnit.id);

            adview = banner;
        } else if (adUnit.type == 1) { //If the ad is of type Interstitial
            PublisherInterstitialAd interstitial;
            interstitial = new PublisherInterstitialAd(KeedaApp.getContext());
            interstitial.setAdUnitId(adUnit.id);

            adview = interstitial;
        }

        return adview;
    }

    /**
     * Hook into the ad request before it is built. Currently returns the builder unchanged.
     *
     * @param adRequestBuilder The builder object that constructs the ad request
     * @return An ad request builder with settings applied
     */
    private static PublisherAdRequest.Builder processAdRequestBuilder(PublisherAdRequest.Builder adRequestBuilder) {
        return adRequestBuilder;
    }

    /**
     * Renders a DFP banner unit inside a given view
     *
     * @param context       Context to draw in
     * @param key           The ad key
     * @param rootContainer Root Container to render in
     * @return The Publisher Ad View rendered
     */
    public static View renderDFPAdUnit(final Context context, final AdKeysDFP key, final ViewGroup rootContainer) {
        // The key must map to type 0 or 3. An interstitial unit here would fail the cast with
        // ClassCastException.
        final PublisherAdView banner = (PublisherAdView) getAdView(context, key.toString());
        if (banner == null) { //If the returned Ad is null, return and hide the parent
            rootContainer.setVisibility(View.GONE);
            return null;
        }

        //Initially, it should not show up
        banner.post(new Runnable() {
            @Override
            public void run() {
                banner.setVisibility(View.GONE);
                rootContainer.setVisibility(View.GONE);
            }
        });

        // Only a RelativeLayout parent gets bottom, centred placement. Other containers use their
        // own default layout params from addView.
        if (rootContainer instanceof RelativeLayout) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
            banner.setLayoutParams(params);
        }

        rootContainer.addView(banner);

        PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
        PublisherAdRequest adRequestBanner = processAdRequestBuilder(adRequestBuilder).build();
        banner.loadAd(adRequestBanner);

        banner.setAdListener(new AdListener() { //Listener to be used
            @Override
            public void onAdLoaded() { //If the ad has loaded, make it visible
                super.onAdLoaded();
                banner.post(new Runnable() {
                    @Override
                    public void run() {
                        banner.setVisibility(View.VISIBLE);
                        rootContainer.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onAdFailedToLoad(int i) { //If the ad failed to load, just leave it
                super.onAdFailedToLoad(i);
                banner.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });

        return banner;
    }

    /**
     * To show an interstitial ad. Requests an ad and shows it as soon as it has loaded.
     *
     * @param context Context to render in.
     * @param key     the Ad Identifier
     * @return true if an ad was requested, false if no ad is configured for the key
     */
    public static boolean renderInterstitial(final Context context, final String key) {
        // The key must map to type 1, otherwise the cast throws ClassCastException.
        final PublisherInterstitialAd interstitial = (PublisherInterstitialAd) getAdView(context, key);
        boolean showing = false; //Default is that the ad will not be shown

        if (interstitial != null) { //If the interstitial exists,
            PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
            PublisherAdRequest adRequestInterstitial = processAdRequestBuilder(adRequestBuilder).build();
            interstitial.loadAd(adRequestInterstitial);

            interstitial.setAdListener(new AdListener() { //The Ad Listener to allow interstitial to be shown
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    Log.i(TAG, "Interstitial failed to load, err: " + i);
                }

                @Override
                public void onAdLoaded() {
                    // The interstitial is shown as soon as it finishes loading.
                    if (interstitial.isLoaded()) {
                        interstitial.show();
                    }
                }
            });

            // True only means a request was sent, not that an ad was displayed.
            showing = true; //Since an ad was requested, showing is set to true
        } else {
            Log.v(TAG, "The returned ad was NULL"); //If the ad was null, show can be used for a hint that the ad was not shown
        }
        //If the return ad was null, then showing will be false. Unless it was set true in the if block.
        return showing;
    }

    /**
     * Returns false for unparseable JSON or when any AdKeysDFP key is absent. Values are not
     * checked. A new enum key must also be added to this list, or stored configs will pass without
     * it.
     */
    private static boolean validateAdUnitConfigJSON(String adUnitConfigJSON) {
        boolean returnVal;
        try {
            JSONObject jsonObject = new JSONObject(adUnitConfigJSON);
            ArrayList<String> adList = new ArrayList<>();
            adList.add(AdKeysDFP.SKHC_FB_ARTICLE_ACTIVITY.toString());
            adList.add(AdKeysDFP.BELOW_ARTICLE_CONTENT.toString());
            adList.add(AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT.toString());
            adList.add(AdKeysDFP.SKHC_BETWEEN_ARTICLE_LIST.toString());
            adList.add(AdKeysDFP.SKHC_FB_MATCHES_ARTICLE_ACTIVITY.toString());
            adList.add(AdKeysDFP.SKHC_FB_SUMMARY_SCORECARD_ACTIVITY.toString());
            adList.add(AdKeysDFP.SKHC_BELOW_SUMMARY_CARD.toString());
            adList.add(AdKeysDFP.SKHC_BELOW_CONTENT_SUMMARY_TAB.toString());
            adList.add(AdKeysDFP.SKHC_BELOW_CONTENT_SCORECARD.toString());
            adList.add(AdKeysDFP.BELOW_BATTING_CARD.toString());
            adList.add(AdKeysDFP.SKHC_BETWEEN_COMMENTARY.toString());
            adList.add(AdKeysDFP.SKHC_BELOW_CONTENT_MATCHES_TAB.toString());
            adList.add(AdKeysDFP.SKHC_INTERSTITIAL.toString());
            for (int i = 0; i < adList.size(); i++) {
                if (!jsonObject.has(adList.get(i))) {
                    Log.e(TAG, "adUnitConfigJSON validation failed at " + adList.get(i));
                    returnVal = false;
                    return returnVal;
                }
            }
            returnVal = true;
        } catch (JSONException e) {
            e.printStackTrace();
            returnVal = false;
        }

        return returnVal;
    }

    /**
     * Builds the built-in config. Every unit id is AD_ID plus the key string, and every unit is
     * shown. The interstitial is type 1. The below/inside-article and below-content summary,
     * scorecard and matches-tab slots are type 3. The rest are type 0. For example,
     * BELOW_BATTING_CARD gets id "/NETWORK_CODE/Below-Batting-Card" with type 0.
     */
    public static void configureKeedaAdUnit(){
        HashMap<String, KeedaAdUnit> adSlotConfig = new HashMap<>();
        // String concatenation calls the enum's toString, giving the same key string as the
        // explicit calls below.
        adSlotConfig.put(AdKeysDFP.SKHC_INTERSTITIAL.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_INTERSTITIAL, 1,0,0,true));
        adSlotConfig.put(AdKeysDFP.BELOW_ARTICLE_CONTENT.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.BELOW_ARTICLE_CONTENT.toString(), 3,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_INSIDE_ARTICLE_CONTENT.toString(),3,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_BETWEEN_ARTICLE_LIST.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_BETWEEN_ARTICLE_LIST.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_FB_ARTICLE_ACTIVITY.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_FB_ARTICLE_ACTIVITY.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_FB_MATCHES_ARTICLE_ACTIVITY.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_FB_MATCHES_ARTICLE_ACTIVITY.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_FB_SUMMARY_SCORECARD_ACTIVITY.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_FB_SUMMARY_SCORECARD_ACTIVITY.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_BELOW_SUMMARY_CARD.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_BELOW_SUMMARY_CARD.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.BELOW_BATTING_CARD.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.BELOW_BATTING_CARD.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_BETWEEN_COMMENTARY.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_BETWEEN_COMMENTARY.toString(),0,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_BELOW_CONTENT_SUMMARY_TAB.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_BELOW_CONTENT_SUMMARY_TAB.toString(), 3,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_BELOW_CONTENT_SCORECARD.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_BELOW_CONTENT_SCORECARD.toString(), 3,0,0,true));
        adSlotConfig.put(AdKeysDFP.SKHC_BELOW_CONTENT_MATCHES_TAB.toString(), new KeedaAdUnit(AD_ID +AdKeysDFP.SKHC_BELOW_CONTENT_MATCHES_TAB.toString(), 3,0,0,true));

        // Writes through validation to the database only; an already loaded in-memory map is not
        // replaced.
        KeedaAdManager.saveAdConfig(KeedaApp.getContext(), adSlotConfig);
    }

}
