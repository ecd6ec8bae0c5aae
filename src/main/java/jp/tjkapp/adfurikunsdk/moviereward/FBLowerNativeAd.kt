/*
 * Loads a Facebook Audience Network native ad and builds its layout in code, without XML. load
 * starts the request, and the internal listener keeps the ad once it has loaded, then passes every
 * event on to the caller's listener. setup then rebuilds a white RelativeLayout: the media view
 * and AdChoices icon sit at the top, and a bar with icon, title, body and call-to-action sits at
 * the bottom. It then registers that layout for clicks and sizes it. Resizing finds child views by
 * fixed numeric ids, so the expected order is load, wait for onAdLoaded, setup, then optionally
 * resize, and release at the end.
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
import com.facebook.ads.AdListener
import com.facebook.ads.MediaView
import com.facebook.ads.MediaViewListener
import com.facebook.ads.NativeAd

internal class FBLowerNativeAd {
    /**
     * Nested class, so it can reach the owner's private listener fields and the private setter of
     * nativeAd.
     */
    class InternalAdListener (private val owner: FBLowerNativeAd) : AdListener {
        override fun onAdClicked(ad: Ad?) {
            owner.nativeAdListener?.onAdClicked(ad)
        }

        override fun onAdLoaded(ad: Ad?) {
            if (ad != null) {
                // The field is assigned before the caller is notified, so isLoaded and setup
                // already see the ad inside the caller's onAdLoaded.
                owner.nativeAd = ad as NativeAd
            }

            owner.nativeAdListener?.onAdLoaded(ad)
        }

        override fun onLoggingImpression(ad: Ad?) {
            owner.nativeAdListener?.onLoggingImpression(ad)
        }

        override fun onError(ad: Ad?, adError: AdError?) {
            owner.nativeAdListener?.onError(ad, adError)
        }
    }

    /**
     * Forwards each media view event unchanged, and does nothing while no media view listener is
     * set.
     */
    class InternalMediaViewListener (private val owner: FBLowerNativeAd) : MediaViewListener {
        override fun onEnterFullscreen(mediaView: MediaView?) {
            owner.mediaViewListener?.onEnterFullscreen(mediaView)
        }

        override fun onExitFullscreen(mediaView: MediaView?) {
            owner.mediaViewListener?.onExitFullscreen(mediaView)
        }

        override fun onComplete(mediaView: MediaView?) {
            owner.mediaViewListener?.onComplete(mediaView)
        }

        override fun onFullscreenForeground(mediaView: MediaView?) {
            owner.mediaViewListener?.onFullscreenForeground(mediaView)
        }

        override fun onFullscreenBackground(mediaView: MediaView?) {
            owner.mediaViewListener?.onFullscreenBackground(mediaView)
        }

        override fun onPause(mediaView: MediaView?) {
            owner.mediaViewListener?.onPause(mediaView)
        }

        override fun onVolumeChange(mediaView: MediaView?, volume: Float) {
            owner.mediaViewListener?.onVolumeChange(mediaView, volume)
        }

        override fun onPlay(mediaView: MediaView?) {
            owner.mediaViewListener?.onPlay(mediaView)
        }
    }

    /**
     * Set only by InternalAdListener.onAdLoaded, not by load, so it stays null until a load
     * succeeds.
     */
    var nativeAd: NativeAd? = null
        private set

    private var adContainer: RelativeLayout? =null
    /**
     * Exposes the current container read-only; it is replaced on every setup and is null before
     * the first setup and after release.
     */
    val nativeAdView: View?
        get() = adContainer

    var mediaView: MediaView? = null
        private set

    private var internalAdListener: AdListener? = null

    private var internalMediaViewListener: MediaViewListener? = null

    private var nativeAdListener: FBLowerNativeAdListener? = null

    private var mediaViewListener: FBLowerMediaViewListener? = null

    val isLoaded: Boolean
        get() {
            // A null ad counts as not loaded.
            return nativeAd?.isAdLoaded ?: false
        }

    // Ratio of the given size's aspect to 16:9; 1 when the size is not positive
    private fun calculateAspectRatio(adW: Int, adH: Int): Float {
        return if (adW > 0 && adH > 0) {
            // Example: 1280x720 gives 1.778 / 1.778 = 1, while 720x1280 gives 0.5625 / 1.778 ≈
            // 0.316, which shrinks the bottom bar on tall sizes.
            adW.toFloat() / adH.toFloat() / (16f / 9f)
        } else 1f
    }
    private fun dpToPx(context: Context, dp: Int): Float {
        // Example: at density 2.0, 4 dp becomes 8 px; callers truncate the result with toInt.
        return dp * context.resources.displayMetrics.density
    }

    private fun getInternalAdListener(): AdListener? {
        // Created lazily once and reused across loads until release clears it.
        if (internalAdListener == null) {
            internalAdListener = InternalAdListener(this)
        }
        return internalAdListener
    }

    private fun createMediaView(context: Context?) {
        context?.let { ctx ->
            mediaView = MediaView(ctx)
            mediaView?.let { mv ->
                mv.id = 101
                mv.setListener(getInternalMediaViewListener())
            }
        }
    }

    private fun getInternalMediaViewListener(): MediaViewListener? {
        if (internalMediaViewListener == null) {
            internalMediaViewListener = InternalMediaViewListener(this)
        }
        return internalMediaViewListener
    }

    private fun resetContainer(context: Context?) {
        context?.let { ctx ->
            adContainer?.let {
                it.removeAllViews()
                (it.parent as? ViewGroup)?.removeView(it)
            }

            adContainer = RelativeLayout(ctx)
            adContainer?.setBackgroundColor(Color.WHITE)
        }
    }

    private fun addMediaAndChoices(context: Context?, nativeAd: NativeAd) {
        context?.let { ctx ->
            val mediaAndChoicesParent = RelativeLayout(ctx)

            mediaView?.let { mv ->
                mv.setNativeAd(nativeAd)
                (mv.parent as? ViewGroup)?.removeView(mv)
                mediaAndChoicesParent.addView(mv)
            }
            // The AdChoices view is added only when the ad supplies an icon for it, pinned to the
            // top-right with a 4 dp right margin.
            if (nativeAd.adChoicesIcon != null) {
                val adChoicesView = AdChoicesView(ctx, nativeAd, true)
                adChoicesView.id = 105

                var params = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP)
                params.rightMargin = dpToPx(ctx, 4).toInt()
                adChoicesView.layoutParams = params
                mediaAndChoicesParent.addView(adChoicesView)
            }
            // An empty wrapper is not added to the container.
            if (mediaAndChoicesParent.childCount > 0) {
                adContainer?.addView(mediaAndChoicesParent)
            }
        }

    }

    /**
     * Receives the outer container; findViewById searches all descendants, so it still reaches
     * AdChoices inside the nested wrapper.
     */
    private fun resizeChildViews(mediaAndChoicesParent:RelativeLayout, adW:Int, adH: Int) {
        // Example: adH 720 gives a 576 px tall media view, and the AdChoices icon below becomes
        // 576 * 0.14 = 80 px square.
        val mediaViewHeight = (adH * 0.8).toInt()

        mediaView?.let {
            // Replaces the media view's params outright, so any earlier size from
            // changeMediaViewSize is overwritten.
            it.layoutParams =  RelativeLayout.LayoutParams(adW,mediaViewHeight).apply {
                addRule(RelativeLayout.ALIGN_PARENT_TOP)
            }
        }

        val adChoicesView = mediaAndChoicesParent.findViewById<View>(105) as? AdChoicesView
        adChoicesView?.let {
            val adChoicesResize = (mediaViewHeight * 0.14).toInt()
            val layoutParams = it.layoutParams
            layoutParams.height = adChoicesResize
            layoutParams.width = adChoicesResize
            it.layoutParams = layoutParams
        }
    }

    private fun addNativeAdViews(context: Context?, nativeAd: NativeAd) {
        context?.let { ctx ->

            val adParentContainer = RelativeLayout(ctx)
            // The id lets scaleTextAndIcons find this bottom bar later to set its height.
            adParentContainer.id = 107
            adParentContainer.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
            }

            if (nativeAd.adIcon != null) {
                val iconView = ImageView(ctx)
                // The icon image is fetched and shown by the SDK call; the view is placed at once
                // without waiting for it.
                NativeAd.downloadAndDisplayImage(nativeAd.adIcon, iconView)
                iconView.id = 102

                iconView.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_LEFT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = dpToPx(ctx, 4).toInt()
                }
                adParentContainer.addView(iconView)
            }

            nativeAd.adCallToAction?.let { cta ->
                val ctaView = TextView(ctx)
                ctaView.id = 106
                ctaView.text = cta
                ctaView.gravity = Gravity.CENTER
                ctaView.setTextColor(Color.WHITE)

                val background = GradientDrawable()
                background.cornerRadius = dpToPx(ctx, 5)
                background.setColor(Color.parseColor("#4286F4"))
                // A rounded, filled background drawn in code and used as the button look.
                ctaView.setBackgroundDrawable(background)

                val padding = dpToPx(ctx, 4).toInt()
                ctaView.setPadding(padding, 0, padding, 0)

                ctaView.layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    addRule(RelativeLayout.ALIGN_PARENT_RIGHT)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    rightMargin = dpToPx(ctx, 4).toInt()
                }
                adParentContainer.addView(ctaView)
            }

            val titleAndDescriptionContainer = LinearLayout(ctx).apply {
                orientation = LinearLayout.VERTICAL
                gravity = Gravity.CENTER_VERTICAL
                layoutParams = RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT).apply {
                    // Positions the text column between the icon (102) and the call-to-action
                    // (106) by their ids, so those ids must match the ones set above.
                    addRule(RelativeLayout.RIGHT_OF, 102)
                    addRule(RelativeLayout.LEFT_OF, 106)
                    addRule(RelativeLayout.CENTER_VERTICAL)
                    leftMargin = dpToPx(ctx, 4).toInt()
                    rightMargin = dpToPx(ctx, 4).toInt()
                }
            }

            nativeAd.adTitle?.let { title ->
                val titleLabel = TextView(ctx)
                titleLabel.id = 103
                titleLabel.text = title
                titleLabel.typeface = Typeface.DEFAULT_BOLD
                titleLabel.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                titleAndDescriptionContainer.addView(titleLabel)
            }


            nativeAd.adBody?.let { body ->
                val bodyLabel = TextView(ctx)
                bodyLabel.id = 104
                bodyLabel.text = body
                bodyLabel.layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                titleAndDescriptionContainer.addView(bodyLabel)
            }

            // Text and bar containers are added only when they hold something, so an ad with no
            // assets adds no bottom bar.
            if (titleAndDescriptionContainer.childCount > 0) {
                adParentContainer.addView(titleAndDescriptionContainer)
            }

            if (adParentContainer.childCount > 0) {
                adContainer?.addView(adParentContainer)
            }
        }
    }

    private fun scaleTextAndIcons(adContainer: RelativeLayout, adW: Int, adH: Int) {
        // Example: 1280x720 gives 720 * 0.20 * 1 = 144 px. The icon and CTA are then 115 px tall,
        // and the CTA, title and body text are 43.2, 57.6 and 28.8 px.
        val adViewHeight = (adH * 0.20 * calculateAspectRatio(adW, adH))

        val adParentContainer = adContainer.findViewById<View>(107) as? RelativeLayout
        adParentContainer?.let {
            val layoutParams = it.layoutParams
            layoutParams.height = adViewHeight.toInt()
            it.layoutParams = layoutParams
        }

        val iconView = adContainer.findViewById<View>(102) as? ImageView
        iconView?.let {
            // The icon's existing params object is changed in place rather than reassigned.
            val layoutParams = it.layoutParams
            (adViewHeight * 0.8).toInt().also { value ->
                layoutParams.height = value
                layoutParams.width = value
            }
        }

        val ctaView = adContainer.findViewById<View>(106) as? TextView
        ctaView?.let {
            // Text sizes are in raw pixels, so they follow the bar height and not the user's font
            // scale.
            it.layoutParams.height = (adViewHeight * 0.8).toInt()
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX,(adViewHeight * 0.30).toFloat())
        }

        val titleLabel = adContainer.findViewById<View>(103) as? TextView
        titleLabel?.let {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX,(adViewHeight * 0.40).toFloat())
        }

        val bodyLabel = adContainer.findViewById<View>(104) as? TextView
        bodyLabel?.let {
            it.setTextSize(TypedValue.COMPLEX_UNIT_PX,(adViewHeight * 0.20).toFloat())
        }

    }

    /**
     * Changes only the media view's current params; unlike changeNativeAdViewSize it leaves
     * AdChoices and the bottom bar as they are.
     */
    fun changeMediaViewSize(width: Int, height: Int) {
        mediaView?.let {
            it.layoutParams.width = width
            it.layoutParams.height = height
        }
    }

    /**
     * Does nothing before setup has built a container. The container is centred with frame-layout
     * params, then its children are resized and rescaled to the new size.
     */
    fun changeNativeAdViewSize(width: Int, height: Int) {
        adContainer?.let {
            val params = FrameLayout.LayoutParams(width, height, Gravity.CENTER)
            it.layoutParams = params

            resizeChildViews(it, width, height)
            scaleTextAndIcons(it, width, height)

        }
    }

    fun load(context: Context?, placementId:String) {
        // Any previous ad is destroyed, and the field stays null until the new request reports
        // success, so isLoaded reads false meanwhile.
        nativeAd?.destroy()
        nativeAd = null

        // A new media view is created on every load, replacing any earlier one.
        createMediaView(context)
        // Held in a local only; the field is filled from the listener's onAdLoaded callback.
        val nativeAd = NativeAd(context, placementId)
        nativeAd.setAdListener(getInternalAdListener())

        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL)
    }

    /**
     * Both overloads do nothing when no ad is loaded.
     */
    fun registerViewForInteraction(view: View) {
        nativeAd?.registerViewForInteraction(view)
    }

    fun registerViewForInteraction(view: View, clickableViews: List<View>?) {
        nativeAd?.registerViewForInteraction(view, clickableViews)
    }

    /**
     * Clears the ad, views and both internal and caller listeners, so a later load starts fresh.
     * The container is not detached from any parent it was added to.
     */
    fun release() {
        nativeAd?.unregisterView()
        nativeAd?.destroy()

        nativeAd = null

        adContainer = null

        mediaView = null

        internalAdListener = null
        
        internalMediaViewListener = null

        nativeAdListener = null
        mediaViewListener = null
    }

    fun setMediaViewListener(listener: FBLowerMediaViewListener?) {
        mediaViewListener = listener
    }

    fun setNativeAdListener(listener: FBLowerNativeAdListener?) {
        nativeAdListener = listener
    }

    fun setup(context: Context?, width: Int, height: Int, _clickableViews: ArrayList<View>?) {
        // Does nothing when context is null or no ad has loaded yet.
        context?.let { ctx ->
            nativeAd?.let { ad ->
                ad.unregisterView()
                resetContainer(ctx)
                addMediaAndChoices(ctx, ad)
                addNativeAdViews(ctx, ad)
                adContainer?.let {
                    val clickableViews = arrayListOf<View>()

                    (it.findViewById<View>(106))?.let {
                        clickableViews.add(it)
                    }

                    _clickableViews?.let { clickableViews.addAll(_clickableViews) }

                    ad.registerViewForInteraction(it, clickableViews)

                    // Sizing comes last because it finds the children by id, so they must already
                    // be in the container.
                    changeNativeAdViewSize(width, height)
                }
            }
        }
    }
}
