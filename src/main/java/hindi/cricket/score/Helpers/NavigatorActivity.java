/*
 * Routes an incoming link or push notification to the right screen. onResume reads the launching
 * intent; a tapped link comes in as the intent data, and a push comes in as extras holding a JSON
 * payload. Both paths call sendURLToActivity, which uses deduceURL to classify the URL when no
 * type is given, then startDeducedActivity to open an article, a match centre or an external
 * browser chooser. Each entry handler clears the input it used and finishes the activity, so a
 * later resume does not dispatch the same link again.
 */
package hindi.cricket.score.Helpers;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;
import android.widget.Toast;

import com.pushwoosh.internal.request.PushStatRequest;

import hindi.cricket.score.Helpers.Utils.StringUtils;
import hindi.cricket.score.MatchCentre.MatchCentreActivity;
import hindi.cricket.score.NewsArticles.NewsArticleActivity;
import hindi.cricket.score.UserPreferences.SportSelectionHelper;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class NavigatorActivity extends KeedaActivity {
    private static final String TAG = NavigatorActivity.class.getSimpleName();
    private static final String TYPE_MATCH_CENTRE = "match_centre";
    private static final String TYPE_ARTICLE = "article";
    private static final String TYPE_SLIDESHOW = "slideshow";
    private static final String TYPE_LINK = "link";
    private static final String TYPE_TOPIC = "topic";
    /**
     * Set in onCreate and used as the launch context for every dispatch made from onResume.
     */
    private Context mContext;

    /**
     * Returns the type that was acted on: the given type, or the one deduced from the URL. "tweet"
     * and "comment" are still returned, but they open nothing.
     */
    public static String sendURLToActivity(Context context, String url, String title, String image, String type) {
        Log.i(TAG, "params:title: " + title + " image: " + image + " url:" + url + " type: " + type);
        if (type == null) {

            type = deduceURL(url);
            startDeducedActivity(type, context, url, title, image);
        } else if (type.equals("tweet") || type.equals("comment")) {

        } else {
            startDeducedActivity(type, context, url, title, image);
        }
        return type;
    }

    /**
     * Falls back to TYPE_LINK whenever nothing more specific matches, so any URL from another host
     * opens in the browser chooser.
     */
    public static String deduceURL(String url) {
        Log.i(TAG, "deduceURL: " + url);
        URI uri;
        //Try to convert the url to a URI, this will catch exceptions in parsing
        String type = TYPE_LINK;
        try {
            uri = new URI(url);

        } catch (URISyntaxException e) {
            e.printStackTrace();
            Log.e(TAG, "deduceURL: Invalid URL parameter in NavigatorActivity");
            // A URL that java.net.URI rejects stays a plain link, which the browser chooser opens.
            return type;
        }
        //The URI has been converted now, check if the url belongs to the site
        if (url.toLowerCase().contains("www.cricketnews.example")) { //Url is on the site
            String path = uri.getPath().toLowerCase();
            if (path.startsWith("/slideshow")) { //Gallery type found
                type = TYPE_SLIDESHOW;
            } else if (path.startsWith("/topic")) { //Topic found
                type = TYPE_TOPIC;
            } else if (path.startsWith("/teams")
                    || path.startsWith("/profile")
                    || path.startsWith("/vote")
                    || path.startsWith("/go/")
                    || path.startsWith("/schedule")
                    || path.startsWith("/player")
                    || path.startsWith("/about-us")
                    || path.startsWith("/contact-us")) {
                type = TYPE_LINK;
            } else if (path.startsWith("/live-cricket-score")) { //Match Centre type detected
                type = TYPE_MATCH_CENTRE;
            } else {
                // Any other site path counts as an article only if it starts with "/" plus one of
                // the user's notification sport slugs. For example, with a slug "cricket" the path
                // "/cricket/abc" matches, but a path matching no slug stays a link.
                Set<String> notificationSports = SportSelectionHelper.getNotificationSportsList();
                for (String slug : notificationSports) {
                    if (path.startsWith("/" + slug)) {
                        type = TYPE_ARTICLE;
                        break;
                    }
                }
            }
        }
        return type; //Return this string as the type of the link to be returned by sendURLToActivity
    }

    /**
     * Only article and match_centre get in-app screens; slideshow, topic, link and any other value
     * fall to the browser.
     */
    public static void startDeducedActivity(String deduction, Context context, String url, String title, String image) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putString("title", title);
        bundle.putString("image", image);
        switch (deduction) {
            case TYPE_ARTICLE: {
                Intent articleIntent = new Intent(context, NewsArticleActivity.class);
                articleIntent.putExtras(bundle);
                // The article screen receives the ID pulled from the URL, besides the url, title
                // and image in the bundle.
                articleIntent.putExtra("ID", StringUtils.fetchIDFromURL(url));
                // Building the parent stack lets Back from the opened screen go to its declared
                // parent activity instead of leaving the app.
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(KeedaApp.getContext());
                stackBuilder.addParentStack(NewsArticleActivity.class);
                stackBuilder.addNextIntent(articleIntent);
                stackBuilder.startActivities();
                break;
            }
            case TYPE_MATCH_CENTRE: {
                Intent matchIntent = new Intent(context, MatchCentreActivity.class);
                matchIntent.putExtras(bundle);
                // The match centre expects the URL's ID converted by getAPIfriendlyMatchID, not
                // the raw ID.
                matchIntent.putExtra("match_id", StringUtils.getAPIfriendlyMatchID(StringUtils.fetchIDFromURL(url)));
                TaskStackBuilder stackBuilder = TaskStackBuilder.create(KeedaApp.getContext());
                stackBuilder.addParentStack(MatchCentreActivity.class);
                stackBuilder.addNextIntent(matchIntent);
                stackBuilder.startActivities();
                break;
            }
            default:
                startBrowser(context, url);
                break;
        }
    }

    private static void startBrowser(Context context, String url) {

        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            PackageManager manager = KeedaApp.getContext().getPackageManager();
            // Lists every installed activity that can view this URI, so that apps from the same
            // publisher can be removed before building the chooser.
            List<ResolveInfo> infos = manager.queryIntentActivities(intent, 0);
            List<Intent> targets = new ArrayList<>();

            for (ResolveInfo currentInfo : infos) {
                String packageName = currentInfo.activityInfo.packageName;

                /* Ignore URL opening apps from the same publisher */
                if (packageName.startsWith("com.sportskeeda.topic")
                        || packageName.startsWith("hindi.cricket.score")) {
                    continue;
                }

                Intent targetIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                targetIntent.setPackage(packageName);
                targets.add(targetIntent);
            }
            if (targets.size() > 0) {
                // The first target becomes the chooser's main intent and the rest go in
                // EXTRA_INITIAL_INTENTS. Removing it first keeps that app from appearing twice.
                Intent chooser = Intent.createChooser(targets.remove(0), "लिंक खोलें");

                chooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, targets.toArray(new Parcelable[targets.size()]));
                context.startActivity(chooser);
            } else {
                // Shown when every handler was filtered out or none exists.
                Toast.makeText(KeedaApp.getContext(),"ब्राउज़र उपलब्ध नहीं",Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "Illegal state in Navigator");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Log.i(TAG, "navigator OnCreate");
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "navigator OnResume");
        // firstRun defaults to true when the preference is absent. MainActivity is started only
        // once it has been cleared, and the intent below is handled either way.
        boolean firstRun = KeedaApp.getInstance().getSharedPreferences().getBoolean("firstRun", true);
        if (!firstRun) {
            Intent intent = new Intent(this, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        Intent intent = getIntent();
        enterFromLinkClick(intent);
        enterFromPushNotification(intent);
    }

    private void enterFromLinkClick(Intent intent){
        String urlFromClick = intent.getDataString();
        Log.i(TAG, urlFromClick + "=======Click==========");
        // Both null and empty data mean the activity was not opened from a link.
        if ((urlFromClick != null) && !urlFromClick.equals("")) {
            sendURLToActivity(mContext, urlFromClick, "", "", null);
            // Clearing the data makes a repeat onResume with this same intent skip this branch.
            intent.setData(Uri.parse(""));
            finish();
        }
    }

    private void enterFromPushNotification(Intent intent){
        Bundle extras = intent.getExtras();
        Log.i(TAG, extras + "=======Push==========");
        if (extras != null) {
            try {
                //This is a push because push was found
                String pushHash = extras.getString("p");
                new PushStatRequest(pushHash);
                JSONObject jsonObject = null;
                String url = "", title = "", image = "";
                String jsonString = extras.getString("u");
                if (jsonString != null) {
                    jsonObject = new JSONObject(jsonString);
                    if (jsonObject.has("url")) {
                        url = jsonObject.getString("url");
                    }
                    if (jsonObject.has("title")) {
                        title = jsonObject.getString("title");
                    }
                    if (jsonObject.has("image")) {
                        image = jsonObject.getString("image");
                    }
                }
                // Without a non-empty url the push is neither tracked nor routed, but the finally
                // block still clears the extras and finishes.
                if ((jsonObject != null) && (url != null) && (!url.equals(""))) {
                    this.setTrackerSlug(title); //send the push open event
                    sendURLToActivity(mContext, url, title, image, null);
                }
            }  catch (Exception e) {
                Log.e(TAG, "JSON Exception reading notification data" + e);
                e.printStackTrace();
            } finally {
                // Runs whenever extras exist, even on a JSON error, so the same push data is not
                // processed again.
                intent.replaceExtras(new Bundle());
                finish();
            }
        }
    }

    /**
     * The title of the push is sent as the slug of the PUSH_OPEN event.
     */
    public void setTrackerSlug(String trackerSlug) {
        KeedaApp.sendPushEvent("PUSH_OPEN", trackerSlug);
    }
}
