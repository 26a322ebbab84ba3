/*
 * Reports whether Caching.setCacheAsync stored the serialized object, or the exception it caught.
 */
package hindi.cricket.score.Helpers.Caching;

public interface CacheSetCallback {

    void onSuccess();

    void onFailure(Exception e);
}
