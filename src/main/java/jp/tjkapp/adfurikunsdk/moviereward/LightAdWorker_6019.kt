/*
 * Shows a Google Ad Manager banner view (PublisherAdView) for ad network key 6019. initWorker must
 * run before preload: it reads the ad unit id and creates the request builder, and preload does
 * nothing while that builder is null. preload builds the view, sizes it by native or rectangle
 * mode, attaches one cached listener, may add Five custom event extras, and starts the load. The
 * listener reports the first success and sets the loaded flag, which isPrepared checks along with
 * the view. destroy clears the view, builder and listener, so initWorker is needed again before
 * another load.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View

import com.five_corp.ad.FiveAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

class LightAdWorker_6019 : LightAdWorker() {

    /**
     * Created in preload and null before that and after destroy; isPrepared and getAdView both
     * depend on it.
     */
    private var adView: PublisherAdView? = null
    private var adMobListener: AdListener? = null
    /**
     * Set only when initWorker finds an ad unit id, so it also guards the lateinit mAdUnitId in
     * preload. The same builder is reused by every preload, so extras added once stay in it.
     */
    private var adRequestBuilder: PublisherAdRequest.Builder? = null

    private lateinit var mAdUnitId: String

    companion object {
        var KEY_AD_UNIT_ID = "ad_unit_id"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$logTag: init")
        // A missing options bundle gives null here as well, which takes the failure branch.
        val adUnitId = getOptions()?.getString(KEY_AD_UNIT_ID)

        if (adUnitId != null) {
            adRequestBuilder = PublisherAdRequest.Builder()
            this.mAdUnitId = adUnitId
        } else {
            LogUtil.debug_e("adfurikun", "$logTag: init is failed. ad_unit_id is empty")
        }
    }

    override fun isPrepared(): Boolean {
        return adView != null && isAdLoaded()
    }

    override fun preload() {
        if (adRequestBuilder == null) return

        val host = getActivity() ?: return

        adView = PublisherAdView(host)
        adView?.adUnitId = mAdUnitId
        // Native mode asks for BANNER, any other mode for MEDIUM_RECTANGLE.
        adView?.setAdSizes(if (isNativeAd()) AdSize.BANNER else AdSize.MEDIUM_RECTANGLE)
        adView?.adListener = getAdMobListener()

        LogUtil.debug("adfurikun", "$logTag: init unitId:${mAdUnitId} AdSize:${if (isNativeAd()) AdSize.BANNER else AdSize.MEDIUM_RECTANGLE}")

        adView?.let {
            // Extras are added only when the adapter reports values and FiveAd is already
            // initialized. An exception is logged and the load still goes ahead.
            getCustomEventExtras()?.let { params ->
                try {
                    LogUtil.debug("adfurikun", "$logTag: CustomEventBundle data:[${params}]")
                    if(DfpFiveCustomEventAdapter.isContainsValue(params) && FiveAd.isInitialized()){
                        LogUtil.debug("adfurikun", "$logTag: CustomEventBundle isValue:[${DfpFiveCustomEventAdapter.isContainsValue(params)}] && Five.isInitialized:[${FiveAd.isInitialized()}] ")
                        adRequestBuilder?.addCustomEventExtrasBundle(DfpFiveCustomEventAdapter::class.java,params)
                    }
                } catch (e:Exception) {
                    LogUtil.debug_e("adfurikun",e)
                }
            } ?: run {
                LogUtil.debug("adfurikun", "$logTag: CustomEventBundle data null ")
            }
            it.loadAd(adRequestBuilder?.build())
        }
    }

    override fun play() {
        super.play()
        // The viewable checker is created on play; resume starts it and pause stops it.
        createViewableChecker()
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
        adView?.resume()
    }

    override fun pause() {
        super.pause()
        stopViewableChecker()
        adView?.pause()
    }

    /**
     * Built once and cached, so every view made by preload gets the same listener object until
     * destroy clears it.
     */
    fun getAdMobListener(): AdListener {
        adMobListener ?: run {
            adMobListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Only the first onAdLoaded reports success; later calls only log while the
                    // loaded flag stays true.
                    if (!isAdLoaded()) {
                        notifyLoadSuccess(if (isNativeAd()) AdfurikunNativeAdInfo(
                            null,
                            adNetworkKey,
                            mAdUnitId
                                ) else AdfurikunRectangleAdInfo(
                            null,
                            adNetworkKey,
                            mAdUnitId
                                )
                        )
                        setAdLoaded(true)
                    }
                    LogUtil.debug("adfurikun/LightAdWorker_6019", "onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    notifyLoadFail(
                        AdfurikunMovieError(when (errorCode) {
                            PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR -> AdfurikunMovieError.MovieErrorType.OTHER_ERROR
                            PublisherAdRequest.ERROR_CODE_INVALID_REQUEST -> AdfurikunMovieError.MovieErrorType.INVALID_APP_ID
                            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR -> AdfurikunMovieError.MovieErrorType.NO_NETWORK
                            else -> AdfurikunMovieError.MovieErrorType.NO_AD
                        }), errorCode, "")
                    LogUtil.debug("adfurikun/LightAdWorker_6019", "onAdFailedToLoad $errorCode")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    LogUtil.debug("adfurikun/LightAdWorker_6019", "onAdOpened")
                    // Opening the ad is what gets reported as a click; onAdClicked only logs.
                    notifyClick()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    LogUtil.debug("adfurikun/LightAdWorker_6019", "onAdImpression")
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    LogUtil.debug("adfurikun/LightAdWorker_6019", "onAdClosed")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    LogUtil.debug("adfurikun/LightAdWorker_6019", "onAdClicked")
                }
            }
        }
        return adMobListener!!
    }

    override fun destroy() {
        super.destroy()
        adView?.destroy()
        adView = null
        adRequestBuilder = null
        adMobListener = null
    }

    override fun isEnable(): Boolean {
        return isEnable(adNetworkKey, "com.google.android.gms.ads.doubleclick.PublisherAdView")
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun getAdView(): View? {
        return adView
    }

    override fun getAdNetworkKey(): String {
        return "6019"
    }

    override fun getAdNetworkName(): String {
        return "AdMob"
    }
}
