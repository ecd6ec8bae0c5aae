/*
 * Robolectric tests that drive each Audience Network wrapper against a real activity window and
 * check the views it builds, with their sizes, texts and ids. A load call with a placement id is
 * followed by checks on the built container, which is then attached to the activity's decor view
 * and clicked, then released, and finally the wrapper's state is checked. Every listener callback
 * is appended as a string to the same FBEvents list, so each test ends by comparing the whole
 * ordered callback log with an exact expected list.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import com.facebook.ads.Ad
import com.facebook.ads.AdError
import com.facebook.ads.AdIconView
import com.facebook.ads.AdListener
import com.facebook.ads.AdView
import com.facebook.ads.MediaView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The Audience Network wrappers: load, build and size the ad view, register clicks, release; callbacks relayed. */
@RunWith(RobolectricTestRunner::class)
class FBAdsTest {
    /**
     * setup() takes the activity through create, start and resume, so its window's decor view can
     * host the ad views that show attaches.
     */
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * JUnit builds a new instance of this class for each test, so every test starts from an empty
     * event log.
     */
    private val events = FBEvents()
    /**
     * Converts the banner's 50 dp height to pixels, for example (50 * 1.5).toInt() = 75 at density
     * 1.5.
     */
    private val density = activity.resources.displayMetrics.density

    /**
     * Attaching the view to the window comes before the "impression" entry in every expected log,
     * so show must run before the checks that follow it.
     */
    private fun show(view: View?) {
        (activity.window.decorView as ViewGroup).addView(view)
        idleMain()
    }

    /** Loads a banner, shows and clicks it, releases it, then loads a blank placement id. */
    private fun bannerJob(load: (String) -> Unit, container: () -> View?, bannerAd: () -> AdView?, release: () -> Unit) {
        load("banner1")
        // The banner container must be a RelativeLayout whose first child is the AdView, or these
        // casts throw.
        val adView = (container() as RelativeLayout).getChildAt(0) as AdView
        assertEquals((50 * density).toInt(), adView.layoutParams.height)
        val shown = container()!!
        show(shown)
        assertSame(adView, bannerAd())
        adView.performClick()
        // Release must clear both bannerAd and bannerAdView and also take the shown container off
        // the decor view.
        release()
        assertNull(bannerAd())
        assertNull(container())
        assertNull(shown.parent)
        // A blank id (" ") must produce one "error" callback, which is logged only after idleMain.
        load(" ")
        idleMain()
        // No idleMain runs between the first load and the container checks, so "loaded" and the
        // built AdView must already exist when load returns.
        assertEquals(listOf("loaded", "impression", "clicked", "error"), events)
    }

    @Test
    fun highBannerAd() {
        val ad = FBHighBannerAd().apply { setNativeAdListener(events) }
        // Both banner wrappers run the same job, and the lambdas map it onto each wrapper's own
        // properties.
        bannerJob({ ad.load(activity, it) }, { ad.bannerAdView }, { ad.bannerAd }, ad::release)
    }

    @Test
    fun lowerBannerAd() {
        val ad = FBLowerBannerAd().apply { setNativeAdListener(events) }
        bannerJob({ ad.load(activity, it) }, { ad.bannerAdView }, { ad.bannerAd }, ad::release)
    }

    @Test
    fun highNativeAd() {
        // Registering the media listener as well means video callbacks such as "play" also go into
        // the log.
        val ad = FBHighNativeAd().apply { setNativeAdListener(events); setMediaViewListener(events) }
        ad.load(activity, "native1")
        idleMain()
        assertTrue(ad.isLoaded)
        assertTrue(ad.isVideoAd)
        ad.setup(activity, 320, 180)
        // A second setup must replace the first, so the layout params hold the last size, 640 x
        // 360.
        ad.setup(activity, 640, 360)
        val container = ad.nativeAdView as RelativeLayout
        assertEquals(640 to 360, container.layoutParams.width to container.layoutParams.height)
        // The ids 0x66 to 0x6A are 102 to 106, the same numbers that lowerNativeAd looks up in
        // decimal.
        assertEquals("Advertiser of native1", container.findViewById<TextView>(0x67)!!.text)
        assertEquals("About native1", container.findViewById<TextView>(0x68)!!.text)
        assertTrue(container.findViewById<View>(0x66) is AdIconView)
        // The media view takes the full 360 px height.
        assertEquals(360, ad.getMediaView()!!.layoutParams.height)
        // the ad bar is a fifth of the height; the icon 80 % of it
        assertEquals(57, container.findViewById<View>(0x66)!!.layoutParams.height)
        show(container)
        container.findViewById<TextView>(0x6A)!!.performClick()
        ad.release()
        assertFalse(ad.isLoaded)
        assertNull(ad.nativeAdView)
        // In this wrapper "mediaDownloaded" arrives before "loaded".
        assertEquals(listOf("mediaDownloaded", "loaded", "impression", "play", "clicked"), events)
    }

