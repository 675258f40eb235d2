/*
 * Hands out cached native ads by response id and tears them down later. showNativeAd binds a
 * response id to the first pair in cacheNativeAd on first use and reuses that binding afterwards.
 * It then asks the SSP registered under the ad's networkName to render the ad. destroyNativeAd
 * removes the binding, lets that SSP destroy the ad and destroys the loader.
 */
package tech.jalvalor.core_sdk.ads.nativeads

import android.content.Context
import android.view.View
import java.util.Collections
import tech.jalvalor.core_sdk.ads.CrackleAdLoader
import tech.jalvalor.core_sdk.core.AdCacheManager

object CrackleGamNativeAdView {
    val cacheNativeAd: MutableList<Pair<CrackleAdLoader, CrackleNativeAd>> =
        Collections.synchronizedList(mutableListOf())

    private val shownAds = Collections.synchronizedMap(mutableMapOf<String, Pair<CrackleAdLoader, CrackleNativeAd>>())

    fun showNativeAd(context: Context, responseId: String, adViewBinder: CrackleNativeAdViewBinder): View? {
        // Returns null when the id is unbound and the cache is empty. The shownAds lock is held
        // while an entry is taken from cacheNativeAd.
        val entry = synchronized(shownAds) {
            shownAds[responseId] ?: synchronized(cacheNativeAd) {
                cacheNativeAd.removeFirstOrNull()
            }?.also { shownAds[responseId] = it }
        } ?: return null
        val ssp = synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[entry.second.networkName] }
        return ssp?.showNativeAd(context, entry.second, adViewBinder)
    }

    fun destroyNativeAd(responseId: String) {
        val entry = shownAds.remove(responseId) ?: return
        synchronized(AdCacheManager.sspMap) { AdCacheManager.sspMap[entry.second.networkName] }?.destroyNativeAd(entry.second)
        entry.first.destroy()
    }
}
