/*
 * Stand-in for the Google Mobile Ads SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.gms.ads.doubleclick;

/**
 * An ad request. It carries nothing: every request here is answered the same way.
 */
public final class PublisherAdRequest {

    private PublisherAdRequest() {
    }

    public static final class Builder {

        public PublisherAdRequest build() {
            return new PublisherAdRequest();
        }
    }
}
