/*
 * Keeps one SqliteHelper and the writable database it hands out in static fields, guarded by the
 * class lock, so every caller shares one handle through a counted open and close.
 */
package hindi.cricket.score.Helpers.Database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Holds the app's single SqliteHelper and shares one writable database between all its callers.
 * Opens and closes are counted: the first open opens the database and the close that brings the
 * count back to zero closes it, so nested open/close pairs (as in SqliteHelper) and calls from
 * several threads never close the database under another caller.
 */
public class DbSingleton {

    private static SqliteHelper sSqliteHelper;
    private static SQLiteDatabase sDatabase;
    private static int sOpenCounter = 0;

    /**
     * Must run before getInstance, openDatabase or closeDatabase; KeedaApp.onCreate does it at each
     * start, so the helper always belongs to the running application.
     */
    public static synchronized void initializeInstance(Context context) {
        sSqliteHelper = new SqliteHelper(context);
        // Resetting the count drops any opens still held against the previous helper, so the next
        // openDatabase asks the new helper for its database instead of reusing the old handle.
        sOpenCounter = 0;
    }

    public static synchronized SqliteHelper getInstance() {
        return sSqliteHelper;
    }

    /**
     * Each call must be matched by one closeDatabase.
     */
    public static synchronized SQLiteDatabase openDatabase() {
        sOpenCounter++;
        // Only the first of nested opens asks the helper: with two callers the count goes 1 then 2
        // and both get the same handle.
        if (sOpenCounter == 1) {
            sDatabase = sSqliteHelper.getWritableDatabase();
        }
        return sDatabase;
    }

    public static synchronized void closeDatabase() {
        sOpenCounter--;
        // Closing from 2 leaves 1 and the handle open; only the close from 1 to 0 releases it, and
        // the next open then fetches a fresh handle.
        if (sOpenCounter == 0) {
            sDatabase.close();
        }
    }
}
