/*
 * Tests worker 6017 in reward and interstitial modes, built by AdNetworkWorker.createWorker with
 * an app id and slot id in its options and with Events as listener. A load runs initWorker, then
 * preload, then idles the main looper. Playing produces show, complete, close and finishPlaying.
 * User age and consent are global options, so @After resets them to keep one test's settings out
 * of the next.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.os.Bundle
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLog

/** Worker 6017 (Pangle), reward and interstitial, looked up by its key as the library's caller starts it. */
@RunWith(RobolectricTestRunner::class)
class AdNetworkWorker6017Test {
    private val events = Events()

    init {
        AdfurikunSdk.init(Robolectric.buildActivity(Activity::class.java).setup().get())
    }

    @After
    fun resetOptions() {
        // Age 0 and consent false are the values that read back below as coppa -1 and gdpr 0.
        AdfurikunMovieOptions.setCommonUserAge(0)
        AdfurikunMovieOptions.setHasUserConsent(false)
    }

    private fun worker(isInterstitial: Boolean, slotId: String = "slot1") = AdNetworkWorker.createWorker("6017",
        Bundle().apply { putString("appid", "pangle_app"); putString("ad_slot_id", slotId) }, isInterstitial, false, events)!!

    private fun loaded(isInterstitial: Boolean) = worker(isInterstitial).apply {
        initWorker()
        preload()
        idleMain()
    }

    @Test
    fun rewardLoadsPlaysAndReportsEachEvent() {
        val worker = loaded(false)
        assertTrue(worker.isPrepared())
        worker.play()
        // play uses up the loaded ad, so the worker is no longer prepared right after it.
        assertFalse(worker.isPrepared())
        idleMain()
        assertEquals(listOf("loadSuccess", "show", "complete", "close", "finishPlaying"), events)
    }

    @Test
    fun interstitialLoadsPlaysAndReportsEachEvent() {
        val worker = loaded(true)
        assertTrue(worker.isPrepared())
        worker.play()
        idleMain()
        assertEquals(listOf("loadSuccess", "show", "complete", "close", "finishPlaying"), events)
    }

    @Test
    fun blankSlotIdLoadsNothing() {
        // A slot id of one space counts as blank: no load starts and no listener hears anything.
        val worker = worker(false, " ").apply { initWorker(); preload() }
        idleMain()
        assertFalse(worker.isPrepared())
        assertEquals(emptyList<String>(), events)
    }

    @Test
    fun loadErrorsSkipsAndPlayErrorsReachTheListener() {
        val worker = loaded(false) as AdNetworkWorker_6017
        // Both load errors reach the listener as loadFail with their code and message. A video
        // error becomes playError 0, a skipped reward video becomes failedPlaying, and a skipped
        // interstitial adds nothing.
        RewardLoadListener(worker).onError(20001, "no ad")
        InterstitialLoadListener(worker).onError(40000, "bad slot")
        RewardPlayListener(worker).onVideoError()
        RewardPlayListener(worker).onSkippedVideo()
        InterstitialPlayListener(worker).onSkippedVideo()
        assertEquals(listOf("loadSuccess", "loadFail 20001 no ad", "loadFail 40000 bad slot", "playError 0", "failedPlaying"), events)
    }

    @Test
    fun coppaFollowsTheUserAgeAndGdprTheConsent() {
        // This sets the global options, builds a fresh worker and returns its single init log
        // line.
        fun initLog(age: Int, consent: Boolean): String {
            AdfurikunMovieOptions.setCommonUserAge(age)
            AdfurikunMovieOptions.setHasUserConsent(consent)
            ShadowLog.clear()
            worker(false).initWorker()
            return ShadowLog.getLogsForTag("TTAdSdk").single().msg
        }
        // Age 15 gives coppa 1, age 25 gives 0, and age 0 gives -1, while consent true gives gdpr
        // 1.
        assertEquals("init appId=pangle_app coppa=1 gdpr=1 debug=false", initLog(15, true))
        assertEquals("init appId=pangle_app coppa=0 gdpr=0 debug=false", initLog(25, false))
        assertEquals("init appId=pangle_app coppa=-1 gdpr=0 debug=false", initLog(0, false))
        AdfurikunSdk.setAdNetworkTestMode(true)
        // Test mode is global as well, so finally turns it off even when the assertion fails.
        try {
            assertTrue(initLog(20, false).endsWith("coppa=0 gdpr=0 debug=true"))
        } finally {
            AdfurikunSdk.setAdNetworkTestMode(false)
        }
    }
}
