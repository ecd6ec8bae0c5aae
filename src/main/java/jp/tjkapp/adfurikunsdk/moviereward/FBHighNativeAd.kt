/*
 * Wraps an Audience Network NativeAd. It loads the ad, builds a white RelativeLayout holding the
 * media view, an optional AdChoices badge and a bottom bar with icon, advertiser name, body text
 * and call-to-action button, then sizes those pieces from one pixel width and height. Control runs
 * from load, to the SDK's onAdLoaded through NativeAdForwarder (which stores the ad), to setup
 * (which rebuilds the view tree and registers it for clicks), to changeNativeAdViewSize. Two
 * forwarder objects pass SDK ad and media events to whichever FBHigh listeners are set when each
 * event fires. The views find each other by fixed integer ids that the builders assign and the
 * layout methods look up, so an id changed in one place must change everywhere it is used.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdChoicesView
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.DefaultMediaViewVideoRenderer
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd
import com.facebook.ads.NativeAdListener

/**
 * Native広告のラッパークラスです。
 */
class FBHighNativeAd {

    /**
     * Assigned only by NativeAdForwarder.onAdLoaded. Load clears it, so between load and that
     * callback it is null and setup returns without building anything.
     */
    private var nativeAd: NativeAd? = null
    /**
     * Root view returned by nativeAdView. Each setup replaces it, after the old one is emptied and
     * detached from its parent.
     */
    private var containerLayout: RelativeLayout? = null
    /**
     * Created by load when a context is given, and moved into each new container by
     * addMediaAndAdChoices. A load with a null context keeps the previous instance.
     */
    private var mediaView: MediaView? = null
    /**
     * Kept so that layoutMediaView and changeMediaViewSize can resize it and reach the volume icon
     * inside its own view tree.
     */
    private var videoRenderer: DefaultMediaViewVideoRenderer? = null

    /**
     * Filled lazily by adListenerInstance and cleared by release. Until release, the same
     * forwarder serves every later load.
     */
    private var adListener: NativeAdListener? = null
    private var internalMediaViewListener: MediaViewListener? = null

    /**
     * Not captured by the forwarders: they read it when each event arrives. A null value drops the
     * event.
     */
    private var nativeAdListener: FBHighNativeAdListener? = null
    private var mediaViewListener: FBHighMediaViewListener? = null

    /**
     * False when no ad is stored.
     */
    val isVideoAd: Boolean
        get() = nativeAd?.adCreativeType == NativeAd.AdCreativeType.VIDEO

    private val adListenerInstance: NativeAdListener?
        get() {
            if (adListener == null) {
                adListener = NativeAdForwarder(this)
            }
            return adListener
        }

    private val mediaViewListenerInstance: MediaViewListener?
        get() {
            // The media forwarder is created on first use and reused until release.
            if (internalMediaViewListener == null) {
                internalMediaViewListener = MediaViewForwarder(this)
            }
            return internalMediaViewListener
        }

    /**
     * Null until the first setup that finds a stored ad.
     */
    val nativeAdView: View?
        get() = containerLayout

    // ============================================================
    // Public API - FB Native Ad Wrappers
    // ============================================================

    fun getNativeAd(): NativeAd? = nativeAd

    fun getMediaView(): MediaView? = mediaView

    /**
     * True only for a stored ad that the SDK reports as loaded and not invalidated. False before
     * onAdLoaded and after release.
     */
    val isLoaded: Boolean
        get() {
            if (nativeAd != null) {
                return nativeAd!!.isAdLoaded && !nativeAd!!.isAdInvalidated
            }
            return false
        }

    /**
     * These registerViewForInteraction overloads pass straight to the stored ad. Before an ad has
     * loaded they silently do nothing.
     */
    fun registerViewForInteraction(view: View, mediaView: MediaView) {
        if (nativeAd != null) {
            nativeAd!!.registerViewForInteraction(view, mediaView)
        }
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, imageView: ImageView?) {
        if (nativeAd != null) {
            nativeAd!!.registerViewForInteraction(view, mediaView, imageView)
        }
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, imageView: ImageView?, clickableViews: List<View>?) {
        if (nativeAd != null) {
            nativeAd!!.registerViewForInteraction(view, mediaView, imageView, clickableViews)
        }
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, adIconView: AdIconView?) {
        if (nativeAd != null) {
            nativeAd!!.registerViewForInteraction(view, mediaView, adIconView as MediaView?)
        }
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, adIconView: AdIconView?, clickableViews: List<View>?) {
        if (nativeAd != null) {
            nativeAd!!.registerViewForInteraction(view, mediaView, adIconView as MediaView?, clickableViews)
        }
    }

