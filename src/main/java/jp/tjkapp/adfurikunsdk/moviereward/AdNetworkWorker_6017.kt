/*
 * Connects this mediation worker to the com.bytedance openadsdk SDK for one ad slot. initWorker
 * reads the appid and ad_slot_id options, initializes the SDK and creates a TTAdNative. preload
 * asks that loader for a full-screen or a reward video, depending on isInterstitialType. The load
 * listener classes store a loaded ad in mInterstitial or mReward, and play shows that ad once and
 * then drops it. initWorker must succeed before preload does anything, and a load must finish
 * before isPrepared turns true and play can show an ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.res.Configuration
import com.bytedance.sdk.openadsdk.AdSlot
import com.bytedance.sdk.openadsdk.TTAdConfig
import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTAdSdk
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

internal class AdNetworkWorker_6017 : AdNetworkWorker() {
    /** 広告ネットワークのキー     */
    override val adNetworkKey = "6017"
    /** 広告ネットワーク名     */
    override val adNetworkName = "Pangle"

    /**
     * Read from the ad_slot_id option in initWorker; preload loads nothing while it is null or
     * blank.
     */
    private var adSlotId: String? = null
    /**
     * Set only after SDK init completes in initWorker, so while it is null preload is a no-op.
     */
    private var ttAdNative: TTAdNative? = null
    /**
     * Written by RewardLoadListener on a successful load and cleared by play, so a non-null value
     * means one reward ad is waiting to be shown.
     */
    internal var mReward: TTRewardVideoAd? = null
    /**
     * This listener and the three below are created on first use and then reused for every later
     * load or play of this worker.
     */
    private var rewardLoadListener: TTAdNative.RewardVideoAdListener? = null
    private var rewardPlayListener: TTRewardVideoAd.RewardAdInteractionListener? = null
    /**
     * Interstitial counterpart of mReward: written by InterstitialLoadListener and cleared by
     * play.
     */
    internal var mInterstitial: TTFullScreenVideoAd? = null
    private var fullScreenLoadListener: TTAdNative.FullScreenVideoAdListener? = null
    private var fullScreenPlayListener: TTFullScreenVideoAd.FullScreenVideoAdInteractionListener? = null

    override fun isEnable(): Boolean {
        return isEnable(adNetworkKey, "com.bytedance.sdk.openadsdk.TTAdSdk")
    }

    override fun initWorker() {
        LogUtil.debug("adfurikun", classStamp + ": init")

        // Without a current activity the whole setup is skipped and ttAdNative stays null.
        getCurrentActivity()?.let { activity ->
            val appId = getOptions()?.getString("appid")
            if (appId != null) {
                adSlotId = getOptions()?.getString("ad_slot_id")
                // A missing slot id stops init before the SDK is touched, even when appid is
                // present.
                if (adSlotId.isNullOrBlank()) {
                    LogUtil.debug_e("adfurikun", "$classStamp: init is failed. ad_slot_id is empty")
                } else {
                    val config = TTAdConfig.Builder().apply {
                        appId(appId)
                        appName("Adfullykun")
                        useTextureView(true)
                        allowShowPageWhenScreenLock(true)
                        supportMultiProcess(true)
                        val age = AdfurikunMovieOptions.getCommonUserAge()
                        // Older SDK versions may lack these setters
                        try {
                            // coppa is set only for a known age: age 25 gives 0, age 12 gives 1,
                            // and age 0 or below leaves it unset.
                            if (age > 0) {
                                coppa(if (age > 19) 0 else 1)
                            }
                            setGDPR(if (AdfurikunMovieOptions.getHasUserConsent()) 1 else 0)
                        } catch (e: NoSuchMethodError) {
                        }
                        // Debug output is on when either the global ad network test mode or this
                        // worker's test mode is set.
                        debug(AdfurikunSdk.isAdNetworkTestMode() || mIsTestMode)
                    }.build()
                    // The SDK must be initialized before getAdManager is used to create the native
                    // loader.
                    TTAdSdk.init(activity, config)
                    ttAdNative = TTAdSdk.getAdManager().createAdNative(activity)
                }
            } else {
                LogUtil.debug_e("adfurikun", "$classStamp: init is failed. app_id is empty")
            }
        }
    }

    override fun isProvideTestMode(): Boolean {
        return false
    }

    override fun preload() {
        adSlotId?.let {
            if (it.isNotBlank()) {
                ttAdNative?.let {nativeAd ->
                    val orientation = orientation()
                    val size = Util.getDisplaySize(getCurrentActivity())
                    var width = size.x
                    var height = size.y
                    // If the display size cannot be read, a fixed size is used that matches the
                    // orientation; orientation 1 gives 1080 wide by 1920 high, and anything else
                    // gives 1920 by 1080.
                    if (width <= 0 || height <= 0) {
                        if (orientation == 1) {
                            width = 1080
                            height = 1920
                        } else {
                            width = 1920
                            height = 1080
                        }
                    }
                    val slot = AdSlot.Builder()
                        .setCodeId(adSlotId)
                        .setImageAcceptedSize(width, height)
                        .setSupportDeepLink(true)
                        .setOrientation(orientation)
                        .build()
                    // The ad type chooses both the loader call and the listener, and so which
                    // cached field the result ends up in.
                    if (isInterstitialType()) {
                        getOrCreateFullScreenLoadListener()?.let { listener ->
                            nativeAd.loadFullScreenVideoAd(slot, listener)
                        }
                    } else {
                        getOrCreateRewardLoadListener()?.let { listener ->
                            nativeAd.loadRewardVideoAd(slot, listener)
                        }
                    }
                }
            }
        }
    }

    override fun isPrepared(): Boolean {
        // Only the field for the current ad type counts; an ad cached under the other type is
        // ignored.
        val isCache = if (isInterstitialType()) {
            mInterstitial != null
        } else {
            mReward != null
        }

        LogUtil.debug("adfurikun", classStamp + ": try isPrepared: " + isCache)
        return isCache
    }

    override fun play() {
        super.play()

        getCurrentActivity()?.let { activity ->
            if (isInterstitialType()) {
                // The play listener is attached before show so that the show, complete and close
                // callbacks reach this worker.
                mInterstitial?.setFullScreenVideoAdInteractionListener(getOrCreateFullScreenPlayListener())
                mInterstitial?.showFullScreenVideoAd(activity)
                // The reference is cleared right after show, so each loaded ad is shown at most
                // once and isPrepared stays false until the next load succeeds.
                mInterstitial = null
            } else {
                mReward?.setRewardAdInteractionListener(getOrCreateRewardPlayListener())
                mReward?.showRewardVideoAd(activity)
                mReward = null
            }
        }
    }

    // 1: portrait, 2: landscape
    private fun orientation(): Int {
        // Every value other than portrait maps to 2, including a missing activity or
        // configuration.
        val orientation = getCurrentActivity()?.resources?.configuration?.orientation
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return 1
        }

        return 2
    }

    /**
     * Creates the listener only once; later calls return the same instance.
     */
    private fun getOrCreateRewardLoadListener(): TTAdNative.RewardVideoAdListener? {
        if (rewardLoadListener == null) {
            rewardLoadListener = RewardLoadListener(this)
        }
        return rewardLoadListener
    }

    private fun getOrCreateRewardPlayListener(): TTRewardVideoAd.RewardAdInteractionListener? {
        if (rewardPlayListener == null) {
            rewardPlayListener = RewardPlayListener(this)
        }
        return rewardPlayListener
    }

    private fun getOrCreateFullScreenLoadListener(): TTAdNative.FullScreenVideoAdListener? {
        if (fullScreenLoadListener == null) {
            fullScreenLoadListener = InterstitialLoadListener(this)
        }
        return fullScreenLoadListener
    }

    private fun getOrCreateFullScreenPlayListener(): TTFullScreenVideoAd.FullScreenVideoAdInteractionListener? {
        if (fullScreenPlayListener == null) {
            fullScreenPlayListener = InterstitialPlayListener(this)
        }
        return fullScreenPlayListener
    }
}
