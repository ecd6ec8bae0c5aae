package jp.tjkapp.adfurikunsdk.moviereward

import com.facebook.ads.Ad
import com.facebook.ads.AdError

/**
 * Audience Network SDK専用
 *
 * NativeAdのイベントリスナーです。
 */
interface FBHighNativeAdListener {

    /**
     * 広告のクリック時に呼ばれ、ユーザーが広告をクリックした際に呼び出されます。
     *
     * @param ad クリックされた広告
     */
    fun onAdClicked(ad: Ad?)

    /**
     * 広告のロード時に呼び出され、広告が準備できたときにロードされます。
     *
     * @param ad ロードされた広告
     */
    fun onAdLoaded(ad: Ad?)

    /**
     * エラー発生時に呼び出され、広告の読み込み中にエラーが発生したときに呼び出されます。
     *
     * @param ad　発生エラーの広告
     * @param adError エラー
     */
    fun onError(ad: Ad?, adError: AdError?)

    /**
     * インプレッション記録時に呼び出され、広告が画面に表示されたときに呼び出されます。
     *
     * @param ad　表示された広告
     */
    fun onLoggingImpression(ad: Ad?)

    /**
     * ムービー表示可能時に呼び出され、メディアが準備できたときに呼び出されます。
     *
     * @param ad　表示された広告
     */
    fun onMediaDownloaded(ad: Ad?)
}