    fun registerViewForInteraction(view: View, mediaView: MediaView, clickableViews: List<View>?) {
        if (nativeAd != null) {
            nativeAd!!.registerViewForInteraction(view, mediaView, clickableViews)
        }
    }

    /**
     * Can be set before or after load, since the forwarders look the listener up on every event.
     */
    fun setNativeAdListener(listener: FBHighNativeAdListener?) {
        this.nativeAdListener = listener
    }

    fun setMediaViewListener(listener: FBHighMediaViewListener?) {
        this.mediaViewListener = listener
    }

    // ============================================================
    // Lifecycle
    // ============================================================

    /**
     * 広告読み込み開始。
     */
    fun load(context: Context?, placementId: String) {
        // The previous ad is destroyed so that a reload does not leave it alive. The new ad is
        // stored only when onAdLoaded fires.
        nativeAd?.destroy()
        nativeAd = null

        if (context != null) {
            // A fresh MediaView with its own video renderer is built for each load, and its events
            // are routed through the lazily created forwarder.
            val view = MediaView(context)
            view.id = 0x65
            videoRenderer = DefaultMediaViewVideoRenderer(context)
            view.setVideoRenderer(videoRenderer)
            view.setListener(mediaViewListenerInstance)
            mediaView = view
        }

        val ad = NativeAd(context, placementId)
        ad.setAdListener(adListenerInstance)
        // nativeAd is still null after this call. Code must wait for the listener's onAdLoaded
        // before calling setup.
        ad.loadAd()
    }

    /**
     * Builds the view tree for the stored ad and registers it. The clickable set is the
     * call-to-action button, if built, followed by the caller's views. If no ad has loaded, the
     * method returns before the current container is touched.
     */
    fun setup(ctx: Context?, viewWidth: Int, viewHeight: Int, clickableViews: ArrayList<View>?) {
        if (ctx == null) {
            return
        }

        val ad = nativeAd ?: return
        // Unregistering first makes the SDK drop the old container before the new one is
        // registered.
        ad.unregisterView()
        recreateContainer(ctx)

        // The media container is added before the info bar. The bar, which is aligned to the
        // bottom, therefore draws over the lower part of the media.
        addMediaAndAdChoices(ctx, ad)
        buildAdLayout(ctx, ad)

        val container = containerLayout ?: return

        val viewsForInteraction = ArrayList<View>()
        // The call-to-action button has id 0x6A and exists only when buildAdLayout created it.
        container.findViewById<View>(0x6A)?.let { viewsForInteraction.add(it) }
        clickableViews?.forEach { viewsForInteraction.add(it) }

        // When an icon view with id 0x66 was built, the overload that takes it is used. Otherwise
        // the media-only overload is used.
        val adIconView = container.findViewById<View>(0x66) as? AdIconView
        if (adIconView != null) {
            ad.registerViewForInteraction(container, mediaView, adIconView as MediaView?, viewsForInteraction)
        } else {
            ad.registerViewForInteraction(container, mediaView, viewsForInteraction)
        }

        // Sizing runs last because it looks up, by id, the views built just above.
        changeNativeAdViewSize(viewWidth, viewHeight)
    }

    /**
     * Same steps as the four-argument setup, except that only the call-to-action button is
     * clickable.
     */
    fun setup(ctx: Context?, viewWidth: Int, viewHeight: Int) {
        if (ctx == null) {
            return
        }

        val ad = nativeAd ?: return
        ad.unregisterView()
        recreateContainer(ctx)

        addMediaAndAdChoices(ctx, ad)
        buildAdLayout(ctx, ad)

        val container = containerLayout ?: return

        val viewsForInteraction = ArrayList<View>()
        container.findViewById<View>(0x6A)?.let { viewsForInteraction.add(it) }

        val adIconView = container.findViewById<View>(0x66) as? AdIconView
        if (adIconView != null) {
            ad.registerViewForInteraction(container, mediaView, adIconView as MediaView?, viewsForInteraction)
        } else {
            ad.registerViewForInteraction(container, mediaView, viewsForInteraction)
        }

        changeNativeAdViewSize(viewWidth, viewHeight)
    }

