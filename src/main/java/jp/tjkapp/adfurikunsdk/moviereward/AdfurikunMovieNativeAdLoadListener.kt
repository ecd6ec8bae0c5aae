/*
 * Final result of AdfurikunMovieNativeAdBase.load, delivered on the main looper: either the
 * winning ad info or an error.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * ネイティブ動画広告の読み込み結果を受け取るリスナー
 */
interface AdfurikunMovieNativeAdLoadListener {
    fun onNativeAdLoadFinish(adInfo: AdfurikunMovieNativeAdInfo?, appId: String?)

    fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?)
}
