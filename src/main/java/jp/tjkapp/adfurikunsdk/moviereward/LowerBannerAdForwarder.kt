/*
 * Relays the banner AdView's AdListener events to the owning FBLowerBannerAd's optional listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdListener
import com.facebook.ads.AdView

class LowerBannerAdForwarder(private val owner: FBLowerBannerAd) : AdListener{
    override fun onAdClicked(ad: Ad?) {
        owner.listener?.onAdClicked(ad)
    }

    override fun onAdLoaded(ad: Ad?) {
        // Store the ad before notifying, so bannerAd is the loaded view when the listener runs; a
        // null ad is still reported.
        ad?.let { owner.bannerAd = it as AdView }
        owner.listener?.onAdLoaded(ad)
    }

    override fun onError(ad: Ad?, adError: AdError?) {
        owner.listener?.onError(ad, adError)
    }

    override fun onLoggingImpression(ad: Ad?) {
        owner.listener?.onLoggingImpression(ad)
    }

}
