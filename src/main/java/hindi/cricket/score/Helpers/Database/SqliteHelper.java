/*
 * Keeps three kinds of app data in a local SQLite database: crash reports, a list of sports with
 * default and new flags, and a key-value response cache with creation times. Schema creation and
 * version upgrades run through the SQLiteOpenHelper callbacks. The data methods get their handle
 * from DbSingleton.openDatabase and call DbSingleton.closeDatabase before they return; some of
 * these pairs nest inside one another. Cache writes escape the key and may first purge other
 * entries that share its prefix when the key contains "offset=0". They also trim old
 * non-persistent rows once the inserted row ID passes 1000. Cache reads return the stored value,
 * the caller's default when the key is absent, or null when a time limit other than -1 is
 * exceeded.
 */
package hindi.cricket.score.Helpers.Database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.Model.CrashReporting.AppCrashData;

import java.util.ArrayList;
import java.util.List;

/**
 * Passing the context to the superclass lets Android call onCreate on first open and onUpgrade
 * when the stored version is lower than DATABASE_VERSION.
 */
public class SqliteHelper extends SQLiteOpenHelper {

    public static final String DATABASE_NAME = "KeedaDB.db";
    /**
     * Raising this number makes onUpgrade run on existing installs, which drops tables, so stored
     * crash reports and cache entries are lost.
     */
    private static final int DATABASE_VERSION = 3;

    private static final String TAG = SqliteHelper.class.getSimpleName();

    private static final String TABLE_APP_CRASH_DATA = "table_app_crash_data";
    private static final String APP_CRASH_DATA_APP_VERSION = "app_crash_data_app_version";
    private static final String APP_CRASH_DATA_APP_VERSION_CODE = "app_crash_data_app_version_code";
    private static final String APP_CRASH_DATA_PHONE = "app_crash_data_phone";
    private static final String APP_CRASH_DATA_PHONE_OS = "app_crash_data_phone_os";
    private static final String APP_CRASH_DATA_PHONE_RAM = "app_crash_data_phone_ram";
    private static final String APP_CRASH_DATA_ERROR_CAUSE = "app_crash_data_error_cause";
    private static final String APP_CRASH_DATA_ERROR_TRACE = "app_crash_data_error_trace";
    private static final String APP_CRASH_DATA_DATETIME = "app_crash_data_datetime";

    private static final String TABLE_SPORTS_DATA = "table_sports";
    private static final String SPORT_SLUG = "sport_name";
    private static final String SPORT_NAME = "sport_name_hindi";
    private static final String SPORT_URL = "sport_url";
    private static final String SPORT_IS_DEFAULT = "sport_is_default";
    private static final String SPORT_IS_NEW = "sport_is_new";

    private static final String TABLE_CACHE_DATA = "table_cache";
    private static final String CACHE_KEY = "cache_key";
    private static final String CACHE_VALUE = "cache_value";
    private static final String CACHE_PERSIST = "cache_persist";
    private static final String CACHE_KEY_CREATED = "cache_key_created";

    /**
     * The datetime column is the primary key, so two crash records with the same timestamp cannot
     * both be stored; the second insert fails and db.insert returns -1.
     */
    private static final String CREATE_TABLE_APP_CRASH_DATA = "CREATE TABLE IF NOT EXISTS " + TABLE_APP_CRASH_DATA
            + " (" + APP_CRASH_DATA_APP_VERSION + " TEXT,"
            + APP_CRASH_DATA_APP_VERSION_CODE + " INTEGER,"
            + APP_CRASH_DATA_PHONE + " TEXT,"
            + APP_CRASH_DATA_PHONE_OS + " TEXT,"
            + APP_CRASH_DATA_PHONE_RAM + " TEXT,"
            + APP_CRASH_DATA_ERROR_CAUSE + " TEXT,"
            + APP_CRASH_DATA_ERROR_TRACE + " TEXT,"
            + APP_CRASH_DATA_DATETIME + " TEXT PRIMARY KEY)";
    /**
     * Keyed by the slug column, so replace() in createSportsData overwrites an existing sport
     * rather than adding a duplicate.
     */
    private static final String CREATE_TABLE_SPORTS = "CREATE TABLE IF NOT EXISTS " + TABLE_SPORTS_DATA
            + " ("+ SPORT_SLUG + " TEXT PRIMARY KEY,"
            + SPORT_NAME + " TEXT,"
            + SPORT_URL + " TEXT,"
            + SPORT_IS_DEFAULT + " INTEGER,"
            + SPORT_IS_NEW + " INTEGER)";

