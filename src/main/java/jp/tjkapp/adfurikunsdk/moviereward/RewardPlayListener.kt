/*
 * Forwards reward video playback callbacks to the worker while an ad shown by play is visible.
 * Show, completion, playback error and close become notifications, and clicks, skips and reward
 * verification are only logged.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.bytedance.sdk.openadsdk.TTRewardVideoAd

internal class RewardPlayListener(private val worker: AdNetworkWorker_6017)
    : TTRewardVideoAd.RewardAdInteractionListener {

    override fun onAdShow() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onAdShow")
        worker.notifyAdShow()
    }

    override fun onVideoComplete() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onVideoComplete")
        worker.notifyVideoComplete()
    }

    override fun onVideoError() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onVideoError")
        // The callback carries no details, so a fixed code of 0 is passed.
        worker.notifyPlayError(0, "")
    }

    /**
     * Close is reported before finishPlaying ends the playing state.
     */
    override fun onAdClose() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onAdClose")
        worker.notifyAdClose()
        worker.finishPlaying()
    }

    override fun onAdVideoBarClick() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onAdVideoBarClick")
    }

    /**
     * Unlike the interstitial listener, a skip here does not report a failed play.
     */
    override fun onSkippedVideo() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onSkippedVideo")
    }

    /**
     * The verify flag, amount and name are not used, so completion is reported to the worker only
     * through onVideoComplete.
     */
    override fun onRewardVerify(verify: Boolean, amount: Int, name: String?) {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardAdInteractionListener.onRewardVerify")
    }

}
