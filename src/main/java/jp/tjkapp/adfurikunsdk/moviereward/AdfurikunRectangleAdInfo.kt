package jp.tjkapp.adfurikunsdk.moviereward

/**
 * 読み込み済みのレクタングル広告情報
 */
class AdfurikunRectangleAdInfo @JvmOverloads constructor(
    worker: NativeAdWorker?,
    adNetworkKey: String?,
    slotId: String?,
    parts: FiveParts? = null
) : AdfurikunMovieNativeAdInfo(worker, adNetworkKey, slotId, parts)
