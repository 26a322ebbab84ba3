/*
 * Stand-in for the Google Mobile Ads SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * A full-screen ad that draws nothing. Every load succeeds: isLoaded turns true and onAdLoaded is
 * posted to the main thread. show() only writes the log line "Interstitial shown: " plus the ad
 * unit id under the tag "PublisherInterstitialAd".
 */
public class PublisherInterstitialAd {

    private static final String TAG = PublisherInterstitialAd.class.getSimpleName();

    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    /**
     * The context is not kept.
     */
    public PublisherInterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(PublisherAdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Logs even before any load has finished, whereas the SDK shows nothing until the ad is
     * loaded.
     */
    public void show() {
        Log.i(TAG, "Interstitial shown: " + adUnitId);
    }
}
