/*
 * Tests the AdMob-backed workers for key 6019: the rectangle worker made by NativeAdWorker and the
 * light worker made by LightAdWorker. All tests share one activity, an Events recorder that acts
 * as listener, and an options bundle naming the ad unit. The SDK is initialised with that activity
 * when the test instance is built. Loads finish on the main looper, so tests idle or await it
 * before checking what Events heard.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import com.google.android.gms.ads.doubleclick.PublisherAdRequest
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Worker 6019 (AdMob): rectangle and light; the native one plays in AdfurikunMovieNativeAdTest. */
@RunWith(RobolectricTestRunner::class)
class AdMobWorkersTest {
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    private val events = Events()
    /**
     * The ad unit id comes back as the slot id in loadSuccess, as the light worker test shows.
     */
    private val options = Bundle().apply { putString("ad_unit_id", "/6499/example/rect") }

    init {
        // Doing this in the constructor means the SDK is already initialised when each test builds
        // its workers.
        AdfurikunSdk.init(activity)
    }

    /**
     * The non-null assertion makes a null from createWorker fail at once.
     */
    private fun rectangleWorker(base: AdfurikunMovieNativeAdBase) = NativeAdWorker.createWorker("6019", false, options, false, base)!!

    private fun base() = AdfurikunMovieNativeAdBase("admob_app", null).apply { setAdfurikunNativeAdLoadListener(events) }

    @Test
    fun rectangleWorkerLoadsAMediumRectangle() {
        val worker = rectangleWorker(base()).apply { initWorker(); preload() }
        assertTrue(worker is RectangleWorker_6019)
        // preload only starts the load, and the worker is prepared only after the looper runs.
        assertFalse(worker.isPrepared())
        idleMain()
        assertTrue(worker.isPrepared())
        val density = activity.resources.displayMetrics.density
        // The view is 300 by 250 dp in pixels, for example 450 by 375 at density 1.5.
        assertEquals(listOf((300 * density).toInt(), (250 * density).toInt()), worker.nativeAdView!!.layoutParams.run { listOf(width, height) })
        assertEquals(listOf("loadFinish admob_app 6019 AdfurikunRectangleAdInfo"), events)
    }

    @Test
    fun errorCodesMapToMovieErrorTypes() {
        // Each of the four error codes goes to a fresh rectangle worker and to a light worker. In
        // order they map to OTHER_ERROR, INVALID_APP_ID, NO_NETWORK and NO_AD, and the light
        // worker also passes the raw codes 0 to 3 through.
        val codes = listOf(PublisherAdRequest.ERROR_CODE_INTERNAL_ERROR, PublisherAdRequest.ERROR_CODE_INVALID_REQUEST,
            PublisherAdRequest.ERROR_CODE_NETWORK_ERROR, PublisherAdRequest.ERROR_CODE_NO_FILL)
        codes.forEach { code ->
            (rectangleWorker(base()) as NativeAdWorker_6019).apply { initWorker() }.getAdMobListener().onAdFailedToLoad(code)
            (LightAdWorker.createWorker("6019", true, options, false, events) as LightAdWorker_6019).getAdMobListener().onAdFailedToLoad(code)
        }
        idleMain()
        assertEquals(listOf("OTHER_ERROR", "INVALID_APP_ID", "NO_NETWORK", "NO_AD"),
            events.filter { it.startsWith("loadError") }.map { it.substringAfterLast(" ") })
        assertEquals(listOf("loadFail OTHER_ERROR 0", "loadFail INVALID_APP_ID 1", "loadFail NO_NETWORK 2", "loadFail NO_AD 3"),
            events.filter { it.startsWith("loadFail") })
    }

    @Test
    fun lightWorkerLoadsStartsOnceShownAndReportsClicks() {
        val worker = LightAdWorker.createWorker("6019", true, options, false, events)!!.apply { initWorker(); preload() }
        idleMain()
        assertTrue(worker.isPrepared())
        // Play happens before the view is attached, and start is only heard after the view joins
        // the window, which is why awaitMain waits for it.
        worker.play()
        idleMain()
        assertEquals(listOf("loadSuccess 6019 /6499/example/rect AdfurikunNativeAdInfo"), events)
        (activity.window.decorView as ViewGroup).addView(worker.getAdView(), FrameLayout.LayoutParams(320, 50))
        awaitMain { "start" in events }
        worker.getAdView()!!.performClick()
        assertEquals(listOf("start", "click"), events.drop(1))
    }

    @Test
    fun customEventExtrasGoWithTheRequestOnlyWhenFiveCanServeThem() {
        // A 6018 worker is initialised first, before the native ad below loads with the same
        // extras.
        NativeAdWorker.createWorker("6018", true, Bundle().apply { putString("app_id", "five_app"); putString("slot_id", "s") }, false, base())!!.initWorker()
        ShadowLog.clear()
        AdfurikunMovieNativeAd(activity, "demo_app").apply {
            setAdfurikunNativeAdLoadListener(events)
            addCustomEventExtras(Bundle().apply { putString("app_id", "five_app"); putString("slot_id", "s") })
            load()
        }
        awaitMain { events.isNotEmpty() }
        // The single Ads log line describes the request, and it names the custom event adapter in
        // this case.
        assertTrue(ShadowLog.getLogsForTag("Ads").single().msg.contains("DfpFiveCustomEventAdapter"))

        ShadowLog.clear()
        LightAdWorker.createWorker("6019", false, options, false, events)!!.apply {
            // This time the extras go straight onto a light worker and hold only app_id, and the
            // request's log line leaves the adapter out.
            customEventExtras = Bundle().apply { putString("app_id", "five_app") }
            initWorker()
            preload()
        }
        assertFalse(ShadowLog.getLogsForTag("Ads").single().msg.contains("DfpFiveCustomEventAdapter"))
    }
}
