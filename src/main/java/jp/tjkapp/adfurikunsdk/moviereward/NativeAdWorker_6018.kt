/*
 * Loads Five native ads for ad network key 6018, reaching FiveAdNative only through reflection.
 * initWorker reads app_id and slot_id and initializes the shared FiveAd SDK if nothing has yet.
 * preload then creates a FiveAdNative for the slot, attaches one cached listener and loads it
 * asynchronously, unless an ad is already loading or loaded. isPrepared and preload read the ad
 * state through readAdState. When the load finishes, the listener publishes ad info that wraps the
 * current native object; later callbacks forward playback, click and error events to the base
 * worker.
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

open class NativeAdWorker_6018 : NativeAdWorker() {

    /**
     * A null or blank value makes preload return without loading.
     */
    private var slotId: String? = null

    /**
     * Typed as Any because it is only reached by reflection; a new object replaces it on each
     * preload that gets past the state check.
     */
    private var mFiveAdNative: Any? = null
    private var fiveAdListener: FiveAdListener? = null

    // FiveAdNative is only reached through reflection
    private fun readAdState(): FiveAdState {
        val result = try {
            val getter = mFiveAdNative?.javaClass?.getMethod("getState")
            getter?.invoke(mFiveAdNative)
        } catch (_: Exception) { null }

        // Any failure gives NOT_LOADED: no native object yet, a missing method, or a thrown
        // exception. For example, before the first preload the getter is null, the result is null,
        // and the state is NOT_LOADED.
        return (result as? FiveAdState) ?: FiveAdState.NOT_LOADED
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", "$logWorkerName: init")

        // Without an activity nothing is read, not even the package name.
        getActivity()?.let { host ->

            val appId: String? = getOptions()?.getString("app_id")

            if (appId != null) {
                this.slotId = getOptions()?.getString("slot_id")
                if (!slotId.isNullOrBlank()) {
                    // Initialization is global and runs only once, so the app id and test flag
                    // from the first worker to initialize stay in effect for later workers.
                    if (!FiveAd.isInitialized()) {
                        FiveAd.initialize(host, FiveAdConfig(appId).apply {
                            formats = EnumSet.of(FiveAdFormat.VIDEO_REWARD, FiveAdFormat.W320_H180, FiveAdFormat.CUSTOM_LAYOUT)
                            // Test mode is on if either the SDK-wide flag or this worker's own
                            // flag is set.
                            isTest = AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode
                        })
                    }
                } else {
                    LogUtil.debug_e("adfurikun", "$logWorkerName: init is failed. slot_id is empty")
                }
            } else {
                LogUtil.debug_e("adfurikun", "$logWorkerName: init is failed. app_id is empty")
            }

            // Set whether or not the id checks passed.
            setPackageName(getOptions()?.getString("package_name"))
        }
    }

    override fun play() {}

    override fun preload() {
        val host = getActivity() ?: return

        if (!FiveAd.isInitialized()) {
            return
        }

        if (slotId.isNullOrBlank()) {
            return
        }

        val state = readAdState()
        // A ready or pending ad is not replaced; any other state, including NOT_LOADED after a
        // failed read, lets a new object be created.
        if (state == FiveAdState.LOADING || state == FiveAdState.LOADED) {
            return
        }

        try {
            // The whole expression, including the also block, is evaluated before the assignment.
            // So if any step throws, the field keeps its previous object and the error is ignored.
            mFiveAdNative = Class.forName("com.five_corp.ad.FiveAdNative")
                .getConstructor(Context::class.java, String::class.java)
                .newInstance(host, slotId)
                ?.also {
                    // The listener is attached before loadAdAsync so that the load callbacks reach
                    // it.
                    it.javaClass.getMethod("setListener", FiveAdListener::class.java).invoke(it, getFiveAdListener())
                    it.javaClass.getMethod("loadAdAsync").invoke(it)
                }
        } catch (_: Exception) {
        }
    }

    override fun isPrepared(): Boolean {
        // Only LOADED counts as prepared; LOADING and the NOT_LOADED fallback both give false.
        val isPrepared = readAdState() == FiveAdState.LOADED
        LogUtil.debug("adfurikun", "$logWorkerName: try isPrepared: $isPrepared")
        return isPrepared
    }

    override fun changeAdSize(width: Int, height: Int) {}

    override fun getNativeAdView(): View? {
        return null
    }

    /**
     * Created once and reused for every native object until destroy clears it.
     */
    private fun getFiveAdListener(): FiveAdListener {
        fiveAdListener ?: run {
            fiveAdListener = object : FiveAdListener {
                override fun onFiveAdLoad(f: FiveAdInterface) {
                    // This local value comes from the callback and hides the field of the same
                    // name.
                    val slotId = f.slotId
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdLoad slotId:$slotId")
                    if (isNativeAd()) {
                        // Both branches wrap whichever native object the field holds when the
                        // callback runs.
                        setAdInfo(AdfurikunMovieNativeAdInfo(
                                this@NativeAdWorker_6018,
                                adNetworkKey,
                                slotId,
                                FiveParts(this@NativeAdWorker_6018, fiveAdNative = mFiveAdNative)))
                    } else {
                        setAdInfo(AdfurikunRectangleAdInfo(
                                this@NativeAdWorker_6018,
                                adNetworkKey,
                                slotId,
                                FiveParts(this@NativeAdWorker_6018, fiveAdNative = mFiveAdNative)))
                    }
                }

                override fun onFiveAdStart(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdStart: slotId:${f.slotId}")
                    // When playback notifications are disabled, start and view-through events are
                    // only logged.
                    if (!isPlaybackNotifyDisabled) {
                        notifyMovieStart()
                    }
                }

                override fun onFiveAdViewThrough(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdViewThrough")
                    if (!isPlaybackNotifyDisabled) {
                        notifyMovieFinish(true)
                    }
                }

                override fun onFiveAdImpressionImage(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdImpressionImage")
                    // An image impression is what creates the viewable checker for this worker.
                    createViewableChecker()
                }

                override fun onFiveAdPause(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdPause")
                }

                override fun onFiveAdResume(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdResume")
                }

                override fun onFiveAdReplay(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdReplay")
                    setReplayed(true)
                }

                override fun onFiveAdError(f: FiveAdInterface, errorCode: FiveAdListener.ErrorCode) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdError slotId:${f.slotId}, errorCode:$errorCode")
                    // Errors from any stage are reported the same way, as a load failure carrying
                    // the error code's text.
                    sendLoadFail(adNetworkKey, errorCode.toString())
                }

                override fun onFiveAdClick(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdClick")
                    notifyClick()
                }

                override fun onFiveAdClose(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdClose")
                }

                override fun onFiveAdStall(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdStall")
                }

                override fun onFiveAdRecover(f: FiveAdInterface) {
                    LogUtil.debug("adfurikun", "$logWorkerName: FiveAdListener.onFiveAdRecover")
                }
            }
        }
        return fiveAdListener!!
    }

    override fun isEnable(): Boolean {
        return isEnable(adNetworkKey, "com.five_corp.ad.FiveAdNative")
    }

    override fun isProvideTestMode(): Boolean {
        return true
    }

    override fun destroy() {
        super.destroy()
        // With no native object left, readAdState returns NOT_LOADED, so isPrepared is false and a
        // later preload may build a new object.
        mFiveAdNative = null
        fiveAdListener = null
    }

    override fun getAdNetworkKey(): String {
        return "6018"
    }

    override fun getAdNetworkName(): String {
        return "Five Custom"
    }
}
