/*
 * A LightAdWorker for network key "6018" that drives the com.five_corp.ad library. initWorker
 * reads app_id and slot_id from the options and initializes the SDK once per process. preload then
 * creates the library's FiveAdNative by reflection on the UI thread and starts an asynchronous
 * load. A single listener turns SDK callbacks into the base class's notify calls, and readiness is
 * read from nativeAd's state through reflection. preload depends on initWorker having stored
 * mSlotId and initialized the SDK; destroy clears nativeAd and the listener, so the next preload
 * builds a fresh listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.view.View
import com.five_corp.ad.FiveAd
import com.five_corp.ad.FiveAdConfig
import com.five_corp.ad.FiveAdFormat
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdListener
import com.five_corp.ad.FiveAdState
import java.util.EnumSet

class LightAdWorker_6018: LightAdWorker() {
    /**
     * Held as Any and reached only by reflection; it is assigned on the UI thread by preload and
     * cleared by destroy.
     */
    private var nativeAd: Any? = null
    private var mSlotId: String? = null
    private var mFiveAdListener: FiveAdListener? = null

    private val fiveAdState: FiveAdState
        get() {
            // Evaluated anew on each access: a null nativeAd, a missing method or a result of the
            // wrong type all give NOT_LOADED, so a worker that has never loaded reports
            // NOT_LOADED.
            return try {
                (nativeAd?.javaClass?.getMethod("getState")
                        ?.invoke(nativeAd) as? FiveAdState) ?: FiveAdState.NOT_LOADED
            } catch (e: Exception) {
                FiveAdState.NOT_LOADED
            }
        }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun getAdNetworkKey(): String {
        return "6018"
    }

    override fun isEnable(): Boolean {
        // Passes the key together with the same class name that preload instantiates.
        return isEnable(adNetworkKey, "com.five_corp.ad.FiveAdNative")
    }

    override fun getAdNetworkName(): String {
        return "Five Custom"
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$logTag: init")
        // Without an activity, the whole init is skipped and mSlotId stays null.
        getActivity()?.let {
            val appId = getOptions()?.getString("app_id")
            if (null != appId) {
                mSlotId = getOptions()?.getString("slot_id")
                // The slot id is stored even when blank, and a blank value makes preload report a
                // load failure.
                if (!mSlotId.isNullOrBlank()) {
                    // Initialization runs once per process, so a later worker with a different
                    // app_id reuses the first configuration.
                    if (!FiveAd.isInitialized()) {
                        val config = FiveAdConfig(appId)
                        config.formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT)
                        // Test mode turns on if either the global flag or this worker's flag is
                        // set.
                        config.isTest = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
                        FiveAd.initialize(it, config)
                    }
                } else {
                    LogUtil.debug_e("adfurikun", "$logTag: init is failed. slot_id is empty")
                }
            } else {
                LogUtil.debug_e("adfurikun", "$logTag: init is failed. app_id is empty")
            }
            // The package name is set whether or not app_id and slot_id were valid, as long as an
            // activity exists.
            setPackageName(getOptions()?.getString("package_name"))
        }
    }

    override fun resume() {
        super.resume()
        startViewableChecker()
    }

    override fun pause() {
        // The viewable checker is stopped before super.pause, mirroring resume, where it starts
        // after super.resume.
        stopViewableChecker()
        super.pause()
    }

    override fun preload() {
        getActivity()?.let {
            if (FiveAd.isInitialized() && !mSlotId.isNullOrBlank()) {
                // Skipping while LOADING or LOADED keeps repeated preload calls from replacing an
                // ad in flight; for example, a state of LOADING creates no new instance.
                if (fiveAdState != FiveAdState.LOADING
                        && fiveAdState != FiveAdState.LOADED) {
                    it.runOnUiThread(object : Runnable {
                        override fun run() {
                            try {
                                // The listener is set before loadAdAsync so that load callbacks
                                // reach it; if either call throws, the also block fails before the
                                // assignment, and nativeAd keeps its previous value.
                                nativeAd = Class.forName("com.five_corp.ad.FiveAdNative")
                                        .getConstructor(Context::class.java, String::class.java)
                                        .newInstance(it, mSlotId)?.also {
                                    it.javaClass.getMethod("setListener", FiveAdListener::class.java)
                                    .invoke(it, fiveAdListener)
                                    it.javaClass.getMethod("loadAdAsync")
                                            .invoke(it)
                                }
                            } catch (e: Exception) {
                                // Any reflection failure, including a missing constructor, is
                                // reported as a generic load failure.
                                notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE))
                            }
                        }
                    })
                }
            } else {
                // An uninitialized SDK or a blank slot id fails at once, while a missing activity
                // reports nothing at all.
                notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE))
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Only LOADED counts as prepared, so LOADING and any other state return false.
        val result = fiveAdState == FiveAdState.LOADED
        LogUtil.debug("adfurikun", "$logTag: try isPrepared: $result")
        return result
    }

    override fun play() {
    }

    override fun changeAdSize(width: Int, height: Int) {
    }

    override fun getAdView(): View? {
        return null
    }

    internal val fiveAdListener: FiveAdListener
        get() {
            // Created lazily and reused by every preload until destroy clears it.
            if (null == mFiveAdListener) {
                mFiveAdListener = object : FiveAdListener {
                    override fun onFiveAdLoad(f: FiveAdInterface) {
                        val slotId = f.slotId
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdLoad slotId:$slotId")
                        // isNativeAd decides between the native and rectangle info types, and both
                        // wrap the nativeAd current at callback time.
                        if (isNativeAd()) {
                            notifyLoadSuccess(
                                    AdfurikunNativeAdInfo(
                                            null, adNetworkKey,
                                            slotId,
                                            FiveParts(null, this@LightAdWorker_6018, nativeAd)
                                    )
                            )
                        } else {
                            notifyLoadSuccess(
                                    AdfurikunRectangleAdInfo(
                                            null, adNetworkKey,
                                            slotId,
                                            FiveParts(null, this@LightAdWorker_6018, nativeAd)
                                    )
                            )
                        }
                    }

                    override fun onFiveAdStart(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdStart: slotId:" + f.slotId)
                        // When isPlaybackNotifyDisabled is set, start and completion are neither
                        // notified nor recorded.
                        if (!isPlaybackNotifyDisabled) {
                            notifyStart()
                        }
                    }

                    override fun onFiveAdViewThrough(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdViewThrough")
                        if (!isPlaybackNotifyDisabled) {
                            setPlayCompleted(true)
                        }
                    }

                    override fun onFiveAdImpressionImage(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdImpressionImage")
                        // The checker is created on image impression and started or stopped
                        // through resume and pause.
                        createViewableChecker()
                    }

                    override fun onFiveAdPause(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdPause")
                    }

                    override fun onFiveAdResume(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdResume")
                    }

                    override fun onFiveAdReplay(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdReplay")
                        setReplayed(true)
                    }

                    override fun onFiveAdError(f: FiveAdInterface, errorCode: FiveAdListener.ErrorCode) {
                        LogUtil.debug("adfurikun", logTag + ": " + "FiveAdListener.onFiveAdError slotId:" + f.slotId + ", errorCode:" + errorCode)
                        // Every SDK error, including one after a successful load, goes out as a
                        // load failure carrying the SDK error code as an int.
                        notifyLoadFail(AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE), errorCode.toInt())
                    }

                    override fun onFiveAdClick(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdClick")
                        notifyClick()
                    }

                    override fun onFiveAdClose(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdClose")
                    }

                    override fun onFiveAdStall(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdStall")
                    }

                    override fun onFiveAdRecover(f: FiveAdInterface) {
                        LogUtil.debug("adfurikun", "$logTag: FiveAdListener.onFiveAdRecover")
                    }
                }
            }
            // Non-null here because the branch above assigns the listener whenever it was null.
            return mFiveAdListener!!
        }

    override fun destroy() {
        super.destroy()
        // Both references are cleared after super.destroy, so isPrepared reports false from then
        // on.
        nativeAd = null
        mFiveAdListener = null
    }
}
