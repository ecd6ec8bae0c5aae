/*
 * Translates full-screen video playback callbacks into the worker's notifications while an ad
 * shown by play is on screen. Show, completion, skip and close are reported, and bar clicks are
 * only logged.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

internal class InterstitialPlayListener(private val worker: AdNetworkWorker_6017)
    : TTFullScreenVideoAd.FullScreenVideoAdInteractionListener {
    override fun onAdVideoBarClick() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdInteractionListener.onAdVideoBarClick")
    }

    /**
     * Close is reported first, and finishPlaying then ends the playing state.
     */
    override fun onAdClose() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdInteractionListener.onAdClose")
        worker.notifyAdClose()
        worker.finishPlaying()
    }

    override fun onVideoComplete() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdInteractionListener.onVideoComplete")
        worker.notifyVideoComplete()
    }

    override fun onAdShow() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdInteractionListener.onAdShow")
        worker.notifyAdShow()
    }

    /**
     * A skip is reported to the worker as a failed play rather than as a completion.
     */
    override fun onSkippedVideo() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdInteractionListener.onSkippedVideo")
        worker.notifyFailedPlaying()
    }

}
