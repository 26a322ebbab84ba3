/*
 * Receives the outcome of Caching.getCacheAsync: the deserialized value, or the exception caught.
 */
package hindi.cricket.score.Helpers.Caching;

public interface CacheGetCallback <T>{

    void onSuccess(T value);

    /**
     * Also gets a NullPointerException when the cached JSON deserializes to null.
     */
    void onFailure(Exception e);
}
