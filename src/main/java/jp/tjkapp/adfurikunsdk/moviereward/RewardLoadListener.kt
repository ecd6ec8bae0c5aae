/*
 * Passes reward video load results from the SDK to the worker. A loaded ad is stored in mReward
 * before success is reported, so isPrepared already holds when success arrives. Errors forward
 * their code and message and then report a load failure.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTRewardVideoAd

internal class RewardLoadListener(private val worker: AdNetworkWorker_6017)
    : TTAdNative.RewardVideoAdListener {

    override fun onError(code: Int, message: String?) {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardVideoAdListener.onError errorCode=$code, errorMessage=$message")
        worker.sendLoadError(worker.adNetworkKey, code, message)
        worker.notifyLoadFail()
    }

    /**
     * Only logged; readiness is signalled by onRewardVideoAdLoad.
     */
    override fun onRewardVideoCached() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardVideoAdListener.onRewardVideoCached")
    }

    override fun onRewardVideoAdLoad(ad: TTRewardVideoAd?) {
        LogUtil.debug("adfurikun", "${worker.classStamp}: RewardVideoAdListener.onRewardVideoAdLoad")
        // A null ad is neither stored nor reported.
        ad?.run {
            worker.mReward = this
            worker.notifyLoadSuccess()
        }
    }

}
