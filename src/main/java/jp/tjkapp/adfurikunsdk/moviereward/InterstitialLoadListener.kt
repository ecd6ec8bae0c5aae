/*
 * Passes full-screen video load results from the SDK to the worker. A loaded ad is stored in
 * mInterstitial before success is reported, so isPrepared is already true when success arrives. An
 * error is forwarded with its code and message and then reported as a load failure.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import com.bytedance.sdk.openadsdk.TTAdNative
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd

internal class InterstitialLoadListener(private val worker: AdNetworkWorker_6017)
    : TTAdNative.FullScreenVideoAdListener {

    override fun onError(code: Int, message: String?) {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdListener.onError errorCode=$code, errorMessage=$message")
        worker.sendLoadError(worker.adNetworkKey, code, message)
        worker.notifyLoadFail()
    }

    /**
     * The cache-ready event is only logged; readiness comes from onFullScreenVideoAdLoad.
     */
    override fun onFullScreenVideoCached() {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdListener.onFullScreenVideoCached")
    }

    override fun onFullScreenVideoAdLoad(ad: TTFullScreenVideoAd?) {
        LogUtil.debug("adfurikun", "${worker.classStamp}: FullScreenVideoAdListener.onFullScreenVideoAdLoad")
        // A null ad is neither stored nor reported.
        ad?.run {
            worker.mInterstitial = this
            worker.notifyLoadSuccess()
        }
    }

}
