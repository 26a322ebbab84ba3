/*
 * Answers connectivity questions through the application-wide context's ConnectivityManager:
 * whether an active network is up, and whether the connection should be treated as Wi-Fi or
 * metered.
 */
package hindi.cricket.score.Helpers.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import hindi.cricket.score.Helpers.KeedaApp;

public class NetworkUtils {
    /**
     * Codes returned by getConnectionType; the numbers only need to be distinct.
     */
    public static final int CONNECTION_TYPE_WIFI = 101;
    public static final int CONNECTION_TYPE_METERED = 102;


    public static boolean isNetworkStatusAvialable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) KeedaApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo netInfos = connectivityManager.getActiveNetworkInfo();
            if (netInfos != null) {
                // Connecting counts as available, so this can be true before data can actually
                // flow.
                return netInfos.isConnectedOrConnecting();
            }
        }
        return false;
    }

    public static int getConnectionType() {
        ConnectivityManager cm = (ConnectivityManager) KeedaApp.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // From API 16, the metered flag alone decides, so a metered hotspot on Wi-Fi reports
        // METERED and an unmetered non-Wi-Fi link reports WIFI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return cm.isActiveNetworkMetered() ? CONNECTION_TYPE_METERED : CONNECTION_TYPE_WIFI;
        } else {
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Older devices only check the Wi-Fi network, so any other state, including no
            // connection at all, reports METERED.
            return wifi.isConnected() ? CONNECTION_TYPE_WIFI : CONNECTION_TYPE_METERED;
        }
    }
}
