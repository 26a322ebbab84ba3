package hindi.cricket.score.Helpers.Caching;

import android.os.AsyncTask;

import hindi.cricket.score.Helpers.Database.DbSingleton;
import hindi.cricket.score.Helpers.KeedaApp;

import java.lang.reflect.Type;

/**
 * This class will allow you to cache objects [Exclusively those which can be serialized by Gson]
 * in the database.
 * To use this class, import Caching.java, any of its useful time static durations [ONE_DAY_IN_MILLISECONDS,
 * etc.], as well as CacheSetCallback and CacheGetCallback.
 * Available methods include:
 * Caching.getCacheSync(CACHE_KEY, TYPE_OF_T OR CLASS_OF_T, CACHE_DURATION)
 * Caching.getCacheAsync(CACHE_KEY, TYPE_OF_T OR CLASS_OF_T, CACHE_DURATION, CacheGetCallback)
 * and :
 * Caching.setCacheAsync(CACHE_KEY, OBJECT, PERSIST FLAG, CacheSetCallback)
 */

public class Caching {

    /**
     * 24 h × 3,600,000 ms = 86,400,000 ms.
     */
    public static final long ONE_DAY_IN_MILLISECONDS = 86400000;
    public static final long ONE_HOUR_IN_MILLISECONDS = 3600000;
    /**
     * 60 × 1,000 = 60,000 ms. This is an int, unlike its neighbours, but it widens when passed as
     * a long limit.
     */
    public static final int ONE_MINUTE_IN_MILLISECONDS = 60000;

    /**
     * Method will cache a specified key for quick retrieval at a later date, if needed. This method
     * accepts callbacks.
     *
     * @param cacheKey   Key which will be used to access the object
     * @param cachedItem Must be serializable by GSON
     * @param persist    Persistence flag passed on to the database
     * @param callback   Callback executed after the call is made [onSuccess, or onFailure]
     */
    public static void setCacheAsync(String cacheKey, Object cachedItem, int persist, CacheSetCallback callback) {
        // Must be started from the main thread. The callback runs on the main thread after the
        // write.
        new SetCacheKey(cacheKey, cachedItem, persist, callback).execute();
    }

    /**
     * Method will read a cached key in the background. This method
     * accepts callbacks.
     *
     * @param key             Key used to access the cached data
     * @param classOfT        Class type of object returned by gson
     * @param cacheTimeLimit  Maximum length of time which any cache of this type is considered valid
     * @param cacheGetCallback Callback executed after the call is made [onSuccess, or onFailure]
     */
    public static <T> void getCacheAsync(String key, Class<T> classOfT, long cacheTimeLimit, CacheGetCallback<T> cacheGetCallback) {
        // Callers never receive null through onSuccess. A missing or unparseable entry arrives as
        // onFailure.
        new GetCacheKey<T>(key, classOfT, cacheTimeLimit, cacheGetCallback).execute();
    }

    /**
     * Method will read a cached key in the background. This method
     * accepts callbacks.
     *
     * @param cacheKey        Key which will be used to access the object
     * @param typeOfT         TypeToken type of object returned by gson
     * @param cacheTimeLimit  Maximum length of time which any cache of this type is considered valid
     * @param cacheGetCallback Callback executed after the call is made [onSuccess, or onFailure]
     */
    public static <T> void getCacheAsync(String cacheKey, Type typeOfT, long cacheTimeLimit, CacheGetCallback<T> cacheGetCallback) {
        new GetCacheKey<T>(cacheKey, typeOfT, cacheTimeLimit, cacheGetCallback).execute();
    }

    /**
     * Method will read a cached key on the calling thread. This method
     * does not accept callbacks, and blocks until the database read is done.
     *
     * @param cacheKey       Key which will be used to access the object
     * @param classOfT       Class type which will be returned by gson
     * @param cacheTimeLimit Maximum length of time which any cache of this type is considered valid
     */
    public static <T> T getCacheSync(String cacheKey, Class<T> classOfT, long cacheTimeLimit) {
        // Blocks on the database, so keep it off the main thread. If json is null, Gson returns
        // null, so callers must null-check. Parse errors are thrown to the caller.
        String json = DbSingleton.getInstance().readCacheData(cacheKey, null, cacheTimeLimit);
        return KeedaApp.getInstance().getGson().fromJson(json, classOfT);
    }

