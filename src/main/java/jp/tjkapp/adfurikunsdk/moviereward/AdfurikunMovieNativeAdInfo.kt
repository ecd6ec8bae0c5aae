package jp.tjkapp.adfurikunsdk.moviereward

/**
 * 読み込み済みの広告情報
 *
 * @param worker 広告を読み込んだAdWorker（ライト版はnull）
 * @param adNetworkKey 広告ネットワークのキー
 * @param slotId 広告枠のID
 * @param parts Fiveの広告素材（Five以外はnull）
 */
open class AdfurikunMovieNativeAdInfo @JvmOverloads constructor(
    val worker: NativeAdWorker?,
    val adNetworkKey: String?,
    val slotId: String?,
    val parts: FiveParts? = null
)
