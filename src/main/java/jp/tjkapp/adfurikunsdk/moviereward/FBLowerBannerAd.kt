/*
 * Wraps a Facebook BANNER_HEIGHT_50 AdView inside a white RelativeLayout container. load first
 * releases any previous ad, then builds a fresh container, adds the new AdView to it and starts
 * loading. LowerBannerAdForwarder is the SDK listener, and it relays events to listener. release
 * destroys the ad, then detaches and drops the container.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import com.facebook.ads.AdListener
import com.facebook.ads.AdSize
import com.facebook.ads.AdView

class FBLowerBannerAd {
    var bannerAd: AdView? = null
        internal set
    private var container: RelativeLayout? = null

    private var adListener: AdListener? = null
    internal var listener: AdListener? = null

    /**
     * 広告リスナーを取得する
     *
     *
     * 未設定であれば新規に作成する
     *
     * @return 広告リスナー
     */
    private val bannerAdListener: AdListener?
        get() {
            // The forwarder is made once and kept across loads, because release does not clear
            // adListener.
            if (adListener == null) {
                adListener = LowerBannerAdForwarder(this)
            }
            return adListener
        }

    /**
     * 広告コンテナを作成する
     *
     * @param context コンテキスト
     */
    private fun createContainer(context: Context?) {
        if (context == null) {
            return
        }

        container?.let {
            it.removeAllViews()
            (it.parent as? ViewGroup)?.removeView(container)
        }

        container = RelativeLayout(context)
        container?.setBackgroundColor(Color.WHITE)
    }

    /**
     * 広告ビューを取得する
     *
     * @return 広告ビュー
     */
    val bannerAdView: View?
        get() = container

    /**
     * 広告情報を読み込む
     *
     * @param placementId 広告グループのID
     */
    fun load(context: Context?, placementId: String) {
        release()
        bannerAd = AdView(context, placementId, AdSize.BANNER_HEIGHT_50).apply {
            // If context is null, createContainer returns early and container stays null after
            // release, so the AdView is not added to any container.
            createContainer(context)
            container?.addView(this)
            setAdListener(bannerAdListener)
            loadAd()
        }
    }

    /**
     * 広告を破棄
     *
     */
    fun release() {
        bannerAd?.destroy()
        bannerAd = null
        // Detaching the container removes the banner from the host layout, and after this
        // bannerAdView returns null.
        container?.removeAllViews()
        (container?.parent as? ViewGroup)?.removeView(container)
        container = null
    }

    /**
     * 広告受信を制御するリスナー（委譲されます）
     *
     * @param listener リスナー
     */
    fun setNativeAdListener(listener: AdListener?) {
        this.listener = listener
    }
}
