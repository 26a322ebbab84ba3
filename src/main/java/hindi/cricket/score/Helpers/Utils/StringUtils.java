/*
 * Static helpers that validate strings and reshape URL and match-id text.
 */
package hindi.cricket.score.Helpers.Utils;

import android.util.Log;

public class StringUtils {

    public static final String TAG = StringUtils.class.getSimpleName();
    public static boolean isValidString( String input ) {
        return (input != null && !input.equals("") && !input.trim().equals("null"));
    }

    public static String fetchIDFromURL(String url) {
        String id = null;
        if (url != null && url.length() > 0) {
            // Takes the text after the last '/', the whole string when there is no '/', or an
            // empty string when the URL ends with '/'.
            id = url.substring(url.lastIndexOf("/") + 1);
            Log.i(TAG, id);
        }
        return id;
    }

    public static String getAPIfriendlyMatchID(String seoFriendlyId){
        String SEO_FRIENDLY_URL_BEGINNING = "cricket-scores-";
         if (seoFriendlyId.startsWith(SEO_FRIENDLY_URL_BEGINNING)){
             // Example: "cricket-scores-ind-vs-aus--12" becomes "ind_vs_aus-12", because "--" is
             // held as '#' so it survives the '-' to '_' pass.
             seoFriendlyId = seoFriendlyId.replace(SEO_FRIENDLY_URL_BEGINNING, "")
                     .replace("--", "#")
                     .replace('-', '_')
                     .replace('#', '-');
         }
        return seoFriendlyId;
    }
}
