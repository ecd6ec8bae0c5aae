/*
 * Loads a 50-high Facebook banner into a white RelativeLayout and forwards its SDK callbacks to an
 * optional FBHighNativeAdListener. load calls release first, so each call destroys the previous
 * AdView and detaches the old container before building new ones. bannerAdView exposes the
 * container for the caller to place, and the lazily made relay is reused across loads.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdSize
import com.facebook.ads.AdView
import com.facebook.ads.NativeAdListener

class FBHighBannerAd {
    private var nativeListener: NativeAdListener? = null
    private var nativeAdListener: FBHighNativeAdListener? = null
    private val nativeAdRelay: NativeAdListener?
        get() {
            if(nativeListener == null) {
                nativeListener = NativeAdRelay()
            }
            return nativeListener
        }

    // Forwards the SDK callbacks to the listener set through setNativeAdListener
    private inner class NativeAdRelay : NativeAdListener {
        override fun onMediaDownloaded(ad: Ad?) {
            nativeAdListener?.onMediaDownloaded(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            nativeAdListener?.onError(ad, adError)
        }

        override fun onAdLoaded(ad: Ad?) {
            if (ad != null) {
                // Only load attaches the relay, so the cast expects an AdView, and bannerAd then
                // points at the loaded view.
                bannerAd = ad as AdView
            }
            nativeAdListener?.onAdLoaded(ad)
        }

        override fun onAdClicked(ad: Ad?) {
            nativeAdListener?.onAdClicked(ad)
        }

        override fun onLoggingImpression(ad: Ad?) {
            nativeAdListener?.onLoggingImpression(ad)
        }
    }

    private var container: RelativeLayout? = null
    private fun createContainer(context: Context?) {
        // With a null context no container is made, and since load has just released the old one,
        // bannerAdView then returns null.
        context?:return
        container?.also { container ->
            container.removeAllViews()
            (container.parent as? ViewGroup)?.removeView(container)
        }

        container = RelativeLayout(context)
        container?.setBackgroundColor(Color.WHITE)
    }
    val bannerAdView: View?
        get() = container

    var bannerAd: AdView? = null
        private set

    fun load(context: Context?, placementId: String) {
        release()
        val ad = AdView(context, placementId, AdSize.BANNER_HEIGHT_50)
        bannerAd = ad
        createContainer(context)
        container?.also {
            it.addView(ad)
        }
        // The listener is attached before loadAd so that no load callback is missed.
        ad.setAdListener(nativeAdRelay)
        ad.loadAd()
    }

    fun release() {
        bannerAd?.also {
            it.destroy()
            bannerAd = null
        }
        container?.let { container ->
            container.removeAllViews()
            (container.parent as? ViewGroup)?.removeView(container)
            this.container = null
        }
    }

    /**
     * The relay reads this field on each callback, so the listener may change after load, and null
     * drops the callbacks.
     */
    fun setNativeAdListener(listener: FBHighNativeAdListener?) {
        nativeAdListener = listener
    }
}
