package hindi.cricket.score;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "hindi.cricket.score";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 35;
  public static final String VERSION_NAME = "1.0.15.4";
  public static final String API_ENDPOINT_FOR_MATCH_DATA = "http://api-test.example/";
  public static final String API_ENDPOINT_FOR_ARTICLES = "http://hindi-api.example/";
  public static final String GA = "UA-XXXXXXXX-X";
}
