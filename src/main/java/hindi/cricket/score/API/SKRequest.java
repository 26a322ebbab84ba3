/*
 * Declares the app's HTTP calls for Retrofit. Each method returns an unexecuted Call that the
 * caller runs or enqueues, and a Gson converter turns the JSON body into the declared model type.
 * Match data (live list, monthly schedule, commentary, full scorecard) comes from one host. Sports
 * lists, ad network preferences, article posts and crash uploads go to the other. Every path
 * except the feed list is an absolute URL, so Retrofit ignores the base URL for those calls.
 */
package hindi.cricket.score.API;

import com.squareup.okhttp.ResponseBody;

import hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences.AdNetworkPreferences;
import hindi.cricket.score.Model.AllSportsList.SportsBean;
import hindi.cricket.score.Model.FeedsListBean;
import hindi.cricket.score.Model.MatchDetailsBean;
import hindi.cricket.score.Model.ScheduleBean;

import java.util.List;

import retrofit.Call;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.Url;

/**
 * Request interface for making REST calls using Retrofit
 */
public interface SKRequest {

    @GET("http://api-test.example/v2/events/cricket/hindi/live_matches")
    Call<List<ScheduleBean>> getLiveMatchesDataList();

    @GET("http://api-test.example/v2/events/cricket/hindi/by_month/{month}")
    Call<List<ScheduleBean>> getScheduleList(@Path("month") String month);

    @GET("http://api-test.example/v2/scores/cricket/commentary/{match_id}/{over_id}/hindi")
    Call<MatchDetailsBean.Commentary> getMatchCommentary(@Path("match_id") String matchId, @Path("over_id") String overId);

    /**
     * The match id fills the path, while over_key and lasttime are sent as query parameters.
     */
    @GET("http://api-test.example/v2/scores/cricket/v4/match_full/{match_id}")
    Call<MatchDetailsBean> getMatchCenterDetails(@Path("match_id") String matchId, @Query("over_key") String overKey, @Query("lasttime") String lastTime);

    /**
     * The caller passes the whole feed URL, so this one call can serve any feed; offset is
     * appended as a query parameter.
     */
    @GET
    Call<FeedsListBean> getThisSportFeedsList(@Url String url, @Query("offset") int offsetValue);

    @GET("http://hindi-api.example/get-hindi-sports-list")
    Call<List<SportsBean>> getAllSportsList();

    @GET("http://hindi-api.example/get-ad-network-preferences")
    Call<List<AdNetworkPreferences.AdNetworkForSlotBean>> getAdNetworkPreferences();

    @GET("http://hindi-api.example/post/{slug}")
    Call<FeedsListBean.FeedsBean> getDetailFeed(@Path("slug") String slug);

    /**
     * Sends the eight crash fields as a form-encoded POST body; the reply is kept as a raw
     * ResponseBody because no model is parsed from it.
     */
    @FormUrlEncoded
    @POST("http://hindi-api.example/catch-hindi-cricket-app-error-logs")
    Call<ResponseBody> uploadCrashReports(@Field("appVersion") String appVersion, @Field("appVersionCode") int appVersionCode,
                                          @Field("phone") String phoneBrand, @Field("phoneOS") String phoneOS,
                                          @Field("phoneRAM") String phoneRAM, @Field("errorCause") String errorCause,
                                          @Field("errorTrace") String errorTrace, @Field("timestamp") String timestamp);
}