    /**
     * ネイティブ広告ビューのサイズを変更します。
     *
     * @param viewWidth	横幅[px]
     * @param viewHeight 高さ[px]
     */
    fun changeNativeAdViewSize(viewWidth: Int, viewHeight: Int) {
        // Does nothing before the first successful setup. The centered FrameLayout params take
        // effect only when the container's parent is a FrameLayout.
        val container = containerLayout ?: return
        container.layoutParams = FrameLayout.LayoutParams(viewWidth, viewHeight, Gravity.CENTER)
        layoutMediaView(container, viewWidth, viewHeight)
        layoutAdElements(container, viewWidth, viewHeight)
    }

    /**
     * メディアビューのサイズを変更します。
     *
     * @param viewWidth	横幅[px]
     * @param viewHeight 高さ[px]
     */
    fun changeMediaViewSize(viewWidth: Int, viewHeight: Int) {
        // Resizes only the renderer and its volume icon, not the MediaView or the rest of the
        // layout.
        if (mediaView == null || videoRenderer == null) {
            return
        }
        videoRenderer!!.layoutParams = RelativeLayout.LayoutParams(viewWidth, viewHeight)

        // Walks the renderer's view tree by position: its first child, that child's second child,
        // then that child's first child. Each step returns early if the view type does not match.
        val rootView = videoRenderer!!.getChildAt(0) as? RelativeLayout
            ?: return
        val overlayView = rootView.getChildAt(1) as? RelativeLayout
            ?: return
        val volumeIcon = overlayView.getChildAt(0) as? TextView ?: return

        // For example, a viewHeight of 720 gives 720 / 7 = 102.86, which is truncated to a 102 px
        // square icon.
        val iconSize = (viewHeight.toFloat() / 7f).toInt()
        volumeIcon.layoutParams.width = iconSize
        volumeIcon.layoutParams.height = iconSize
    }

    /**
     * After release, setup and the resize methods return early until load runs and a new ad loads.
     * Both listeners must also be set again.
     */
    fun release() {
        if (nativeAd != null) {
            nativeAd!!.unregisterView()
            nativeAd!!.destroy()
        }
        nativeAd = null

        containerLayout = null
        mediaView = null
        videoRenderer = null

        adListener = null
        internalMediaViewListener = null

        nativeAdListener = null
        mediaViewListener = null
    }

    /**
     * コンテナを生成
     */
    private fun recreateContainer(ctx: Context?) {
        if (ctx == null) return
        // The old container is emptied and detached so that its children, including the MediaView,
        // can be attached to the new container.
        containerLayout?.let { layout ->
            layout.removeAllViews()
            val parent = layout.parent
            if (parent is ViewGroup) parent.removeView(layout)
        }
        containerLayout = RelativeLayout(ctx)
        containerLayout?.setBackgroundColor(Color.WHITE)
    }

    private fun addMediaAndAdChoices(ctx: Context?, ad: NativeAd) {
        if (ctx == null) return
        val mediaContainer = RelativeLayout(ctx)
        // A view can have only one parent, so the MediaView is first removed from the container it
        // was in.
        mediaView?.let {
            (it.parent as? ViewGroup)?.removeView(it)
            mediaContainer.addView(it)
        }

        // The AdChoices badge is added only when the ad supplies its icon. It is pinned top-right
        // with a 4 dp margin, which is 12 px at density 3.
        if (ad.adChoicesIcon != null) {
            val adChoices = AdChoicesView(ctx, ad, true)
            adChoices.id = 0x69
            adChoices.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
                rightMargin = ctx.dpToPx(4).toInt()
            }
            mediaContainer.addView(adChoices)
        }

