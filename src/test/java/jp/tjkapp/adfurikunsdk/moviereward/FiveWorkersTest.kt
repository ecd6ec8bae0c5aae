/*
 * Robolectric tests of worker key "6018" along three paths: a full AdfurikunMovieNativeAd load
 * driven by a JSON settings entry, a NativeAdWorker built directly in its rectangle form, and a
 * LightAdWorker. Each path logs its listener callbacks into Events, and each test compares the log
 * with an exact ordered list. The FiveAdNative wrapper that the native info carries in its parts
 * is also checked for what it reports, both after a load and when it has no ad.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import com.five_corp.ad.CreativeType
import com.five_corp.ad.FiveAdInterface
import com.five_corp.ad.FiveAdListener
import com.five_corp.ad.FiveAdState
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Worker 6018 (Five): native through AdfurikunMovieNativeAd, rectangle and light; the FiveAdNative wrapper that FiveParts hands on. */
@RunWith(RobolectricTestRunner::class)
class FiveWorkersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()
    /**
     * These options hold the same app_id and slot_id as the JSON in nativeAdInfo, so every path
     * asks for "five_slot".
     */
    private val options = Bundle().apply { putString("app_id", "five_app"); putString("slot_id", "five_slot") }

    /**
     * This runs once per test, because JUnit builds a new instance of the class for each test
     * method.
     */
    init {
        AdfurikunSdk.init(activity)
    }

    private fun nativeAdInfo(): AdfurikunMovieNativeAdInfo =
        withSettings("five_app" to """{"ad_networks":[{"adnetwork_key":"6018","options":{"app_id":"five_app","slot_id":"five_slot"}}]}""") {
            val ad = AdfurikunMovieNativeAd(activity, "five_app")
            ad.setAdfurikunNativeAdLoadListener(events)
            ad.setAdfurikunNativeAdVideoListener(events)
            ad.load()
            // awaitMain waits until the first callback is logged, so adInfo is read only after the
            // load has answered, and the !! below throws if that answer was not a loaded ad.
            awaitMain { events.isNotEmpty() }
            ad.adInfo!!
        }

    /**
     * Attaches the view at a fixed 320 x 180, which matches the logical content size that
     * fiveAdNativeWrapsTheLoadedAd expects.
     */
    private fun show(view: View?) = (activity.window.decorView as ViewGroup).addView(view, FrameLayout.LayoutParams(320, 180))

    /**
     * The view must be attached: a null parent makes the cast throw.
     */
    private fun hide(view: View?) = (view?.parent as ViewGroup).removeView(view)

    @Test
    fun nativeAdPlaysThroughFivePartsAndAReplayIsNotReportedAgain() {
        val info = nativeAdInfo()
        val parts = info.parts!!
        // The parts must hand on the same worker instance that the info holds.
        assertSame(info.worker, parts.nativeAdWorker)
        val video = parts.fiveAdNative.getVideoView()
        show(video)
        idleMain()
        val button = Button(activity)
        parts.fiveAdNative.registerViews(video, button, listOf())
        button.performClick()
        // After a replay the view is hidden and shown again, and the expected log still has a
        // single "start" and a single "finish".
        parts.fiveAdNative.replay()
        hide(video)
        show(video)
        idleMain()
        assertEquals(listOf("loadFinish five_app 6018 AdfurikunMovieNativeAdInfo", "start five_app", "finish five_app true", "click five_app"), events)
    }

    @Test
    fun rectangleWorkerLoadsARectangleInfoAndReportsErrors() {
        val base = AdfurikunMovieNativeAdBase("five_app", null).apply { setAdfurikunNativeAdLoadListener(events) }
        val worker = NativeAdWorker.createWorker("6018", false, options, true, base)!!
        assertTrue(worker is RectangleWorker_6018)
        worker.initWorker()
        worker.preload()
        // The preload finishes only once the main looper has run, so the worker is not prepared
        // until idleMain.
        assertFalse(worker.isPrepared())
        idleMain()
        assertTrue(worker.isPrepared())
        val failing = AdfurikunMovieNativeAdBase("five_app", null).let { other ->
            other.setAdfurikunNativeAdLoadListener(events)
            NativeAdWorker.createWorker("6018", false, options, false, other)!!.apply { initWorker(); preload() }
        }
        // the Five SDK's error reaches the base as a failed load
        val listener = NativeAdWorker_6018::class.java.getDeclaredMethod("getFiveAdListener")
            .apply { isAccessible = true }.invoke(failing) as FiveAdListener
        // A NO_AD error from Five is logged as a PLAYER_ITEM_LOAD_FAILURE load error.
        listener.onFiveAdError(FiveAdInterface { "five_slot" }, FiveAdListener.ErrorCode.NO_AD)
        idleMain()
        assertEquals(listOf("loadFinish five_app 6018 AdfurikunRectangleAdInfo", "loadError five_app PLAYER_ITEM_LOAD_FAILURE"), events)
    }

    @Test
    fun lightWorkerLoadsPlaysImageImpressionsAndErrors() {
        val worker = LightAdWorker.createWorker("6018", true, options, false, events)!! as LightAdWorker_6018
        worker.initWorker()
        worker.preload()
        idleMain()
        assertTrue(worker.isPrepared())
        // single() also checks that the preload produced exactly one callback, and clear() lets
        // the playback events below be compared on their own.
        assertEquals("loadSuccess 6018 five_slot AdfurikunNativeAdInfo", events.single())
        events.clear()
        val five = FiveAdInterface { "five_slot" }
        worker.fiveAdListener.onFiveAdImpressionImage(five)
        idleMain()
        worker.fiveAdListener.onFiveAdStart(five)
        worker.fiveAdListener.onFiveAdViewThrough(five)
        worker.fiveAdListener.onFiveAdClick(five)
        worker.fiveAdListener.onFiveAdReplay(five)
        worker.fiveAdListener.onFiveAdStart(five)
        worker.fiveAdListener.onFiveAdViewThrough(five)
        worker.fiveAdListener.onFiveAdError(five, FiveAdListener.ErrorCode.NETWORK_ERROR)
        // Eight callbacks yield five entries: the replay adds nothing and two view-throughs give
        // one "finish". The NETWORK_ERROR arrives as "loadFail PLAYER_ITEM_LOAD_FAILURE 1".
        assertEquals(listOf("start", "start", "finish", "click", "loadFail PLAYER_ITEM_LOAD_FAILURE 1"), events)
    }

    @Test
    fun fiveAdNativeWrapsTheLoadedAd() {
        val fiveAd = nativeAdInfo().parts!!.fiveAdNative
        assertEquals(FiveAdState.LOADED, fiveAd.getState())
        assertEquals(CreativeType.MOVIE, fiveAd.getCreativeType())
        assertEquals("five_slot", fiveAd.getSlotId())
        assertEquals(listOf("Ad five_slot", "Advertiser of five_slot", "About five_slot", "Open"),
            listOf(fiveAd.getAdTitle(), fiveAd.getAdvertiserName(), fiveAd.getDescriptionText(), fiveAd.getButtonText()))
        assertEquals(320 to 180, fiveAd.getContentViewLogicalWidth() to fiveAd.getContentViewLogicalHeight())
        assertTrue(fiveAd.getAdParameter().contains("five_slot"))
        fiveAd.setFiveAdTag("tag1")
        assertEquals("tag1", fiveAd.getFiveAdTag())
        fiveAd.enableSound(false)
        assertFalse(fiveAd.isSoundEnabled())
        assertNotNull(fiveAd.getListener())
        val images = ArrayList<Bitmap?>()
        val collect = object : FiveAdNative.LoadImageListener {
            override fun onImageLoad(image: Bitmap?) { images.add(image) }
        }
        fiveAd.loadIconImageAsync(collect)
        fiveAd.loadInformationIconImageAsync(collect)
        idleMain()
        // The order of the two loads is the order of the results, an icon 64 px wide and then an
        // information icon 16 px wide, and a null bitmap fails at !!.
        assertEquals(listOf(64, 16), images.map { it!!.width })
    }

    @Test
    fun fiveAdNativeWithoutAnAdAnswersEmpty() {
        // With no ad, the wrapper must answer with NOT_LOADED states, an empty title and a null
        // video view instead of throwing.
        val empty = FiveAdNative(null)
        assertEquals(FiveAdState.NOT_LOADED, empty.getState())
        assertEquals(CreativeType.NOT_LOADED, empty.getCreativeType())
        assertEquals("", empty.getAdTitle())
        assertEquals(null, empty.getVideoView())
    }
}
