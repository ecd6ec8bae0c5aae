/*
 * Playback callbacks from NativeAdWorker, each carrying the app id of the owning
 * AdfurikunMovieNativeAdBase, or null once the worker has been destroyed.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * ネイティブ動画広告の再生を受け取るリスナー
 */
interface AdfurikunMovieNativeAdVideoListener {
    fun onNativeAdViewPlayStart(appId: String?)

    fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean)

    fun onNativeAdViewClicked(appId: String?)
}