        // An empty media container is not added.
        if (mediaContainer.childCount > 0) {
            containerLayout?.addView(mediaContainer)
        }
    }

    private fun buildAdLayout(ctx: Context?, ad: NativeAd) {
        if (ctx == null) return
        // The info bar is pinned to the bottom of the container. Its height is set later by
        // layoutAdElements.
        val infoContainer = RelativeLayout(ctx).also {
            it.id = 0x6B
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply { addRule(RelativeLayout.ALIGN_PARENT_BOTTOM) }
        }

        // The icon is added only when the ad has one. layoutAdElements later overwrites its width
        // and height.
        if (ad.adIcon != null) {
            val icon = AdIconView(ctx).also {
                it.id = 0x66
                it.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = ctx.dpToPx(4).toInt()
                }
            }
            infoContainer.addView(icon)
        }

        val cta = ad.adCallToAction
        // The button requires both non-null text and hasCallToAction.
        if (cta != null && ad.hasCallToAction()) {
            val callToAction = TextView(ctx).also {
                it.id = 0x6A
                it.text = cta
                it.gravity = Gravity.CENTER
                it.setTextColor(Color.WHITE)
                it.setBackgroundDrawable(GradientDrawable().apply {
                    cornerRadius = ctx.dpToPx(5)
                    setColor(Color.parseColor("#4286F4"))
                })
                val padding = ctx.dpToPx(4).toInt()
                it.setPadding(padding, 0, padding, 0)
                it.layoutParams = RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                ).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = ctx.dpToPx(4).toInt()
                }
            }
            infoContainer.addView(callToAction)
        }

        val textContainer = LinearLayout(ctx).also {
            it.orientation = LinearLayout.VERTICAL
            it.gravity = Gravity.CENTER_VERTICAL
            it.layoutParams = RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            ).apply {
                // The text column sits between the icon and the button, which it anchors to by
                // their ids.
                addRule(RelativeLayout.RIGHT_OF, 0x66)
                addRule(RelativeLayout.LEFT_OF, 0x6A)
                addRule(RelativeLayout.CENTER_VERTICAL)
                leftMargin = ctx.dpToPx(4).toInt()
                rightMargin = ctx.dpToPx(4).toInt()
            }
        }

        val advertiserName = ad.advertiserName
        if (advertiserName != null) {
            val advertiserLabel = TextView(ctx).also {
                it.id = 0x67
                it.text = advertiserName
                it.typeface = Typeface.DEFAULT_BOLD
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            textContainer.addView(advertiserLabel)
        }

        val bodyText = ad.adBodyText
        if (bodyText != null) {
            val bodyLabel = TextView(ctx).also {
                it.id = 0x68
                it.text = bodyText
                it.layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )
            }
            textContainer.addView(bodyLabel)
        }

        // Empty containers are skipped, so an ad with no icon, text or button adds no bar.
        if (textContainer.childCount > 0) {
            infoContainer.addView(textContainer)
        }
        if (infoContainer.childCount > 0) {
            containerLayout?.addView(infoContainer)
        }
    }

    private fun layoutMediaView(container: RelativeLayout, viewWidth: Int, viewHeight: Int) {
        // The renderer gets 80% of the height, so 720 gives 576. The MediaView itself is given the
        // full height.
        val mediaViewHeight = (viewHeight.toDouble() * 0.8).toInt()

        mediaView?.let {
            val mediaParams = RelativeLayout.LayoutParams(viewWidth, viewHeight)
            mediaParams.addRule(RelativeLayout.ALIGN_PARENT_TOP)
            it.layoutParams = mediaParams
        }

        videoRenderer?.let { renderer ->
            val rendererParams = RelativeLayout.LayoutParams(viewWidth, mediaViewHeight)
            rendererParams.addRule(RelativeLayout.CENTER_HORIZONTAL)
            renderer.layoutParams = rendererParams

            val rootView = renderer.getChildAt(0) as? RelativeLayout
            val overlayView = rootView?.getChildAt(1) as? RelativeLayout
            val volumeIcon = overlayView?.getChildAt(0)
            if (volumeIcon != null) {
                // Integer division, so 720 gives a 102 px icon, the same result as
                // changeMediaViewSize.
                val iconSize = viewHeight / 7
                volumeIcon.layoutParams.width = iconSize
                volumeIcon.layoutParams.height = iconSize
            }
        }

        val adChoices = container.findViewById<View?>(0x69) as? AdChoicesView
        if (adChoices != null) {
            // The AdChoices badge is 14% of the renderer height. A renderer height of 576 gives
            // 80.64, truncated to an 80 px square.
            val adChoicesSize = (mediaViewHeight.toDouble() * 0.14).toInt()
            val params = adChoices.layoutParams
            params.width = adChoicesSize
            params.height = adChoicesSize
            adChoices.layoutParams = params
        }
    }

    private fun layoutAdElements(container: RelativeLayout, viewWidth: Int, viewHeight: Int) {
        // The ratio is 1 for a 16:9 view and shrinks for narrower views. 1280x720 gives 720 × 0.2
        // × 1 = a 144 px bar. 720x720 gives a ratio of 0.5625 and an 81 px bar.
        val aspectRatio = computeAspectRatio(viewWidth, viewHeight).toDouble()
        val adBarHeight = viewHeight.toDouble() * 0.2 * aspectRatio

        (container.findViewById<View?>(0x6B) as? RelativeLayout)?.let {
            val params = it.layoutParams
            params.height = adBarHeight.toInt()
            it.layoutParams = params
        }

        (container.findViewById<View?>(0x66) as? AdIconView)?.let {
            val params = it.layoutParams
            // The icon and the button height are 80% of the bar. With a 144 px bar the icon is 115
            // px.
            val iconSize = (adBarHeight * 0.8).toInt()
            params.width = iconSize
            params.height = iconSize
        }

        (container.findViewById<View?>(0x6A) as? TextView)?.let {
            it.layoutParams.height = (adBarHeight * 0.8).toInt()
            // Text sizes are raw pixels: 30% of the bar for the button, 40% for the advertiser
            // name and 20% for the body. A 144 px bar gives 43.2, 57.6 and 28.8 px.
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (adBarHeight * 0.3).toFloat())
        }

        (container.findViewById<View?>(0x67) as? TextView)?.let {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (adBarHeight * 0.4).toFloat())
        }

        (container.findViewById<View?>(0x68) as? TextView)?.let {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (adBarHeight * 0.2).toFloat())
        }
    }

    // ============================================================
    // Listeners
    // ============================================================

    internal class NativeAdForwarder(private val owner: FBHighNativeAd) : NativeAdListener {
        override fun onAdClicked(ad: Ad?) {
            owner.nativeAdListener?.onAdClicked(ad)
        }

        /**
         * The ad is stored before the listener runs, so the listener can call setup directly from
         * onAdLoaded. A null ad leaves the stored value unchanged.
         */
        override fun onAdLoaded(ad: Ad?) {
            if (ad != null) {
                owner.nativeAd = ad as NativeAd
            }
            owner.nativeAdListener?.onAdLoaded(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            owner.nativeAdListener?.onError(ad, adError)
        }

        override fun onLoggingImpression(ad: Ad?) {
            owner.nativeAdListener?.onLoggingImpression(ad)
        }

        override fun onMediaDownloaded(ad: Ad?) {
            owner.nativeAdListener?.onMediaDownloaded(ad)
        }
    }

    /**
     * Passes each media event, with its volume where given, to mediaViewListener as it is at event
     * time.
     */
    internal class MediaViewForwarder(private val owner: FBHighNativeAd) : MediaViewListener {
        override fun onComplete(mediaView: MediaView?) {
            owner.mediaViewListener?.onComplete(mediaView)
        }

        override fun onEnterFullscreen(mediaView: MediaView?) {
            owner.mediaViewListener?.onEnterFullscreen(mediaView)
        }

        override fun onExitFullscreen(mediaView: MediaView?) {
            owner.mediaViewListener?.onExitFullscreen(mediaView)
        }

        override fun onFullscreenBackground(mediaView: MediaView?) {
            owner.mediaViewListener?.onFullscreenBackground(mediaView)
        }

        override fun onFullscreenForeground(mediaView: MediaView?) {
            owner.mediaViewListener?.onFullscreenForeground(mediaView)
        }

        override fun onPause(mediaView: MediaView?) {
            owner.mediaViewListener?.onPause(mediaView)
        }

        override fun onPlay(mediaView: MediaView?) {
            owner.mediaViewListener?.onPlay(mediaView)
        }

        override fun onVolumeChange(mediaView: MediaView?, volume: Float) {
            owner.mediaViewListener?.onVolumeChange(mediaView, volume)
        }
    }

    companion object {
        /**
         * Returns 1 when either side is zero or negative, which keeps the bar at 20% of the
         * height.
         */
        private fun computeAspectRatio(viewWidth: Int, viewHeight: Int): Float {
            if (viewWidth > 0 && viewHeight > 0) {
                return (viewWidth.toFloat() / viewHeight.toFloat()) / (16f / 9f)
            }
            return 1f
        }

        /**
         * Multiplies dp by screen density. Callers truncate the Float with toInt, so at density
         * 2.625, 4 dp becomes 10 px.
         */
        private fun Context.dpToPx(dp: Int): Float {
            return resources.displayMetrics.density * dp
        }
    }
}
