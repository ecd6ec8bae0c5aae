/*
 * Loads and manages one Google Ad Manager PublisherAdView for network key 6019. initWorker must
 * run first: it reads the ad unit id from options and creates the request builder, and preload
 * returns at once while that builder is null. preload builds the view, sizes it as a banner when
 * isNativeAd is true or as a medium rectangle otherwise, attaches the shared listener and starts
 * the load. The listener turns load results into ad info and the loaded flag, or into a mapped
 * failure. destroy clears the view, builder and listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.view.View
import com.five_corp.ad.FiveAd
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import com.google.android.gms.ads.doubleclick.PublisherAdView

/**
 * PublisherAdView worker
 */
open class NativeAdWorker_6019 : NativeAdWorker() {
    /**
     * Set only in initWorker, in the same branch that creates requestBuilder, so preload never
     * reads it while unset.
     */
    private lateinit var mAdUnitId: String
    private var adView: PublisherAdView? = null
    private var adMobListener: AdListener? = null

    /**
     * A non-null builder marks a successful init, and Five custom event extras are added to it
     * before each build.
     */
    private var requestBuilder: PublisherAdRequest.Builder? = null

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$logWorkerName: init")

        getActivity()?.let {
            val adUnitId = getOptions()?.getString(KEY_AD_UNIT_ID)
            // Because let is inline, this return leaves initWorker itself, so requestBuilder stays
            // null and later preloads do nothing.
            if (adUnitId == null) {
                LogUtil.debug_e("adfurikun", "$logWorkerName: init is failed. $KEY_AD_UNIT_ID is empty")
                return
            }

            requestBuilder = PublisherAdRequest.Builder()
            this.mAdUnitId = adUnitId
        }
    }

    /**
     * Needs both a live view and the flag set in onAdLoaded, so this is false after destroy.
     */
    override fun isPrepared(): Boolean {
        return adView != null && super.isAdLoaded()
    }

    override fun preload() {
        requestBuilder ?: return

        getActivity()?.let {
            val adView = PublisherAdView(it)
            adView.adUnitId = mAdUnitId
            // Native slots get the 320x50 banner size, and all other slots get the 300x250 medium
            // rectangle.
            adView.setAdSizes(if (isNativeAd()) AdSize.BANNER else AdSize.MEDIUM_RECTANGLE)
            adView.adListener = getAdMobListener()
            LogUtil.debug("adfurikun", "$logWorkerName: init unitId:" + mAdUnitId + " AdSize:" + if (isNativeAd()) AdSize.BANNER else AdSize.MEDIUM_RECTANGLE)
            this.adView = adView

            this.adView?.let {
                getCustomEventExtras()?.let { bundle ->
                    try {
                        LogUtil.debug("adfurikun", "$logWorkerName: CustomEventBundle data:[$bundle]")

                        // FiveLibrary Custom Event Settings
                        if (DfpFiveCustomEventAdapter.isContainsValue(bundle) && FiveAd.isInitialized()) {
                            LogUtil.debug(
                                "adfurikun",
                                "$logWorkerName: CustomEventBundle isValue:[${DfpFiveCustomEventAdapter.isContainsValue(bundle)}] && Five.isInitialized:[${FiveAd.isInitialized()}] "
                            )
                            // Reached only when the bundle holds Five adapter values and the Five
                            // SDK is initialized; any exception here is only logged, and the load
                            // below still runs.
                            requestBuilder?.addCustomEventExtrasBundle(
                                DfpFiveCustomEventAdapter::class.java,
                                bundle
                            )
                        }
                    } catch (e: Exception) {
                        LogUtil.debug_e("adfurikun", e)
                    }
                } ?: LogUtil.debug("adfurikun", "$logWorkerName: CustomEventBundle data null ")

                // Load ad
                it.loadAd(requestBuilder?.build())
            }
        }
    }


    override fun play() {
        super.play()
        createViewableChecker()
    }

    /**
     * Lifecycle calls reach the view after the base class, and do nothing when no view has been
     * built.
     */
    override fun resume() {
        super.resume()
        adView?.resume()
    }

    override fun pause() {
        super.pause()
        adView?.pause()
    }


    /**
     * Creates the listener once and returns that same instance until destroy clears it.
     */
    fun getAdMobListener(): AdListener {
        if (adMobListener == null) {
            adMobListener = object : AdListener() {
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    // Repeated onAdLoaded calls keep the first ad info and do not set the flag
                    // again.
                    if (!isAdLoaded()) {
                        // 動画型レクタングル広告対応
                        setAdInfo(if (isNativeAd()) AdfurikunMovieNativeAdInfo(this@NativeAdWorker_6019, getAdNetworkKey(), mAdUnitId)
                            else AdfurikunRectangleAdInfo(this@NativeAdWorker_6019, getAdNetworkKey(), mAdUnitId))
                        setAdLoaded(true)
                    }
                    LogUtil.debug("adfurikun/NativeAdWorker_6019", "onAdLoaded")
                }

                override fun onAdFailedToLoad(errorCode: Int) {
                    super.onAdFailedToLoad(errorCode)
                    val adfurikunMovieErrorType: AdfurikunMovieError.MovieErrorType
                    // For example, ERROR_CODE_NETWORK_ERROR maps to NO_NETWORK, while no-fill or
                    // any unlisted code falls to NO_AD.
                    when (errorCode) {
                        PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR -> adfurikunMovieErrorType = AdfurikunMovieError.MovieErrorType.OTHER_ERROR
                        PublisherAdRequest.ERROR_CODE_INVALID_REQUEST -> adfurikunMovieErrorType = AdfurikunMovieError.MovieErrorType.INVALID_APP_ID
                        PublisherAdRequest.ERROR_CODE_NETWORK_ERROR -> adfurikunMovieErrorType = AdfurikunMovieError.MovieErrorType.NO_NETWORK
                        else -> adfurikunMovieErrorType = AdfurikunMovieError.MovieErrorType.NO_AD
                    }
                    notifyLoadFailure(AdfurikunMovieError(adfurikunMovieErrorType), getAdNetworkKey())
                    LogUtil.debug("adfurikun/NativeAdWorker_6019", "onAdFailedToLoad $errorCode")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    LogUtil.debug("adfurikun/NativeAdWorker_6019", "onAdOpened")
                    // Opening the ad is what reports a click; onAdClicked below only logs.
                    notifyClick()
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    LogUtil.debug("adfurikun/NativeAdWorker_6019", "onAdImpression")
                }

                override fun onAdClosed() {
                    super.onAdClosed()
                    LogUtil.debug("adfurikun/NativeAdWorker_6019", "onAdClosed")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    LogUtil.debug("adfurikun/NativeAdWorker_6019", "onAdClicked")
                }
            }
        }

        return adMobListener!!
    }

    override fun destroy() {
        super.destroy()
        // The view is destroyed before its reference is dropped, and with requestBuilder null,
        // preload does nothing until initWorker runs again.
        adView?.destroy()
        adView = null
        requestBuilder = null
        adMobListener = null
    }

    override fun getNativeAdView(): View? {
        return adView
    }

    override fun getAdNetworkKey(): String {
        return "6019"
    }

    override fun getAdNetworkName(): String {
        return "AdMob"
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    /**
     * Passes the view's fully qualified class name with the network key to the base check.
     */
    override fun isEnable(): Boolean {
        return isEnable(getAdNetworkKey(), "com.google.android.gms.ads.doubleclick.PublisherAdView")
    }

    companion object {
        const val KEY_AD_UNIT_ID = "ad_unit_id"
    }
}
