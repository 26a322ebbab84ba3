/*
 * Stand-in for the Pushwoosh push SDK: a plain replacement so the app's code runs on this
 * machine; not the SDK.
 */
package com.pushwoosh;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.pushwoosh.internal.utils.NotificationPrefs;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps whether this device is registered and which factory class builds notifications, and does
 * the push service's part on this machine through onMessageReceived.
 */
public class PushManager {

    private static PushManager instance;
    private static Class<? extends AbsNotificationFactory> notificationFactoryClass;
    private static int nextNotificationId = 1;

    private boolean registered;

    private PushManager() {
    }

    public static synchronized PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager();
        }
        return instance;
    }

    public void registerForPushNotifications() {
        // Marks the device registered at once and contacts nothing, whereas the Pushwoosh SDK
        // registers with its service asynchronously.
        registered = true;
    }

    public void unregisterForPushNotifications() {
        registered = false;
    }

    public boolean isRegistered() {
        return registered;
    }

    /**
     * Keeps the factory's class: each push is built by a new instance of it, so no push sees
     * what an earlier one left in the factory's fields.
     */
    public void setNotificationFactory(AbsNotificationFactory factory) {
        notificationFactoryClass = factory == null ? null : factory.getClass();
    }

    /**
     * Always succeeds: the callback gets taskStarted, then the same tags with each value as a
     * string, on the main thread.
     */
    public static void sendTags(Context context, Map<String, Object> tags, final SendPushTagsCallBack callBack) {
        // Sends nothing and never reports onSentTagsError, whereas the Pushwoosh SDK posts the
        // tags to its server, where the call can fail.
        final Map<String, String> sent = new HashMap<>();
        for (Map.Entry<String, Object> tag : tags.entrySet()) {
            sent.put(tag.getKey(), String.valueOf(tag.getValue()));
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callBack.taskStarted();
                callBack.onSentTagsSuccess(sent);
            }
        });
    }

    /**
     * Delivers one push (keys "p", "header", "title", "u") to a new instance of the registered
     * factory class and posts the Notification it returns. Tapping it sends the action
     * packageName + ".MESSAGE" to this package, with the push Bundle as extras. An unregistered
     * device gets no push; without a factory, or when the factory returns null, nothing is posted.
     */
    public static void onMessageReceived(Context context, Bundle push) {
        if (notificationFactoryClass == null || !getInstance(context).registered) {
            return;
        }
        AbsNotificationFactory factory;
        try {
            factory = notificationFactoryClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot make a " + notificationFactoryClass.getName(), e);
        }
        PushData pushData = new PushData(push);
        factory.setContext(context);
        factory.onPushReceived(pushData);
        Notification notification = factory.onGenerateNotification(pushData);
        if (notification == null) {
            return;
        }

        // A replaced notification keeps id 0; in multi mode each gets its own id, and so its own
        // tap intent.
        int id = NotificationPrefs.isMultiMode() ? nextNotificationId++ : 0;
        Intent tap = new Intent(context.getPackageName() + ".MESSAGE");
        tap.setPackage(context.getPackageName());
        tap.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        tap.putExtras(push);
        notification.contentIntent = PendingIntent.getActivity(context, id, tap,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(id, notification);
    }
}
