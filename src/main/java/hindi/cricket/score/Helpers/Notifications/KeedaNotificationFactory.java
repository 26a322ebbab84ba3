/*
 * Builds the system notification for each push delivered through Pushwoosh. onGenerateNotification
 * first parses the optional "u" JSON extra into the url, title and image fields; it then builds
 * the text, style, actions, icons and sound, and finally reports a delivery event. The fields are
 * instance state that each push overwrites, so the parse must run before anything reads title or
 * url.
 */
package hindi.cricket.score.Helpers.Notifications;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;

import com.pushwoosh.internal.utils.NotificationPrefs;
import com.pushwoosh.notification.AbsNotificationFactory;
import com.pushwoosh.notification.PushData;

import hindi.cricket.score.Helpers.KeedaActivity;
import hindi.cricket.score.Helpers.KeedaApp;
import hindi.cricket.score.R;
import hindi.cricket.score.UserPreferences.SettingsActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class KeedaNotificationFactory extends AbsNotificationFactory {

    /**
     * Filled per push by getNotificationDataFromPushDataObject, then read by
     * onGenerateNotification and addRemoteActions.
     */
    private String url, title, image;

    @Override
    public Notification onGenerateNotification(PushData pushData) {

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getContext());
        // Must come first: the title fallback below and the share text in addRemoteActions both
        // read the fields it sets.
        getNotificationDataFromPushDataObject(pushData);

        // A title from the "u" extra wins over the push message; for example, u = {"title":"X"}
        // gives "X", and with no title key the message is used.
        title = (title != null) ? title: pushData.getMessage();
        // With a big picture, the expanded view shows the picture with the title as summary and
        // the header as big title; otherwise it shows the full title text.
        if (pushData.getBigPicture() != null) {
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(pushData.getBigPicture())
                    .setSummaryText(getContentFromHtml(title))
                    .setBigContentTitle(pushData.getHeader()));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(title));
        }
        notificationBuilder.setContentTitle(getContentFromHtml(pushData.getHeader()));
        notificationBuilder.setContentText(getContentFromHtml(title));
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_name);
        // The brand colour is only a default; a colour sent with the push replaces it below, so
        // that check must stay after this line.
        notificationBuilder.setColor(KeedaApp.getColorRes(R.color.brandColor));
        notificationBuilder.setTicker(getContentFromHtml(pushData.getTicker()));
        notificationBuilder.setWhen(System.currentTimeMillis());
        // Runs after the title is settled, so the share action carries the final title.
        addRemoteActions(notificationBuilder);
        if (pushData.getIconBackgroundColor() != null) {
            notificationBuilder.setColor(pushData.getIconBackgroundColor());
        }

        if (pushData.getLargeIcon() != null)
            notificationBuilder.setLargeIcon(pushData.getLargeIcon());
        else {
            // Without a large icon from the push, the app icon is scaled, without filtering, to
            // sizes that KeedaApp.getIntFromDp derives from the platform's large-icon dimensions.
            Bitmap appIcon = BitmapFactory.decodeResource(KeedaApp.getContext().getResources(), R.drawable.skhindi_appicon);
            int iconWidth = KeedaApp.getIntFromDp(android.R.dimen.notification_large_icon_width);
            int iconHeight = KeedaApp.getIntFromDp(android.R.dimen.notification_large_icon_height);
            Bitmap bitmap = Bitmap.createScaledBitmap(appIcon,
                    iconWidth, iconHeight, false);
            notificationBuilder.setLargeIcon(bitmap);
        }
        // The default notification sound goes on the builder; a sound named by the push is applied
        // to the built notification further down.
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        notificationBuilder.setSound(defaultSoundUri);
        // Multi mode is switched on in Pushwoosh's preferences each time a notification is
        // generated.
        NotificationPrefs.setMultiMode(getContext(), true);
        Notification notification = notificationBuilder.build();

        // Vibration and a custom sound can only be added after build(), since they act on the
        // Notification object rather than the builder.
        if (pushData.getVibration()) {
            addVibration(notification, pushData.getVibration());
        }

        if (pushData.getSound() != null) {
            addSound(notification, pushData.getSound());
        }

        addCancel(notification);
        // One PUSH_DELIVER event is sent per generated notification, with the push header as its
        // label.
        setTrackerSlug(pushData.getHeader());
        return notification;
    }

    @Override
    public void onPushReceived(PushData pushData) {
        //notification is customized in onGenerateNotification().
    }

    @Override
    public void onPushHandle(Activity activity) {
        //called when push message is handled.
    }

    /**
     * Adds Share and Settings buttons; it reads title and url, so it must run after they are
     * resolved.
     */
    private void addRemoteActions(NotificationCompat.Builder notificationBuilder) {

        // Share intent
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        String shareBodyText = title + " " + url;
        shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBodyText);
        // Settings intent
        Intent settingsIntent = new Intent(KeedaApp.getContext(), SettingsActivity.class);
        // The settings activity's declared parent stack goes beneath it, so Back from settings
        // opened by the notification returns to that parent instead of leaving the app.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(KeedaApp.getContext());
        stackBuilder.addParentStack(SettingsActivity.class);
        stackBuilder.addNextIntent(settingsIntent);
        // Create pending Intents for actions. Share intents differ only in their extras, so each
        // text gets its own request code and an earlier notification keeps its own share.
        PendingIntent pendingShareIntent = PendingIntent.getActivity(getContext(),shareBodyText.hashCode(),
                Intent.createChooser(KeedaActivity.KeedaShareHelper.share(shareBodyText),"शेयर कीजिये:"),
                PendingIntent.FLAG_UPDATE_CURRENT);
        // The settings intent carries no extras, so one PendingIntent serves every notification;
        // cancelling it would leave the older notifications' button dead.
        PendingIntent pendingSettingsIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
        // Add actions to notification builder
        notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_share_white_24dp,
                KeedaApp.getStringResources(R.string.hindi_share), pendingShareIntent));
        notificationBuilder.addAction(new NotificationCompat.Action(R.drawable.ic_notifications_white_24dp,
                KeedaApp.getStringResources(R.string.hindi_settings), pendingSettingsIntent));
    }

    private void getNotificationDataFromPushDataObject(PushData pushData) {
        // Each key is optional; malformed JSON is only printed, so the notification is still
        // built. A key that this push lacks leaves nothing of an earlier push behind.
        url = title = image = null;
        // A missing "u" key gives null here, so all three fields stay null and the push's own
        // values are used.
        String uStr = pushData.getExtras().getString("u");
        if (uStr != null) {
            try {
                JSONObject u = new JSONObject(uStr);
                if (u.has("url")) {
                    url = u.getString("url");
                }
                if (u.has("title")) {
                    title = u.getString("title");
                }
                if (u.has("image")) {
                    image = u.getString("image");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the delivery event through KeedaApp, with the given slug as its label.
     */
    public void setTrackerSlug(String trackerSlug) {
        KeedaApp.sendPushEvent("PUSH_DELIVER",trackerSlug);
    }
}
