/*
 * Starts a service only when no entry in the ActivityManager's list of running services has the
 * same class name.
 */
package hindi.cricket.score.Helpers.Utils;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

public class ServiceUtils {

    /**
     * Starts the service unless the system already lists it among the running services.
     */
    public static void startServiceWithRunCheck(Context context, Class<? extends Service> serviceClass) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service, so the check does not stop at the
        // first few entries.
        for (ActivityManager.RunningServiceInfo serviceInfo : activityManager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(serviceInfo.service.getClassName())) {
                return;
            }
        }
        context.startService(new Intent(context, serviceClass));
    }
}