    /**
     * Method will read a cached key on the calling thread. This method
     * does not accept callbacks, and blocks until the database read is done.
     *
     * @param cacheKey       Key which will be used to access the object
     * @param typeOfT        TypeToken type which will be returned by gson
     * @param cacheTimeLimit Maximum length of time which any cache of this type is considered valid
     */
    public static <T> T getCacheSync(String cacheKey, Type typeOfT, long cacheTimeLimit) {
        String json = DbSingleton.getInstance().readCacheData(cacheKey, null, cacheTimeLimit);
        return KeedaApp.getInstance().getGson().fromJson(json, typeOfT);
    }

    /**
     * Errors are caught on the worker thread and reported in onPostExecute. This keeps callbacks
     * on the main thread.
     */
    private static class SetCacheKey extends AsyncTask<Void, Void, Void> {

        private final CacheSetCallback callback;
        private final String key;
        final Object object;
        private final int persist;
        private Exception e;

        private SetCacheKey(String key, Object object, int persist, CacheSetCallback callback) {
            this.key = key;
            this.callback = callback;
            this.persist = persist;
            this.object = object;
            e = null;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                String data = KeedaApp.getInstance().getGson().toJson(object);
                DbSingleton.getInstance().createCacheData(key, data, persist);
            } catch (Exception e) {
                // Kept in the field because the callback must not run on the background thread.
                this.e = e;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // A null callback makes the write fire-and-forget, and any error is dropped.
            if (callback != null) {
                if (e == null)
                    callback.onSuccess();
                else
                    callback.onFailure(e);
            }
        }
    }

    /**
     * Exactly one of classOfT and typeOfT is non-null, depending on which constructor was used.
     */
    private static class GetCacheKey<T> extends AsyncTask<Void, Void, T> {

        private final CacheGetCallback callback;
        private final String key;
        private long cacheTimeLimit;

        private Exception e;

        private final Class<T> classOfT;
        private final Type typeOfT;

        private GetCacheKey(String key, Class<T> classOfT, long cacheTimeLimit, CacheGetCallback callback) {
            this.key = key;
            this.callback = callback;
            this.classOfT = classOfT;
            typeOfT = null;
            this.cacheTimeLimit = cacheTimeLimit;
            e = null;
        }

        private GetCacheKey(String key, Type typeOfT, long cacheTimeLimit, CacheGetCallback callback) {
            this.key = key;
            this.callback = callback;
            classOfT = null;
            this.typeOfT = typeOfT;
            this.cacheTimeLimit = cacheTimeLimit;
            e = null;
        }

        @Override
        protected T doInBackground(Void... params) {

            T result = null;
            try {
                String json = DbSingleton.getInstance().readCacheData(key, null, cacheTimeLimit);

                // The Class overload is used when classOfT is set, and typeOfT otherwise.
                if (classOfT != null)
                    result = KeedaApp.getInstance().getGson().fromJson(json, classOfT);
                else
                    result = KeedaApp.getInstance().getGson().fromJson(json, typeOfT);

                // A null parse result, such as when no data was found, is turned into a failure.
                // This keeps null out of onSuccess.
                if (result == null) {
                    throw new NullPointerException();
                }
            } catch (Exception e) {
                this.e = e;
            }
            return result;

        }

        @Override
        protected void onPostExecute(T types) {

            if (callback != null) {
                // The raw callback is safe here because both public entry points pass a
                // CacheGetCallback<T> matching T.
                if (e == null)
                    // noinspection unchecked
                    callback.onSuccess(types);
                else
                    callback.onFailure(e);
            }
        }
    }
}
