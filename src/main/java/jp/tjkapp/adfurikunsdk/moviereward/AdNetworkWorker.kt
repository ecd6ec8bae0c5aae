/*
 * Base for reward and interstitial workers, each created by class name from a network key.
 * createWorker builds the instance, discards it unless isEnable() holds, and then stores the
 * options, the interstitial flag, the effective test mode and the listener. Subclasses report
 * loading and playback through the notify methods, and each of these does nothing when no listener
 * is set. Load errors take two steps: sendLoadError records the code and message, and a later
 * notifyLoadFail passes them on.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle

/**
 * リワード・インタースティシャル動画広告のAdWorker
 *
 * 広告ネットワークのキーからAdNetworkWorker_(key)として生成され、読み込み・再生をAdNetworkWorkerListenerへ通知する。
 */
abstract class AdNetworkWorker {
    /** 広告ネットワークのキー     */
    abstract val adNetworkKey: String
    /** 広告ネットワーク名     */
    abstract val adNetworkName: String

    /**
     * Runtime subclass name, such as "AdNetworkWorker_abc" for that class, used as the prefix of
     * debug logs.
     */
    val classStamp: String
        get() = javaClass.simpleName

    protected var mIsTestMode = false
    private var options: Bundle? = null
    private var isInterstitial = false
    private var listener: AdNetworkWorkerListener? = null
    /**
     * Last recorded load error; these stay 0 and null until sendLoadError runs, and notifyLoadFail
     * reports whatever is stored at that moment.
     */
    private var lastErrorCode = 0
    private var lastErrorMessage: String? = null

    abstract fun isEnable(): Boolean
    abstract fun isProvideTestMode(): Boolean
    abstract fun initWorker()
    abstract fun preload()
    abstract fun isPrepared(): Boolean

    open fun play() {
        LogUtil.debug("adfurikun", "$classStamp: play")
    }

    protected fun isEnable(adNetworkKey: String, className: String): Boolean =
        Util.isClassAvailable(adNetworkKey, className)

    fun getCurrentActivity(): Activity? = AdfurikunSdk.getCurrentActivity()

    fun getOptions(): Bundle? = options

    fun isInterstitialType(): Boolean = isInterstitial

    /** 読み込み失敗の内容を記録する（次のnotifyLoadFailで通知される） */
    fun sendLoadError(adNetworkKey: String, errorCode: Int, errorMessage: String?) {
        LogUtil.debug("adfurikun", "$classStamp: load error $adNetworkKey $errorCode $errorMessage")
        // The error is stored rather than sent, so sendLoadError must come before notifyLoadFail,
        // or the listener gets 0/null or the values of an earlier failure.
        lastErrorCode = errorCode
        lastErrorMessage = errorMessage
    }

    fun notifyLoadSuccess() {
        listener?.onLoadSuccess(this)
    }

    fun notifyLoadFail() {
        listener?.onLoadFail(this, lastErrorCode, lastErrorMessage)
    }

    fun notifyAdShow() {
        listener?.onAdShow(this)
    }

    fun notifyVideoComplete() {
        listener?.onVideoComplete(this)
    }

    fun notifyPlayError(errorCode: Int, errorMessage: String?) {
        listener?.onPlayError(this, errorCode, errorMessage)
    }

    fun notifyAdClose() {
        listener?.onAdClose(this)
    }

    fun finishPlaying() {
        listener?.onFinishPlaying(this)
    }

    fun notifyFailedPlaying() {
        listener?.onFailedPlaying(this)
    }

    companion object {
        /**
         * 広告ネットワークのキーからAdNetworkWorker_(key)を生成する
         *
         * @return 生成したAdWorker（クラスが無い・SDKが無い場合はnull）
         */
        @JvmStatic
        fun createWorker(
            adNetworkKey: String,
            options: Bundle?,
            isInterstitial: Boolean,
            isTestMode: Boolean,
            listener: AdNetworkWorkerListener?
        ): AdNetworkWorker? {
            val worker = Util.newInstance(AdNetworkWorker::class.java, "AdNetworkWorker_$adNetworkKey")
            // A worker whose isEnable() is false is dropped and null is returned in its place.
            return worker?.takeIf { it.isEnable() }?.apply {
                this.options = options
                this.isInterstitial = isInterstitial
                // Test mode is on only if the network supports it and the caller asked for it:
                // isProvideTestMode() false with isTestMode true gives false.
                this.mIsTestMode = isProvideTestMode() && isTestMode
                this.listener = listener
            }
        }
    }
}
