/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh.notification;

import android.graphics.Bitmap;
import android.os.Bundle;

/**
 * One push, read from its Bundle: "header" is the header, "title" the message (also used as the
 * ticker). Pushes here bring no pictures, colour, vibration or sound, so those read as null or
 * false.
 */
public class PushData {

    private final Bundle extras;

    public PushData(Bundle extras) {
        this.extras = extras;
    }

    public String getMessage() {
        return extras.getString("title");
    }

    public String getHeader() {
        return extras.getString("header");
    }

    public String getTicker() {
        return extras.getString("title");
    }

    public Bitmap getBigPicture() {
        return null;
    }

    public Bitmap getLargeIcon() {
        return null;
    }

    public Integer getIconBackgroundColor() {
        return null;
    }

    public boolean getVibration() {
        return false;
    }

    public String getSound() {
        return null;
    }

    /**
     * The whole push Bundle; "u" holds the JSON payload.
     */
    public Bundle getExtras() {
        return extras;
    }
}
