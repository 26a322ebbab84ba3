/*
 * Stand-in for the Google Mobile Ads SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.gms.ads;

/**
 * The banner sizes the app asks for. The stand-in draws the same plain box for each of them.
 */
public final class AdSize {

    /**
     * No width or height, unlike the SDK's sizes.
     */
    public static final AdSize SMART_BANNER = new AdSize();
    public static final AdSize MEDIUM_RECTANGLE = new AdSize();

    private AdSize() {
    }
}
