/*
 * Fetches per-slot ad network choices from the server in the background and chooses the network
 * when an ad slot is shown. A successful response with a non-null list goes to
 * AdNetworkPreferencesHelper, which stores each slot's network. displayAd reads that store by the
 * slot key's string form and falls back to DFP.
 */
package hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences

import android.content.Context
import android.util.Log
import android.view.ViewGroup
import com.google.gson.annotations.SerializedName
import hindi.cricket.score.API.SKRequest
import hindi.cricket.score.Helpers.AdManagers.KeedaAdManager
import hindi.cricket.score.Helpers.KeedaApp
import retrofit.Callback
import retrofit.Response
import retrofit.Retrofit

object AdNetworkPreferences {

    private val TAG: String = AdNetworkPreferences::class.java.simpleName

    data class AdNetworkForSlotBean(
            @SerializedName("ad_slot_id") val slotName: String,
            @SerializedName("ad_network") val adNetwork: String
    )

    fun fetchAdNetworkPreferences() {
        val retrofit = KeedaApp.getInstance().retrofitInstance
        val skRequest = retrofit.create(SKRequest::class.java)
        val call = skRequest.adNetworkPreferences
        /**
         * The request runs asynchronously, so this method returns before anything is stored.
         * displayAd calls made before the response arrives see older stored values or the DFP
         * default.
         */
        call.enqueue(object : Callback<List<AdNetworkForSlotBean>> {
            override fun onResponse(response: Response<List<AdNetworkForSlotBean>>, retrofit: Retrofit) {
                val adNetworkPrefsList = response.body()
                when {
                    // A successful status with a null body is routed to onFailure, which only
                    // logs, so the stored mappings stay unchanged.
                    response.isSuccess && adNetworkPrefsList != null -> AdNetworkPreferencesHelper.saveAdNetworkPrefs(adNetworkPrefsList)
                    else -> this.onFailure(Throwable("Ad Network server's down"))
                }
            }

            override fun onFailure(t: Throwable) {
                Log.e(TAG, "On failure, ad network preferences")
            }
        })
    }

    fun displayAd(context: Context, adViewContainer: ViewGroup, adUnitKey: KeedaAdManager.AdKeysDFP, url: String) {
        // An empty url always falls back to DFP; otherwise the stored network for the slot is used
        val adNetworkFriendly = if (url == "") "DFP" else AdNetworkPreferencesHelper.getAdNetworkForAdSlotId(adSlotId = adUnitKey.toString())
        // Only DFP renders an ad; any other stored network name leaves the container untouched.
        when(adNetworkFriendly) {
            "DFP" -> KeedaAdManager.renderDFPAdUnit(KeedaApp.getContext(), adUnitKey, adViewContainer)
        }
    }

}
