/*
 * Carries the raw native object of a loaded ad, passed to a new FiveAdNative at construction,
 * together with the worker that loaded it.
 */
package jp.tjkapp.adfurikunsdk.moviereward

/**
 * 読み込み済みのFiveの広告をアプリへ渡す
 *
 * @param fiveAdNative 読み込み済みのcom.five_corp.ad.FiveAdNative
 */
class FiveParts(
    val nativeAdWorker: NativeAdWorker?,
    val lightAdWorker: LightAdWorker? = null,
    fiveAdNative: Any?
) {
    val fiveAdNative = FiveAdNative(fiveAdNative)
}
