/*
 * Stand-in for the Google Mobile Ads SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * A banner view. The app only removes and destroys it.
 */
public class AdView extends FrameLayout {

    public AdView(Context context) {
        super(context);
    }

    /**
     * Nothing is held outside the view, so there is nothing to release.
     */
    public void destroy() {
    }
}
