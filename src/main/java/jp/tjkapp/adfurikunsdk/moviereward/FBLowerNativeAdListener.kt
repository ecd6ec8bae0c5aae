/*
 * Callbacks that the native ad wrapper passes on from the Facebook ad listener to its user.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError

internal interface FBLowerNativeAdListener {
    fun onAdClicked(ad: Ad?)
    fun onAdLoaded(ad: Ad?)
    fun onLoggingImpression(ad: Ad?)
    fun onError(ad: Ad?, adError: AdError?)
}