    @Test
    fun lowerNativeAd() {
        val ad = FBLowerNativeAd().apply { setNativeAdListener(events); setMediaViewListener(events) }
        ad.load(activity, "native2")
        idleMain()
        assertTrue(ad.isLoaded)
        val extraButton = TextView(activity)
        // Running setup twice with the same button list must not register clicks twice, because
        // the two clicks below give exactly two "clicked" entries.
        repeat(2) { ad.setup(activity, 320, 180, arrayListOf(extraButton)) }
        val container = ad.nativeAdView as RelativeLayout
        assertEquals(320 to 180, container.layoutParams.width to container.layoutParams.height)
        assertEquals("Ad native2", container.findViewById<TextView>(103)!!.text)
        assertTrue(container.findViewById<ImageView>(102)!!.drawable is BitmapDrawable)
        // The media view is 80 % of the 180 px height, so 180 * 0.8 = 144.
        assertEquals(144, ad.mediaView!!.layoutParams.height)
        show(container)
        container.findViewById<TextView>(106)!!.performClick()
        extraButton.performClick()
        ad.changeMediaViewSize(100, 50)
        assertEquals(100, ad.mediaView!!.layoutParams.width)
        ad.release()
        assertNull(ad.nativeAd)
        // Unlike highNativeAd, this wrapper logs no "mediaDownloaded".
        assertEquals(listOf("loaded", "impression", "play", "clicked", "clicked"), events)
    }

    @Test
    fun highNativeBannerAd() {
        val ad = FBHighNativeBannerAd().apply { setNativeAdListener(events) }
        ad.load(activity, "nativeBanner1")
        idleMain()
        assertTrue(ad.isLoaded())
        ad.setup(activity)
        // setup without a size followed by a resize must give a container with one child at 300 x
        // 100.
        ad.changeNativeAdViewSize(activity, 300, 100)
        val container = ad.getNativeBannerAdView() as ViewGroup
        assertEquals(1, container.childCount)
        assertEquals(300 to 100, container.layoutParams.width to container.layoutParams.height)
        val view = TextView(activity)
        ad.registerViewForInteraction(view, AdIconView(activity))
        show(view)
        view.performClick()
        ad.release()
        assertFalse(ad.isLoaded())
        view.performClick()
        assertEquals(listOf("mediaDownloaded", "loaded", "impression", "clicked"), events)
    }
}

/**
 * As an ArrayList it compares equal to listOf(...) element by element and in order, so any
 * missing, extra or reordered callback fails a test.
 */
internal class FBEvents : ArrayList<String>(), FBHighNativeAdListener, FBLowerNativeAdListener, AdListener,
    FBHighMediaViewListener, FBLowerMediaViewListener {
    override fun onAdClicked(ad: Ad?) { add("clicked") }
    override fun onAdLoaded(ad: Ad?) { add("loaded") }
    override fun onError(ad: Ad?, adError: AdError?) { add("error") }
    override fun onLoggingImpression(ad: Ad?) { add("impression") }
    override fun onMediaDownloaded(ad: Ad?) { add("mediaDownloaded") }
    override fun onPlay(mediaview: MediaView?) { add("play") }
    /**
     * No test expects this entry or any of the fullscreen ones below, so a stray call to one of
     * them breaks the exact log comparisons.
     */
    override fun onVolumeChange(mediaview: MediaView?, volume: Float) { add("volume") }
    override fun onPause(mediaview: MediaView?) { add("pause") }
    override fun onComplete(mediaview: MediaView?) { add("complete") }
    override fun onEnterFullscreen(mediaview: MediaView?) { add("enterFullscreen") }
    override fun onExitFullscreen(mediaview: MediaView?) { add("exitFullscreen") }
    override fun onFullscreenBackground(mediaview: MediaView?) { add("fullscreenBackground") }
    override fun onFullscreenForeground(mediaview: MediaView?) { add("fullscreenForeground") }
}
