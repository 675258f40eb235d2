/*
 * Destroys this banner's SDK ad through a view-tree search at the default depth.
 */
package tech.jalvalor.customadapter.extension

import com.google.android.gms.ads.admanager.AdManagerAdView

fun AdManagerAdView.destroyCrackleAd() {
    destroyBannerAd()
}
