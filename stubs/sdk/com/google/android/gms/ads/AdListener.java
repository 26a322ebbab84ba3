/*
 * Stand-in for the Google Mobile Ads SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.gms.ads;

/**
 * Told when an ad has loaded or failed. Both methods do nothing here; the app overrides them.
 */
public class AdListener {

    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
