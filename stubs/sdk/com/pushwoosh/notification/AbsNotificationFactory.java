/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh.notification;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.net.Uri;
import android.text.Html;

/**
 * Base of the app's notification factory. PushManager gives it the Context before each push.
 */
public abstract class AbsNotificationFactory {

    private Context context;

    public abstract Notification onGenerateNotification(PushData pushData);

    public abstract void onPushReceived(PushData pushData);

    public abstract void onPushHandle(Activity activity);

    public void setContext(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Styled text from HTML; null stays null.
     */
    public CharSequence getContentFromHtml(String html) {
        if (html == null) {
            return null;
        }
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
    }

    public void addVibration(Notification notification, boolean vibrate) {
        if (vibrate) {
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
    }

    /**
     * Plays the app's raw resource of that name.
     */
    public void addSound(Notification notification, String sound) {
        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/raw/" + sound);
    }

    public void addCancel(Notification notification) {
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
    }
}
