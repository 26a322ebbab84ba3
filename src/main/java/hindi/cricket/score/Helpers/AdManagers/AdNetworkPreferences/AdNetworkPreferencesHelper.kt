/*
 * Keeps the slot-to-network mapping in the app's shared preferences, one string entry per slot id,
 * plus a timestamp of the last save. saveAdNetworkPrefs writes the entries and the timestamp, and
 * getAdNetworkForAdSlotId reads one entry. shouldUpdateAdNetworkPrefsList compares the timestamp's
 * age with a three-hour limit.
 */
package hindi.cricket.score.Helpers.AdManagers.AdNetworkPreferences

import hindi.cricket.score.Helpers.KeedaApp

internal object AdNetworkPreferencesHelper {

    /**
     * This is 180 minutes in milliseconds: 1000 * 60 * 180 = 10,800,000.
     */
    private val UPDATE_AD_NETWORK_PREFS_LIST_TIME_LIMIT = 1000 * 60 * 180L
    private val AD_NETWORK_PREFS_LAST_UPDATED_TIME ="AD_NETWORK_PREFS_LAST_UPDATED_TIME"

    private fun setAdNetworkPrefsUpdatedTime() {
        val sharedPreferences = KeedaApp.getInstance().sharedPreferences
        val editor = sharedPreferences.edit()
        editor.putLong(AD_NETWORK_PREFS_LAST_UPDATED_TIME, System.currentTimeMillis()).apply()
    }

    /**
     * Returns 0 when no timestamp exists and stores that 0 so the key exists afterwards. With 0
     * the age equals the current epoch time, so an update is reported as due.
     */
    private fun getAdNetworkPrefsUpdatedTime(): Long {
        var lastUpdatedTime: Long = 0L
        val sharedPreferences = KeedaApp.getInstance().sharedPreferences
        val editor = sharedPreferences.edit()

        if(sharedPreferences.contains(AD_NETWORK_PREFS_LAST_UPDATED_TIME)) {
            lastUpdatedTime = sharedPreferences.getLong(AD_NETWORK_PREFS_LAST_UPDATED_TIME, 0L)
        } else {
            editor.putLong(AD_NETWORK_PREFS_LAST_UPDATED_TIME, lastUpdatedTime).apply()
        }
        return lastUpdatedTime
    }

    fun shouldUpdateAdNetworkPrefsList(): Boolean {
        return System.currentTimeMillis() - getAdNetworkPrefsUpdatedTime() > UPDATE_AD_NETWORK_PREFS_LIST_TIME_LIMIT
    }

    fun saveAdNetworkPrefs(adNetworkPreferencesList: List<AdNetworkPreferences.AdNetworkForSlotBean>?) {
        // A null or empty list changes nothing, and the timestamp keeps its previous value.
        if (adNetworkPreferencesList != null && adNetworkPreferencesList.isNotEmpty()) {
            for (item in adNetworkPreferencesList) {
                val slotName = item.slotName
                val adNetwork = item.adNetwork

                val prefs = KeedaApp.getInstance().sharedPreferences
                val editor = prefs.edit()
                editor.putString(slotName,adNetwork).apply()
            }
            setAdNetworkPrefsUpdatedTime()
        }
    }

    fun getAdNetworkForAdSlotId(adSlotId: String): String {
        // Slot ids with no stored entry default to DFP.
        return KeedaApp.getInstance().sharedPreferences.getString(adSlotId, "DFP")
    }
}
