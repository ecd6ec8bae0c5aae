/*
 * Drives billing and the native ad the way a host game would, under Robolectric. It starts
 * SubActivity and runs a billing sequence: init, product list, owned items, a purchase whose store
 * screen is cancelled, and a consume. It then loads and plays a native video ad. After each call,
 * runMainLoop advances the main looper so that posted callbacks run, then prints and clears the
 * log lines tagged "Unity", which hold what the game hears.
 */
import android.app.Activity
import android.os.Looper
import jp.co.melsario.payment.AppBilling
import jp.co.melsario.subactivity.SubActivity
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieError
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAd
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdInfo
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdLoadListener
import jp.tjkapp.adfurikunsdk.moviereward.AdfurikunMovieNativeAdVideoListener
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import java.time.Duration

/**
 * Plays the host's part and no more: Android starts SubActivity, then the game's scripts call
 * AppBilling and show a native video ad. Prints what the game hears. Not a test: it asserts nothing.
 * Run with: mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner::class)
class UnityHostExample {
    /**
     * The looper advances in 50 ms slices, so the default 200 ms gives 4 slices and 2000 ms gives
     * 40. The 20 ms real sleep between slices lets work on other threads post its results before
     * the next slice. Clearing the log afterwards limits each print to messages from the latest
     * call.
     */
    private fun runMainLoop(millis: Long = 200) {
        repeat((millis / 50).toInt()) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
        ShadowLog.getLogsForTag("Unity").forEach { println(it.msg) }
        ShadowLog.clear()
    }

    @Test
    fun run() {
        val controller = Robolectric.buildActivity(SubActivity::class.java).setup()
        val activity: Activity = controller.get()
        println("started ${activity.javaClass.name}")

        val billing = AppBilling.GetInstance()
        billing.InitBilling("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA")
        runMainLoop()
        billing.GetSkuDetailsJson("jp.co.gdash.nobunaga.gold100,jp.co.gdash.nobunaga.monthly,jp.co.gdash.nobunaga.unknown")
        runMainLoop()
        billing.CheckHaveItems()
        runMainLoop()
        billing.PurchaseProduct("jp.co.gdash.nobunaga.gold100")
        // The purchase opens the store screen with startActivityForResult, and this takes that
        // request from the shadow's queue so it can be answered.
        val storeScreen = shadowOf(activity).nextStartedActivityForResult
        println("store screen: ${storeScreen.intent.action} ${storeScreen.intent.getStringExtra("ITEM_ID")}")
        // Answering RESULT_CANCELED with no data goes through SubActivity's result handling, so
        // the game hears a cancel for the product.
        shadowOf(activity).receiveResult(storeScreen.intent, Activity.RESULT_CANCELED, null)
        runMainLoop()
        billing.ConsumeProduct("jp.co.gdash.nobunaga.gold100")
        runMainLoop()

        val nativeAd = AdfurikunMovieNativeAd(activity, "demo_app")
        nativeAd.setAdfurikunNativeAdLoadListener(object : AdfurikunMovieNativeAdLoadListener {
            override fun onNativeAdLoadFinish(adInfo: AdfurikunMovieNativeAdInfo?, appId: String?) {
                println("onNativeAdLoadFinish $appId network ${adInfo?.adNetworkKey}")
                // Overlay and play are called inside the load callback, so the ad is shown only
                // after it has reported a finished load.
                nativeAd.overlayOnActivity(0, 0)
                nativeAd.play()
            }

            override fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?) {
                println("onNativeAdLoadError $appId ${error?.errorType}")
            }
        })
        nativeAd.setAdfurikunNativeAdVideoListener(object : AdfurikunMovieNativeAdVideoListener {
            override fun onNativeAdViewPlayStart(appId: String?) = println("onNativeAdViewPlayStart $appId")
            override fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean) = println("onNativeAdViewPlayFinish $appId $isVideoAd")
            override fun onNativeAdViewClicked(appId: String?) = println("onNativeAdViewClicked $appId")
        })
        nativeAd.load()
        // The longer run of 40 slices gives the settings read and the network load time to finish,
        // and the play callbacks time to arrive before remove.
        runMainLoop(2000)
        nativeAd.remove()
        controller.pause().stop().destroy()
    }
}
