/*
 * Tests the native video ad through its public calls. It loads against the app's settings, plays,
 * places the ad's frame with the layout calls, and has pause, resume and remove follow the
 * activity. loadedAd waits until Events grows, so each load adds at least one callback. playing
 * then overlays the ad on the activity, plays it, and returns the AdMob view inside the ad's view.
 * Layout checks read margins and size from the frame that wraps the ad view.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.google.android.gms.ads.doubleclick.PublisherAdView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The native video ad: load from the app's ad settings (stubs/adfurikun/demo_app.json), play, layout, lifecycle. */
@RunWith(RobolectricTestRunner::class)
class AdfurikunMovieNativeAdTest {
    private val controller = Robolectric.buildActivity(Activity::class.java).setup()
    private val activity = controller.get()
    private val events = Events()

    private fun loadedAd(appId: String = "demo_app"): AdfurikunMovieNativeAd {
        val ad = AdfurikunMovieNativeAd(activity, appId)
        ad.setAdfurikunNativeAdLoadListener(events)
        ad.setAdfurikunNativeAdVideoListener(events)
        val before = events.size
        ad.load()
        // It waits for events to grow past their size before the load, because the settings are
        // read on another thread.
        awaitMain { events.size > before }
        return ad
    }

    private fun playing(): Pair<AdfurikunMovieNativeAd, PublisherAdView> {
        val ad = loadedAd()
        ad.overlayOnActivity()
        ad.play()
        return ad to (ad.nativeAdView as ViewGroup).getChildAt(0) as PublisherAdView
    }

    @Test
    fun loadFinishesWithTheFirstNetworkThatLoads() {
        assertTrue(loadedAd().isPrepared)
        assertEquals(listOf("loadFinish demo_app 6019 AdfurikunMovieNativeAdInfo"), events)
    }

    @Test
    fun loadErrorsForBlankAppIdMissingSettingsAndNoNetwork() {
        // Four loads fail in turn: a blank app id, a missing settings file, an unknown network
        // key, and a 6019 network with an empty ad unit id. They give INVALID_APP_ID,
        // INVALID_APP_ID, NO_AD and INVALID_APP_ID, and the blank id leaves two spaces in its
        // message.
        loadedAd("")
        loadedAd("no_such_app")
        withSettings("unknown_networks" to """{"ad_networks":[{"adnetwork_key":"9999"}]}""",
            "failing_network" to """{"ad_networks":[{"adnetwork_key":"6019","options":{"ad_unit_id":""}}]}""") {
            loadedAd("unknown_networks")
            loadedAd("failing_network")
        }
        assertEquals(listOf("loadError  INVALID_APP_ID", "loadError no_such_app INVALID_APP_ID",
            "loadError unknown_networks NO_AD", "loadError failing_network INVALID_APP_ID"), events)
    }

    @Test
    fun playShowsTheAdViewAndTellsStartAndClick() {
        val (_, adView) = playing()
        awaitMain { "start demo_app" in events }
        adView.performClick()
        assertEquals(listOf("loadFinish demo_app 6019 AdfurikunMovieNativeAdInfo", "start demo_app", "click demo_app"), events)
    }

    @Test
    fun layoutFollowsOverlayMoveGravityFitWidthAndSize() {
        val (ad, adView) = playing()
        val frame = ad.nativeAdView!!.parent as FrameLayout
        fun layout() = (frame.layoutParams as RelativeLayout.LayoutParams).run { listOf(leftMargin, topMargin, width, height) }
        ad.overlayOnActivity(10, 20)
        // The frame keeps its 320 by 180 size, and only the margins move.
        assertEquals(listOf(10, 20, 320, 180), layout())
        ad.move(30, 40)
        assertEquals(listOf(30, 40, 320, 180), layout())
        // Repeating the call gives the same result. Gravity 1,1 in a 600 by 321 area centres 320
        // by 180 at (600-320)/2=140 and (321-180)/2=70.
        repeat(3) { ad.setGravity(1, 1, 600f, 321f) }
        assertEquals(listOf(140, 70, 320, 180), layout())
        // a parent that is not laid out yet keeps the size
        ad.setGravity(0, 0, 0f, 0f)
        activity.window.decorView.layout(0, 0, 0, 0)
        // With the decor view 0 wide, fitWidth keeps 320 by 180.
        ad.fitWidth(0)
        assertEquals(listOf(0, 0, 320, 180), layout())
        activity.window.decorView.layout(0, 0, 256, 256)
        ad.fitWidth(1)
        // At 256 wide, the height scales to 256*180/320=144, and mode 1 centres it vertically at
        // (256-144)/2=56.
        assertEquals(listOf(0, 56, 256, 144), layout())
        ad.changeAdSize(200, 100)
        // changeAdSize sets the AdMob view's own layout params, not the frame's.
        assertEquals(listOf(200, 100), adView.layoutParams.run { listOf(width, height) })
        ad.setIsAutoCenterAlign(true)
        assertEquals(Gravity.CENTER, (adView.layoutParams as FrameLayout.LayoutParams).gravity)
    }

    @Test
    fun pauseAndResumeFollowTheActivityAndRemoveFrees() {
        val (ad, adView) = playing()
        val frame = ad.nativeAdView!!.parent as FrameLayout
        // A click is not heard while paused, is heard after resume, and is not heard after remove,
        // so the count is 1.
        controller.pause()
        adView.performClick()
        controller.resume()
        adView.performClick()
        ad.remove()
        adView.performClick()
        assertEquals(1, events.count { it == "click demo_app" })
        // remove clears nativeAdView and detaches the frame from its parent.
        assertNull(ad.nativeAdView)
        assertNull(frame.parent)
    }
}
