/*
 * Gives every service a log tag made from its concrete class and a shortcut to the database helper
 * held by DbSingleton.
 */
package hindi.cricket.score.Helpers.Service;

import android.app.Service;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.Database.SqliteHelper;

/**
 * Base of the app's services: a log tag named after the concrete service and the shared database
 * helper.
 */
public abstract class BaseService extends Service {

    /**
     * getClass() runs on the subclass instance, so each concrete service gets its own simple name
     * here, not BaseService.
     */
    protected final String TAG = getClass().getSimpleName();

    protected SqliteHelper getSqliteHelper() {
        return DbSingleton.getInstance();
    }
}
