/*
 * Frame layout that hosts the ad view of a loaded worker. prepare takes the worker from an ad info
 * and moves its view here, sized by the view holder. The other methods forward play, resize,
 * listener and pause/resume calls to that worker, and each does nothing before prepare or after
 * destroy.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.view.Gravity
import android.view.ViewGroup
import android.widget.FrameLayout

/**
 * ネイティブ動画広告の動画プレイヤー
 *
 * 読み込み済みの広告情報のAdWorkerが持つ広告Viewを、ViewHolderのサイズで表示する。
 */
class AdfurikunMovieNativeAdMoviePlayerView(
    activity: Activity,
    appId: String?,
    private val viewHolder: AdfurikunViewHolder?
) : FrameLayout(activity) {

    private var worker: NativeAdWorker? = null
    private var isAutoCenterAlign = false

    fun prepare(info: AdfurikunMovieNativeAdInfo) {
        removeAllViews()
        worker = info.worker
        worker?.nativeAdView?.let { adView ->
            (adView.parent as? ViewGroup)?.removeView(adView)
            // Without a view holder, both dimensions are MATCH_PARENT.
            addView(adView, LayoutParams(
                viewHolder?.width ?: LayoutParams.MATCH_PARENT,
                viewHolder?.height ?: LayoutParams.MATCH_PARENT,
                if (isAutoCenterAlign) Gravity.CENTER else Gravity.NO_GRAVITY))
        }
    }

    fun play(params: Map<String, String>?) {
        worker?.play()
    }

    fun changeAdSize(width: Int, height: Int) {
        worker?.changeAdSize(width, height)
    }

    fun setAutoCenterAlign(isAutoCenterAlign: Boolean) {
        this.isAutoCenterAlign = isAutoCenterAlign
        // Children already added get the new gravity too, and requestLayout applies it.
        for (i in 0 until childCount) {
            getChildAt(i).apply {
                (layoutParams as LayoutParams).gravity = if (isAutoCenterAlign) Gravity.CENTER else Gravity.NO_GRAVITY
                requestLayout()
            }
        }
    }

    fun setAdfurikunNativeAdVideoListener(listener: AdfurikunMovieNativeAdVideoListener?) {
        worker?.setAdfurikunNativeAdVideoListener(listener)
    }

    fun pause() {
        worker?.pause()
    }

    fun resume() {
        worker?.resume()
    }

    fun destroy() {
        // Detaches the view and forgets the worker without calling the worker's destroy().
        removeAllViews()
        worker = null
    }
}