    /**
     * CACHE_PERSIST marks rows that deleteCacheDataByLimit must not remove (it only deletes rows
     * with value 0), and CACHE_KEY_CREATED holds System.currentTimeMillis() for expiry checks and
     * oldest-first trimming.
     */
    private static final String CREATE_TABLE_CACHE =
            "CREATE TABLE " + TABLE_CACHE_DATA + "(" +
            CACHE_KEY + " TEXT PRIMARY KEY," +
            CACHE_VALUE + " TEXT," +
            CACHE_PERSIST + " INTEGER," +
            CACHE_KEY_CREATED + " INTEGER)";

    public SqliteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // All three statements run inside the framework's creation transaction, and onUpgrade
        // calls this method again to rebuild the tables it dropped.
        db.execSQL(CREATE_TABLE_APP_CRASH_DATA);
        db.execSQL(CREATE_TABLE_SPORTS);
        db.execSQL(CREATE_TABLE_CACHE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The crash and cache tables are always discarded on upgrade, because both are rebuilt
        // empty by the onCreate call below.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP_CRASH_DATA);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CACHE_DATA);

        // The sports table survives only when upgrading from version 2. For example, going 2 to 3
        // keeps the user's sport selections, while going 1 to 3 drops the table and recreates it
        // empty.
        if (oldVersion != 2) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_SPORTS_DATA);
        }

        onCreate(db);
    }

    /**
     * Removes the whole database file by name, separately from this helper's own open connection.
     */
    public void deleteDatabase(Context context) {
        context.deleteDatabase(DATABASE_NAME);
    }



    //region GENERAL

    public long deleteData(String TableName, String ColumnName, String ColumnValue) {
        long rowsModified;
        SQLiteDatabase db = DbSingleton.openDatabase();
        // The value is bound as a parameter rather than concatenated into the SQL. The return
        // value is the number of rows removed, which is 0 when nothing matches.
        rowsModified = db.delete(TableName, ColumnName +" = ?", new String[]{String.valueOf(ColumnValue)});
        DbSingleton.closeDatabase();
        return rowsModified;
    }

    private long deleteData(String TableName, String WhereClause) {
        long rowsModified;
        SQLiteDatabase db = DbSingleton.openDatabase();
        // The where clause is used verbatim with no bind arguments, so callers must pass text that
        // is already valid SQL. deleteAllSportsData passes "1" to match every row.
        rowsModified = db.delete(TableName, WhereClause, null);
        DbSingleton.closeDatabase();
        return rowsModified;
    }

    public Cursor getData(String Query) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        // The caller receives the cursor and is responsible for closing it.
        Cursor res =  db.rawQuery(Query,null);
        DbSingleton.closeDatabase();
        return res;
    }

    //endregion

    //region CRUD APP CRASH DATA

    public long createAppCrashData(AppCrashData appCrashData) {
        long createdRowNumber;
        SQLiteDatabase db = DbSingleton.openDatabase();

        ContentValues values = new ContentValues();
        values.put(APP_CRASH_DATA_APP_VERSION, appCrashData.getAppVersion());
        values.put(APP_CRASH_DATA_APP_VERSION_CODE, appCrashData.getAppVersionCode());
        values.put(APP_CRASH_DATA_PHONE, appCrashData.getPhone());
        values.put(APP_CRASH_DATA_PHONE_OS, appCrashData.getPhoneOS());
        values.put(APP_CRASH_DATA_PHONE_RAM, appCrashData.getPhoneRAM());
        values.put(APP_CRASH_DATA_ERROR_CAUSE, appCrashData.getErrorCause());
        values.put(APP_CRASH_DATA_ERROR_TRACE, appCrashData.getErrorTrace());
        values.put(APP_CRASH_DATA_DATETIME, appCrashData.getTimestamp());

        // db.insert returns the new row ID, or -1 when the insert fails, for example on a
        // duplicate timestamp key.
        createdRowNumber = db.insert(TABLE_APP_CRASH_DATA, null, values);

        DbSingleton.closeDatabase();

        Log.i(TAG, "TABLE_APP_CRASH_DATA -> ROW # ADDED: " + createdRowNumber);
        return createdRowNumber;
    }

    public AppCrashData readFirstAppCrashData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String rawQuery = "SELECT * FROM " + TABLE_APP_CRASH_DATA;
        Cursor cursor = db.rawQuery(rawQuery, null);

        AppCrashData appCrashData = null;

        // No ORDER BY is applied, so the row returned is whichever one SQLite yields first. The
        // method returns null when the table is empty.
        if (cursor.moveToFirst()) {
            appCrashData = new AppCrashData();
            appCrashData.setAppVersion(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_APP_VERSION)));
            appCrashData.setAppVersionCode(cursor.getInt(cursor.getColumnIndex(APP_CRASH_DATA_APP_VERSION_CODE)));
            appCrashData.setPhone(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_PHONE)));
            appCrashData.setPhoneOS(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_PHONE_OS)));
            appCrashData.setPhoneRAM(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_PHONE_RAM)));
            appCrashData.setErrorCause(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_ERROR_CAUSE)));
            appCrashData.setErrorTrace(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_ERROR_TRACE)));
            appCrashData.setTimestamp(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_DATETIME)));
        }

        Log.i(TAG, "TABLE_APP_CRASH_DATA -> ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();

        return appCrashData;
    }

    public List<AppCrashData> readAllAppCrashData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String rawQuery = "SELECT * FROM " + TABLE_APP_CRASH_DATA;
        Cursor cursor = db.rawQuery(rawQuery, null);

        List<AppCrashData> appCrashDataList = new ArrayList<>();
        AppCrashData appCrashData;

        // moveToNext on a fresh cursor advances to the first row, so this loop visits every row.
        // An empty table yields an empty list, not null.
        while (cursor.moveToNext()) {
            appCrashData = new AppCrashData();
            appCrashData.setAppVersion(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_APP_VERSION)));
            appCrashData.setAppVersionCode(cursor.getInt(cursor.getColumnIndex(APP_CRASH_DATA_APP_VERSION_CODE)));
            appCrashData.setPhone(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_PHONE)));
            appCrashData.setPhoneOS(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_PHONE_OS)));
            appCrashData.setPhoneRAM(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_PHONE_RAM)));
            appCrashData.setErrorCause(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_ERROR_CAUSE)));
            appCrashData.setErrorTrace(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_ERROR_TRACE)));
            appCrashData.setTimestamp(cursor.getString(cursor.getColumnIndex(APP_CRASH_DATA_DATETIME)));
            appCrashDataList.add(appCrashData);
        }

        Log.i(TAG, "TABLE_APP_CRASH_DATA -> ALL ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();

        return appCrashDataList;
    }

    public long updateAppCrashData(AppCrashData appCrashData) {
        return 0;
    }

    public long deleteAppCrashData(String appCrashTimestamp) {
        // The timestamp string is the row's primary key, so at most one crash record is removed.
        long rowsModified = deleteData(TABLE_APP_CRASH_DATA, APP_CRASH_DATA_DATETIME, appCrashTimestamp);
        Log.i(TAG, "TABLE_APP_CRASH_DATA -> ROWS DELETED: " + rowsModified);
        return rowsModified;
    }

    //endregion

    //region CRUD SPORTS DATA

    public long createSportsData(List<SportsBean> sportDataList) {
        long createdRowNumber = -1;
        SQLiteDatabase db = DbSingleton.openDatabase();

        // Each bean is written in its own statement. An empty list leaves createdRowNumber at -1,
        // which is then returned.
        for(SportsBean sportData : sportDataList) {
            ContentValues values = new ContentValues();
            values.put(SPORT_SLUG, sportData.getSportSlug());
            values.put(SPORT_NAME, sportData.getSportName());
            values.put(SPORT_URL, sportData.getSportUrl());
            values.put(SPORT_IS_DEFAULT, sportData.getSportDefault());
            values.put(SPORT_IS_NEW, sportData.getSportIsNew());

            // replace deletes any row with the same slug and then inserts, so a re-sent sport
            // takes all of its new column values. The row ID returned by the last iteration is the
            // method's result.
            createdRowNumber = db.replace(TABLE_SPORTS_DATA, null, values);
            Log.i(TAG, "TABLE_SPORTS_DATA -> ROW # ADDED OR UPDATED: " + createdRowNumber);
        }

        DbSingleton.closeDatabase();
        return createdRowNumber;
    }

    public SportsBean readFirstSportsData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String rawQuery = "SELECT * FROM " + TABLE_SPORTS_DATA;
        Cursor cursor = db.rawQuery(rawQuery, null);
        SportsBean sportData = null;

        if (cursor.moveToFirst()) {
            sportData = new SportsBean();
            sportData.setSportSlug(cursor.getString(cursor.getColumnIndex(SPORT_SLUG)));
            sportData.setSportName(cursor.getString(cursor.getColumnIndex(SPORT_NAME)));
            sportData.setSportUrl(cursor.getString(cursor.getColumnIndex(SPORT_URL)));
            sportData.setSportDefault(cursor.getInt(cursor.getColumnIndex(SPORT_IS_DEFAULT)));
            sportData.setSportIsNew(cursor.getInt(cursor.getColumnIndex(SPORT_IS_NEW)));
        }

        Log.i(TAG, "TABLE_SPORTS_DATA -> ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();

        return sportData;
    }

    public SportsBean readThisSportsData(String sportSlug) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        String rawQuery = "SELECT * FROM " + TABLE_SPORTS_DATA + " WHERE " + SPORT_SLUG + " = ?";
        Cursor cursor = db.rawQuery(rawQuery, new String[]{String.valueOf(sportSlug)});
        SportsBean sportData = null;

        if (cursor.moveToFirst()) {
            sportData = new SportsBean();
            sportData.setSportSlug(cursor.getString(cursor.getColumnIndex(SPORT_SLUG)));
            sportData.setSportName(cursor.getString(cursor.getColumnIndex(SPORT_NAME)));
            sportData.setSportUrl(cursor.getString(cursor.getColumnIndex(SPORT_URL)));
            sportData.setSportDefault(cursor.getInt(cursor.getColumnIndex(SPORT_IS_DEFAULT)));
            sportData.setSportIsNew(cursor.getInt(cursor.getColumnIndex(SPORT_IS_NEW)));
        }

        Log.i(TAG, "TABLE_SPORTS_DATA -> ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();

        return sportData;
    }

    public List<SportsBean> readAllSportsData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        // Sorting by the default flag in descending order puts sports flagged 1 ahead of those
        // flagged 0; there is no secondary order within each group.
        String rawQuery = "SELECT * FROM " + TABLE_SPORTS_DATA + " ORDER BY " + SPORT_IS_DEFAULT + " DESC";
        Cursor cursor = db.rawQuery(rawQuery, null);

        List<SportsBean> sportsList = new ArrayList<>();
        SportsBean sportData;

        while (cursor.moveToNext()) {
            sportData = new SportsBean();
            sportData.setSportSlug(cursor.getString(cursor.getColumnIndex(SPORT_SLUG)));
            sportData.setSportName(cursor.getString(cursor.getColumnIndex(SPORT_NAME)));
            sportData.setSportUrl(cursor.getString(cursor.getColumnIndex(SPORT_URL)));
            sportData.setSportDefault(cursor.getInt(cursor.getColumnIndex(SPORT_IS_DEFAULT)));
            sportData.setSportIsNew(cursor.getInt(cursor.getColumnIndex(SPORT_IS_NEW)));
            sportsList.add(sportData);
        }

        Log.i(TAG, "TABLE_SPORTS_DATA -> ALL ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();

        return sportsList;
    }

    public List<SportsBean> readSelectedSportsData() {
        SQLiteDatabase db = DbSingleton.openDatabase();
        // Only rows whose default flag is exactly 1 are returned, and the result is in no
        // guaranteed order.
        String rawQuery = "SELECT * FROM " + TABLE_SPORTS_DATA + " WHERE " + SPORT_IS_DEFAULT + " = 1";
        Cursor cursor = db.rawQuery(rawQuery, null);

        List<SportsBean> sportsList = new ArrayList<>();
        SportsBean sportData;

        while (cursor.moveToNext()) {
            sportData = new SportsBean();
            sportData.setSportSlug(cursor.getString(cursor.getColumnIndex(SPORT_SLUG)));
            sportData.setSportName(cursor.getString(cursor.getColumnIndex(SPORT_NAME)));
            sportData.setSportUrl(cursor.getString(cursor.getColumnIndex(SPORT_URL)));
            sportData.setSportDefault(cursor.getInt(cursor.getColumnIndex(SPORT_IS_DEFAULT)));
            sportData.setSportIsNew(cursor.getInt(cursor.getColumnIndex(SPORT_IS_NEW)));
            sportsList.add(sportData);
        }

        Log.i(TAG, "TABLE_SPORTS_DATA -> ALL ROWS READ: " + cursor.getCount());
        cursor.close();
        DbSingleton.closeDatabase();

        return sportsList;
    }

    public long updateDefaultValInSportsData(String sportSlug, int defaultValue) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues args = new ContentValues();
        args.put(SPORT_IS_DEFAULT, defaultValue);

        String whereClause = SPORT_SLUG + " = ?";
        // Only the one column is changed, and other fields of the row are kept. The result is the
        // number of rows updated: 1 when the slug exists, 0 otherwise.
        long num = db.update(TABLE_SPORTS_DATA, args, whereClause, new String[]{String.valueOf(sportSlug)});

        DbSingleton.closeDatabase();
        return num;
    }

    public long updateIsNewValueInSportsData(String sportSlug, int isNewValue) {
        SQLiteDatabase db = DbSingleton.openDatabase();
        ContentValues args = new ContentValues();
        args.put(SPORT_IS_NEW, isNewValue);

        String whereClause = SPORT_SLUG + " = ?";
        long num = db.update(TABLE_SPORTS_DATA, args, whereClause, new String[]{String.valueOf(sportSlug)});

        DbSingleton.closeDatabase();
        return num;
    }

    public long deleteSportsData(String sportSlug) {
        long rowsModified = deleteData(TABLE_SPORTS_DATA, SPORT_SLUG, sportSlug);
        Log.i(TAG, "TABLE_SPORTS_DATA -> ROWS DELETED: " + rowsModified);
        return rowsModified;
    }

    public long deleteAllSportsData() {
        // The constant-true clause "1" matches every row, so the table is emptied but its schema
        // remains.
        long rowsModified = deleteData(TABLE_SPORTS_DATA, "1");
        Log.i(TAG, "TABLE_SPORTS_DATA -> ROWS DELETED: " + rowsModified);
        return rowsModified;
    }


    //endregion

    //region CRUD CACHE DATA

    public long createCacheData(String key, String value, Integer persist) {
        long createdRowNumber;

        SQLiteDatabase db = DbSingleton.openDatabase();

        ContentValues values = new ContentValues();

        // Make value SQL compatible by adding single quotes around the url.
        String escapedKey = DatabaseUtils.sqlEscapeString(key);


        // The check runs on the escaped key, which includes surrounding quotes, before the new row
        // is written. This purge therefore happens ahead of the replace below.
        if(escapedKey.contains("offset=0"))
        {
            deleteCacheForKeyWhereOffsetIsGreaterThanZero(escapedKey,db);
        }
        // The quoted form is what gets stored, so readCacheData must escape its key the same way
        // for the lookup to match.
        values.put(CACHE_KEY, escapedKey);
        values.put(CACHE_VALUE, value);
        values.put(CACHE_PERSIST, persist);
        // The creation time is in epoch milliseconds and is reset on every replace, so re-caching
        // a key restarts its expiry window.
        values.put(CACHE_KEY_CREATED, System.currentTimeMillis());

        // replace overwrites an existing row with the same key, and the returned value is that
        // row's ID, not the table's row count.
        createdRowNumber = db.replace(TABLE_CACHE_DATA, null, values);

        // The trim is triggered by the row ID passing 1000, and deleteCacheDataByLimit then counts
        // the rows itself before deleting anything. Its open/close pair nests inside this method's
        // own.
        if (createdRowNumber > 1000) {
            deleteCacheDataByLimit(1000, 500);
            Log.i(TAG, "TOP 500 NON PERSIST ROWS CLEARED");
        }

        DbSingleton.closeDatabase();

        Log.i(TAG, "TABLE_CACHE -> ROW # ADDED: " + createdRowNumber);
        return createdRowNumber;
    }

    public String readCacheData(String key,String defaultValue,long cacheTimeLimit) {

        String value;
        long dbTimeInMillis;

        SQLiteDatabase db = DbSingleton.openDatabase();

        // Make value SQL compatible by adding single quotes around the url.
        String escapedKey = DatabaseUtils.sqlEscapeString(key);

        // The escaped key is bound as a parameter, so it matches the quoted text that
        // createCacheData stored.
        Cursor cursor =  db.query(TABLE_CACHE_DATA, new String[] {CACHE_VALUE,CACHE_KEY_CREATED},CACHE_KEY+"=?", new String[] {escapedKey}, null, null, null);

        // When no row is found, the value stays at the caller's default and the time stays 0. With
        // any expiry limit set, that 0 timestamp makes the entry count as expired, so null is
        // returned rather than the default.
        value = defaultValue;
        dbTimeInMillis = 0;
        if (cursor != null) {
            if (cursor.moveToNext()) {
                value = cursor.getString(cursor.getColumnIndex(CACHE_VALUE));
                dbTimeInMillis = cursor.getLong(cursor.getColumnIndex(CACHE_KEY_CREATED));
            }
            cursor.close();
        }
        DbSingleton.closeDatabase();

        /**
         * Check cache timestamp
         * -1 -> no expiry check
         * System time - cache value created time > cacheTimeLimit -> cache expired, null is returned
         *
         */
        if(cacheTimeLimit!=-1) {
            // Example: with a limit of 60000 and an entry created 90000 ms ago, 90000 > 60000, so
            // null is returned. An entry created 30000 ms ago returns its stored value.
            if (System.currentTimeMillis() - dbTimeInMillis > cacheTimeLimit) {
                value = null;
                Log.v(TAG, "TABLE_CACHE read, cache expired: " + escapedKey);
            } else {
                Log.v(TAG, "TABLE_CACHE read, cache retrieved: " + escapedKey);
            }
        }
        return value;
    }


    /**
     * Returns the number of rows that disappeared between the two counts, or 0 when the cursor is
     * null.
     */
    private long deleteCacheDataByLimit(long numberOfRowsThreshhold, long numOfRowsToDelete) {
        long numRows = 0 ;
        SQLiteDatabase db = DbSingleton.openDatabase();

        Cursor cursor =  db.query(TABLE_CACHE_DATA, null, null, null, null, null, null);
        if (cursor != null) {
            // The count covers all rows, both persistent and non-persistent, even though only
            // non-persistent rows are deleted below.
            long count = cursor.getCount();
            if(count > numberOfRowsThreshhold){
                // The LIMIT is the total count minus numOfRowsToDelete. For example, with 1200
                // rows and 500, up to 700 of the oldest non-persistent rows by creation time are
                // selected for deletion.
                String whereClause = CACHE_KEY + " IN (SELECT " + CACHE_KEY +
                        " FROM " + TABLE_CACHE_DATA  + " WHERE " + CACHE_PERSIST + " = " + 0 +
                        " ORDER BY " + CACHE_KEY_CREATED + " ASC LIMIT " + String.valueOf(count - numOfRowsToDelete) + ");";

                // deleteData opens and closes its own handle, nested inside this method's
                // open/close pair.
                deleteData(TABLE_CACHE_DATA,whereClause);
            }
            cursor.close();
            cursor =  db.query(TABLE_CACHE_DATA, null, null, null, null, null, null);
            // The table is queried again so that the result reflects the rows actually removed.
            // Persistent rows and a count under the threshold both reduce this figure.
            numRows = count - cursor.getCount();
            cursor.close();

        }

        DbSingleton.closeDatabase();
        return numRows;
    }



    /**
     * The key arrives already escaped and quoted. The method returns -1 when "offset=" is absent,
     * 0 when db is null, and otherwise the drop in total row count.
     */
    private synchronized long deleteCacheForKeyWhereOffsetIsGreaterThanZero(String key,SQLiteDatabase db) {
        long ret = -1;

        // The text before "offset=" becomes the prefix, so everything after the offset parameter
        // is ignored when matching.
        int position = key.indexOf("offset=");

        if (position>-1){
            // Example: for the escaped key 'list?offset=0', keyMatch is 'list? including the
            // leading quote.
            String keyMatch = key.substring(0,position);
            ret = 0;

            if(db != null) {
                Cursor cursor = db.query(TABLE_CACHE_DATA, null, null, null, null, null, null);
                if (cursor != null) {
                    long count = cursor.getCount();

                    // The key and the prefix are pasted into the SQL without binding; the trailing
                    // %' closes the quote that keyMatch opened. With the example above, the clause
                    // reads: cache_key != 'list?offset=0' AND cache_key LIKE 'list?%'.
                    String whereClause = CACHE_KEY + " != " + key + " AND " + CACHE_KEY + " LIKE " + keyMatch + "%'";

                    deleteData(TABLE_CACHE_DATA, whereClause);

                    cursor.close();
                    cursor = db.query(TABLE_CACHE_DATA, null, null, null, null, null, null);

                    // Rows are counted before and after the delete, and the difference is the
                    // result.
                    ret =  count - cursor.getCount();
                    Log.v(TAG, "cache invalided for offset > 0" + String.valueOf(ret));
                    cursor.close();
                }
            }
        }

        return ret;
    }
    //endregion

}
