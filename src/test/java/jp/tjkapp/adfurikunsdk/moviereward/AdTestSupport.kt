/*
 * Helpers shared by this package's ad tests: idling the Robolectric main looper, waiting on it for
 * a condition, and pointing the settings URL at a temporary folder of JSON files. Events is one
 * recorder that implements every listener type these tests use. It stores one string per callback,
 * so a test can compare the whole sequence with a list.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Looper
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files
import java.time.Duration

/**
 * idle runs only tasks that are already due, so tasks posted later from other threads need
 * awaitMain.
 */
internal fun idleMain() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until the condition holds: a load reads its settings on another thread. */
internal fun awaitMain(condition: () -> Boolean) {
    // It gives up after 10 seconds, and check throws IllegalStateException with "timed out".
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        check(System.currentTimeMillis() < deadline) { "timed out" }
        // Each pass advances looper time by 50 ms and sleeps 5 ms of real time, so other threads
        // can post in between.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        Thread.sleep(5)
    }
}

/** Points the settings URL at a folder of the given settings files while the block runs. */
internal fun <T> withSettings(vararg files: Pair<String, String>, block: () -> T): T {
    val dir = Files.createTempDirectory("settings").toFile()
    // Each pair maps an app id to its JSON, so ("demo", json) becomes demo.json, and the folder's
    // file URI then becomes the settings URL.
    files.forEach { (appId, json) -> File(dir, "$appId.json").writeText(json) }
    val saved = System.getProperty(AdfurikunMovieNativeAdBase.SETTINGS_URL_PROPERTY)
    System.setProperty(AdfurikunMovieNativeAdBase.SETTINGS_URL_PROPERTY, dir.toURI().toString())
    try {
        return block()
    } finally {
        // The earlier value is put back even when the block throws.
        System.setProperty(AdfurikunMovieNativeAdBase.SETTINGS_URL_PROPERTY, saved)
    }
}

/** Writes down every callback that the SDK's listeners hear, in order. */
internal class Events : ArrayList<String>(), AdfurikunMovieNativeAdLoadListener, AdfurikunMovieNativeAdVideoListener,
    LightAdWorkerListener, AdNetworkWorkerListener {
    override fun onNativeAdLoadFinish(adInfo: AdfurikunMovieNativeAdInfo?, appId: String?) {
        // A null adInfo prints as "null null", since Kotlin string templates print null.
        add("loadFinish $appId ${adInfo?.adNetworkKey} ${adInfo?.javaClass?.simpleName}")
    }
    override fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?) { add("loadError $appId ${error?.errorType}") }
    override fun onNativeAdViewPlayStart(appId: String?) { add("start $appId") }
    override fun onNativeAdViewPlayFinish(appId: String?, isVideoAd: Boolean) { add("finish $appId $isVideoAd") }
    /**
     * Native listener entries carry the app id, as in "click demo_app", while light worker entries
     * are bare, so a test can tell which one fired.
     */
    override fun onNativeAdViewClicked(appId: String?) { add("click $appId") }

    override fun onLoadSuccess(worker: LightAdWorker, adInfo: AdfurikunMovieNativeAdInfo) {
        add("loadSuccess ${adInfo.adNetworkKey} ${adInfo.slotId} ${adInfo.javaClass.simpleName}")
    }
    override fun onLoadFail(worker: LightAdWorker, error: AdfurikunMovieError, errorCode: Int, errorMessage: String) {
        add("loadFail ${error.errorType} $errorCode")
    }
    override fun onStart(worker: LightAdWorker) { add("start") }
    override fun onFinish(worker: LightAdWorker) { add("finish") }
    override fun onClick(worker: LightAdWorker) { add("click") }

    override fun onLoadSuccess(worker: AdNetworkWorker) { add("loadSuccess") }
    override fun onLoadFail(worker: AdNetworkWorker, errorCode: Int, errorMessage: String?) { add("loadFail $errorCode $errorMessage") }
    override fun onAdShow(worker: AdNetworkWorker) { add("show") }
    override fun onVideoComplete(worker: AdNetworkWorker) { add("complete") }
    override fun onPlayError(worker: AdNetworkWorker, errorCode: Int, errorMessage: String?) { add("playError $errorCode") }
    override fun onAdClose(worker: AdNetworkWorker) { add("close") }
    override fun onFinishPlaying(worker: AdNetworkWorker) { add("finishPlaying") }
    override fun onFailedPlaying(worker: AdNetworkWorker) { add("failedPlaying") }
}
