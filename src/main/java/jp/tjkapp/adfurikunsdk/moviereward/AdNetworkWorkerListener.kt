/*
 * Callbacks to which an AdNetworkWorker forwards its load, show, completion, error, close and
 * finish events, each receiving the worker; onLoadFail gets the values last stored by
 * sendLoadError.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * AdNetworkWorker（リワード・インタースティシャル）の読み込み・再生を受け取るリスナー（ライブラリの利用側が渡す）
 */
interface AdNetworkWorkerListener {
    fun onLoadSuccess(worker: AdNetworkWorker)
    fun onLoadFail(worker: AdNetworkWorker, errorCode: Int, errorMessage: String?)
    fun onAdShow(worker: AdNetworkWorker)
    fun onVideoComplete(worker: AdNetworkWorker)
    fun onPlayError(worker: AdNetworkWorker, errorCode: Int, errorMessage: String?)
    fun onAdClose(worker: AdNetworkWorker)
    fun onFinishPlaying(worker: AdNetworkWorker)
    fun onFailedPlaying(worker: AdNetworkWorker)
}
