/*
 * Wraps one Facebook native banner ad. load starts a request, and HighNativeAdForwarder stores the
 * loaded ad back into nativeBannerAd. setup then builds a white LinearLayout container and renders
 * the ad into it, and getNativeBannerAdView hands that container to the caller. The forwarder
 * relays each SDK event to the optional FBHighNativeAdListener. Calls need this order: load, wait
 * for onAdLoaded, then setup, because resizing and rendering act only once an ad and a container
 * exist. release clears all state so the object can be loaded again.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.facebook.ads.AdIconView
import com.facebook.ads.MediaView
import com.facebook.ads.NativeAdListener
import com.facebook.ads.NativeAdViewAttributes
import com.facebook.ads.NativeBannerAd
import com.facebook.ads.NativeBannerAdView

class FBHighNativeBannerAd {
    /**
     * バナー広告情報
     */
    var nativeBannerAd: NativeBannerAd? = null
        /**
         * HighNativeAdForwarder writes this when the SDK reports a load, so it holds the new ad
         * only after onAdLoaded and not as soon as load is called.
         */
        internal set
    /**
     * 広告コンテナ
     */
    private var container: LinearLayout? = null
    /**
     * 広告リスナー
     */
    private var adListener: NativeAdListener? = null
    /**
     * リスナー
     */
    internal var listener: FBHighNativeAdListener? = null

    /**
     * 広告のタイプ（高さ）
     */
    private var adViewType = NativeBannerAdView.Type.HEIGHT_100
    /**
     * These colors go into NativeAdViewAttributes in both renderAd and refreshAdView; buttonColor
     * serves as both the button fill and its border.
     */
    private var backgroundColor = Color.WHITE
    private var titleTextColor = 0xFF90949C.toInt()
    private var buttonTextColor = Color.WHITE
    private var descriptionTextColor = 0xFF4E5665.toInt()
    private var buttonColor = 0xFF4080FF.toInt()

    /**
     * 広告リスナーを取得する
     *
     *
     * 未設定であれば新規に作成する
     *
     * @return 広告リスナー
     */
    private val nativeAdListener: NativeAdListener?
        get() {
            // The forwarder is created lazily and reused across loads; release sets it back to
            // null, so the next load gets a fresh forwarder.
            if (adListener == null) {
                adListener = HighNativeAdForwarder(this)
            }
            return adListener
        }

    /**
     * コンテナを作成する
     *
     * @param context コンテキスト
     */
    private fun createContainer(context: Context?) {
        if (context == null) {
            return
        }

        // Detach the old container from its parent first, so a previously shown ad view is not
        // left in the host layout.
        container?.let {
            it.removeAllViews()
            (it.parent as? ViewGroup)?.removeView(container)
        }

        container = LinearLayout(context)
        container?.setBackgroundColor(Color.WHITE)
    }

    /**
     * 広告を表示する
     *
     * @param context コンテキスト
     * @param ad 広告情報
     */
    private fun renderAd(context: Context?, ad: NativeBannerAd) {
        if (context == null) {
            return
        }

        val attributes = NativeAdViewAttributes()
            .setBackgroundColor(backgroundColor)
            .setTitleTextColor(titleTextColor)
            .setDescriptionTextColor(descriptionTextColor)
            .setButtonBorderColor(buttonColor)
            .setButtonTextColor(buttonTextColor)
            .setButtonColor(buttonColor)
        // The SDK builds the whole banner from the ad, the HEIGHT_100 type and the colors; index 0
        // makes it the container's first child.
        val adView = NativeBannerAdView.render(context, ad, adViewType, attributes)
        container?.addView(adView, 0)
    }

    /**
     * 読込み済の広告を再描画する
     *
     * @param context コンテキスト
     */
    private fun refreshAdView(context: Context?) {
        if (context == null) {
            return
        }

        // There is nothing to redraw until an ad has loaded; unlike isLoaded, this check does not
        // look at invalidation.
        if (nativeBannerAd == null || !nativeBannerAd!!.isAdLoaded) {
            return
        }

        // Clear the old rendering, or the new view would be added beside it.
        container?.removeAllViews()
        val attributes = NativeAdViewAttributes()
            .setBackgroundColor(backgroundColor)
            .setTitleTextColor(titleTextColor)
            .setDescriptionTextColor(descriptionTextColor)
            .setButtonBorderColor(buttonColor)
            .setButtonTextColor(buttonTextColor)
            .setButtonColor(buttonColor)
        val adView = NativeBannerAdView.render(context, nativeBannerAd, adViewType, attributes)
        container?.addView(adView, 0)
    }

    /**
     * [NativeBannerAdView]のサイズを変更する
     *
     * @param context コンテキスト
     * @param width 幅
     * @param height 高さ
     */
    fun changeNativeAdViewSize(context: Context?, width: Int, height: Int) {
        container?.let {
            // Apply centered FrameLayout params, then re-render so the ad fits the new size;
            // before setup has made a container, this call does nothing.
            it.layoutParams = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
            refreshAdView(context)
        }
    }

    /**
     * 広告ビューを取得する
     *
     * @return 広告コンテナ
     */
    fun getNativeBannerAdView(): View? {
        return container
    }

    /**
     * 広告情報が読込み済か否かを返す
     *
     * @return 読込み済ならばtrue
     */
    fun isLoaded(): Boolean {
        // This is false between load and onAdLoaded, and also once the SDK marks the stored ad
        // invalidated.
        return (nativeBannerAd != null
            && nativeBannerAd!!.isAdLoaded
            && !nativeBannerAd!!.isAdInvalidated)
    }

    /**
     * 広告情報を読み込む
     *
     * @param context コンテキスト
     * @param placementId 広告グループID
     */
    fun load(context: Context, placementId: String) {
        // Destroys and drops the previous ad so isLoaded() is false until onAdLoaded stores the new one.
        nativeBannerAd?.destroy()
        nativeBannerAd = null
        val ad = NativeBannerAd(context, placementId)
        // On success the forwarder stores this ad into nativeBannerAd, and it forwards every event
        // to listener.
        ad.setAdListener(this.nativeAdListener)
        ad.loadAd()
    }

    /**
     * クリック可能なViewをバインドする
     *
     * @param view 登録するView
     * @param adIconView アイコン表示用
     */
    fun registerViewForInteraction(
        view: View,
        adIconView: AdIconView
    ) {
        if (nativeBannerAd != null) {
            nativeBannerAd!!.registerViewForInteraction(view, adIconView as MediaView)
        }
    }

    /**
     * 登録するViewをバインドする（ボタンを使用して別の画面遷移する場合はそのボタン情報を渡す）
     *
     * @param view 登録するView
     * @param adIconView アイコン表示用
     * @param clickableViews ボタンViewのリスト
     */
    fun registerViewForInteraction(view: View, adIconView: AdIconView, clickableViews: List<View>) {
        if (nativeBannerAd != null) {
            nativeBannerAd!!.registerViewForInteraction(view, adIconView as MediaView, clickableViews)
        }
    }

    /**
     * メモリ解放
     */
    fun release() {
        if (nativeBannerAd != null) {
            // Unregister the bound views and destroy the ad before dropping the reference.
            nativeBannerAd!!.unregisterView()
            nativeBannerAd!!.destroy()
        }
        // Because listener and adListener are cleared too, a later load gets a new forwarder and
        // no caller listener until setNativeAdListener is called again.
        nativeBannerAd = null
        container = null
        adListener = null
        listener = null
    }

    /**
     * 広告受信を制御するリスナー（委譲されます）
     *
     * @param listener リスナー
     */
    fun setNativeAdListener(listener: FBHighNativeAdListener?) {
        this.listener = listener
    }

    /**
     * アタッチされていないviewを再度登録
     *
     * @param context コンテキスト
     */
    fun setup(context: Context?) {
        if (context == null) {
            return
        }

        // An attached container is left as it is; only a missing or detached one is rebuilt.
        container?.let {
            if (it.parent != null) {
                return
            }
        }

        if (nativeBannerAd == null) {
            return
        }

        // For example, after the host removes the container from its layout, setup builds a new
        // container and renders the same loaded ad into it.
        createContainer(context)
        renderAd(context, nativeBannerAd!!)
    }
}
