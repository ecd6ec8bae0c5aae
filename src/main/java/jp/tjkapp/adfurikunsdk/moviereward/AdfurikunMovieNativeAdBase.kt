/*
 * Loads a native video ad for one app id by racing several network workers. load fetches a JSON
 * settings file on a background thread and posts the parsed result to the main looper. There,
 * startWorkers creates a NativeAdWorker for each listed network and starts each one loading.
 * Workers report back through onWorkerLoadSuccess and onWorkerLoadFail, which also move to the
 * main looper. The isFinished flag lets only the first success, or the failure of every worker,
 * reach the listener, and later reports are ignored. remove destroys the workers and drops the
 * listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import org.json.JSONException
import org.json.JSONObject
import java.io.FileNotFoundException
import java.io.IOException
import java.net.URL

/**
 * ネイティブ動画広告の読み込み
 *
 * 広告サーバーからアプリIDの広告ネットワーク設定を取得し、設定順にNativeAdWorkerを生成して読み込む。
 * 最初に読み込めた広告情報をリスナーへ渡す。
 *
 * @param appId アプリID
 * @param viewHolder 広告Viewのサイズ
 */
class AdfurikunMovieNativeAdBase(val appId: String?, viewHolder: AdfurikunViewHolder?) {

    companion object {
        /** 広告設定の取得先を差し替えるシステムプロパティ（http(s)またはfile:のURL） */
        const val SETTINGS_URL_PROPERTY = "adfurikun.settings.url"
        private const val DEFAULT_SETTINGS_URL = "https://settings.adfurikun.example/native/"
    }

    private val handler = Handler(Looper.getMainLooper())
    private val workers = ArrayList<NativeAdWorker>()
    /**
     * Workers that have reported failure; compared with workers to detect when all of them have
     * failed.
     */
    private val failedWorkers = HashSet<NativeAdWorker>()
    /**
     * Set once a final result has been delivered; reset by each startWorkers so a new load can
     * report again.
     */
    private var isFinished = false
    private var loadListener: AdfurikunMovieNativeAdLoadListener? = null
    private var customEventExtras: Bundle? = null

    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunMovieNativeAdLoadListener?) {
        loadListener = listener
    }

    /**
     * Applied to workers that already exist and kept for those a later startWorkers creates.
     */
    fun addCustomEventExtras(bundle: Bundle?) {
        customEventExtras = bundle
        workers.forEach { it.customEventExtras = bundle }
    }

    /**
     * 広告ネットワーク設定を別スレッドで取得し、メインスレッドでAdWorkerを読み込む
     */
    fun load() {
        // Null, empty or whitespace-only ids fail at once with INVALID_APP_ID, which is delivered
        // asynchronously like the other errors.
        if (appId.isNullOrBlank()) {
            notifyLoadError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID)
            return
        }
        // The base URL comes from the system property or else the default; for example, the
        // property "file:/tmp/ads/" and appId "123" give "file:/tmp/ads/123.json".
        val url = System.getProperty(SETTINGS_URL_PROPERTY, DEFAULT_SETTINGS_URL) + appId + ".json"
        // Network and file reads run off the main thread; only the parsed JSON is handed to the
        // main looper.
        Thread {
            try {
                val settings = JSONObject(URL(url).openStream().use { it.readBytes().toString(Charsets.UTF_8) })
                handler.post { startWorkers(settings) }
            } catch (e: FileNotFoundException) {
                LogUtil.debug_e("adfurikun", "no ad settings for appId: $appId")
                notifyLoadError(AdfurikunMovieError.MovieErrorType.INVALID_APP_ID)
            } catch (e: IOException) {
                LogUtil.debug_e("adfurikun", e)
                notifyLoadError(AdfurikunMovieError.MovieErrorType.NO_NETWORK)
            } catch (e: JSONException) {
                LogUtil.debug_e("adfurikun", e)
                notifyLoadError(AdfurikunMovieError.MovieErrorType.OTHER_ERROR)
            }
        }.start()
    }

    private fun startWorkers(settings: JSONObject) {
        // Destroys the workers of any earlier load and clears the failure set before new workers
        // are built.
        destroyWorkers()
        isFinished = false
        // A missing test_mode key reads as false, and a missing ad_networks array gives zero
        // iterations.
        val isTestMode = settings.optBoolean("test_mode")
        val networks = settings.optJSONArray("ad_networks")
        for (i in 0 until (networks?.length() ?: 0)) {
            // Entries that are not JSON objects are skipped.
            val network = networks?.optJSONObject(i) ?: continue
            val options = Bundle()
            // Each option value is copied as a string, so {"zone": 5} becomes the string "5".
            network.optJSONObject("options")?.let { json ->
                json.keys().forEach { key -> options.putString(key, json.optString(key)) }
            }
            // isNativeAd is true, so the class looked up is NativeAdWorker_ plus the key; a null
            // result from an unavailable or disabled network is left out.
            NativeAdWorker.createWorker(network.optString("adnetwork_key"), true, options, isTestMode, this)?.let {
                it.customEventExtras = customEventExtras
                workers.add(it)
            }
        }
        // If no usable worker was created, the load ends with NO_AD.
        if (workers.isEmpty()) {
            notifyLoadError(AdfurikunMovieError.MovieErrorType.NO_AD)
            return
        }
        // Iterates over a snapshot so that changes to workers made while a worker initialises or
        // preloads cannot disturb the loop.
        workers.toList().forEach {
            it.initWorker()
            it.preload()
        }
    }

    fun onWorkerLoadSuccess(worker: NativeAdWorker, adInfo: AdfurikunMovieNativeAdInfo?) {
        // Handled on the main looper so isFinished is read and written on one thread; the first
        // success wins and later ones are dropped.
        handler.post {
            if (!isFinished) {
                isFinished = true
                loadListener?.onNativeAdLoadFinish(adInfo, appId)
            }
        }
    }

    fun onWorkerLoadFail(worker: NativeAdWorker, error: AdfurikunMovieError?) {
        LogUtil.debug("adfurikun", "${worker.logWorkerName}: load failed $error")
        handler.post {
            // 読み込み中の全AdWorkerが失敗したら、最後のエラーを通知する
            failedWorkers.add(worker)
            // Every worker must have failed. With three workers, the first two failures report
            // nothing and the third delivers its own error, or NO_AD when it passed null. A
            // success that was already delivered suppresses this.
            if (!isFinished && failedWorkers.containsAll(workers)) {
                isFinished = true
                loadListener?.onNativeAdLoadError(error ?: AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.NO_AD), appId)
            }
        }
    }

    fun pause() {
        workers.forEach { it.pause() }
    }

    fun resume() {
        workers.forEach { it.resume() }
    }

    fun remove() {
        destroyWorkers()
        // With the listener dropped, callbacks still queued on the handler deliver nothing.
        loadListener = null
    }

    private fun destroyWorkers() {
        workers.forEach { it.destroy() }
        workers.clear()
        failedWorkers.clear()
    }

    private fun notifyLoadError(type: AdfurikunMovieError.MovieErrorType) {
        // Posted so the listener is called on the main looper even when the error arises on the
        // loading thread.
        handler.post { loadListener?.onNativeAdLoadError(AdfurikunMovieError(type), appId) }
    }
}
