package jp.tjkapp.adfurikunsdk.moviereward

/**
 * 読み込み済みのネイティブ広告情報
 */
class AdfurikunNativeAdInfo @JvmOverloads constructor(
    worker: NativeAdWorker?,
    adNetworkKey: String?,
    slotId: String?,
    parts: FiveParts? = null
) : AdfurikunMovieNativeAdInfo(worker, adNetworkKey, slotId, parts)
