/*
 * Relays each NativeAdListener event from the SDK to the owner's optional listener; once release
 * has cleared that listener, events are dropped.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeBannerAd

class HighNativeAdForwarder(private val owner: FBHighNativeBannerAd) : NativeAdListener {

    override fun onMediaDownloaded(ad: Ad?) {
        owner.listener?.onMediaDownloaded(ad)
    }

    override fun onLoggingImpression(ad: Ad?) {
        owner.listener?.onLoggingImpression(ad)
    }

    override fun onAdClicked(ad: Ad?) {
        owner.listener?.onAdClicked(ad)
    }

    override fun onAdLoaded(ad: Ad?) {
        // Store the ad before notifying, so the listener can call isLoaded or setup at once; a
        // null ad is still reported.
        ad?.let { owner.nativeBannerAd = it as NativeBannerAd }
        owner.listener?.onAdLoaded(ad)
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        owner.listener?.onError(ad, adError)
    }

}
