/*
 * Wraps one video native ad for an activity: the constructor builds a size holder shared by a
 * loader object and a player view, load() asks the loader for an ad, and an internal load listener
 * stores the result so play() can hand it to the player. overlayOnActivity, move, setGravity and
 * fitWidth place the player inside a tagged FrameLayout that sits in one full-screen
 * RelativeLayout shared by every instance on the same activity. Most view work is posted to the UI
 * thread of the held activity. The load listener must be set before load(), and the video listener
 * before the load finishes, since it is passed to the worker at that moment. overlayOnActivity
 * must run before move, setGravity or fitWidth can find the frame.
 */
package jp.tjkapp.adfurikunsdk.moviereward

import android.app.Activity
import android.graphics.Point
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import kotlin.math.roundToInt

/**
 *
 * Android OS Native機能を使用して、端末内の画面領域に動画広告を描画する機能を提供します。
 *
 *
 */
class AdfurikunMovieNativeAd
/**
 * コンストラクタ
 *
 * アプリIDと、ViewのWidth/Heightを引数に指定します。
 *
 * @param activity アクティビティ
 * @param appId アプリID
 * @param width サイズ
 * @param height サイズ
 * @param tag タグ
 */
@JvmOverloads
constructor(
    activity: Activity?,
    private val appId: String?,
    width: Int = 320,
    height: Int = 180,
    tag: String = "0"
) : AdfurikunLifeCycleObserver() {

    companion object {

        /**
         * Used as the inherited mInfo value in init.
         */
        private val TAG = AdfurikunMovieNativeAd::class.java.simpleName

        /**
         * Returns the single full-screen RelativeLayout that hosts ad frames on this activity,
         * found by tag in the decor view or created and added with addContentView on first use; it
         * is synchronized on the companion so the lookup and the add run as one step.
         */
        @Synchronized
        private fun rootLayout(activity: Activity?): RelativeLayout {
            val rootTag = "AdfurikunMoiveNativeAdViewRoot"
            // 既に動画を表示した後であればすでに取得済みのはず
            var root = activity?.window?.decorView?.findViewWithTag<RelativeLayout>(rootTag)
            // Reused on later calls, so frames of different instances end up as siblings in one
            // root.
            if (root != null) {
                return root
            }

            root = RelativeLayout(activity).apply {
                setTag(rootTag)
            }

            // With a null activity the new layout is returned without being attached anywhere.
            activity?.addContentView(root, FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT)
            )

            return root
        }
    }

    val tag: String = tag
    // Loader object that receives load(), pause/resume, custom extras and the internal load
    // listener; null when the activity was null or after remove().
    private var base: AdfurikunMovieNativeAdBase? = null
    // Player view returned as nativeAdView and wrapped by frameLayout when overlaid.
    private var moviePlayerView: AdfurikunMovieNativeAdMoviePlayerView? = null
    // Holds the current width and height; shared with base and the player, updated by changeAdSize
    // and read by overlayOnActivity to size the frame.
    private var viewHolder: AdfurikunViewHolder? = null
    // Set by the internal load listener when an ad arrives and cleared by prepareMoviePlayer when
    // play() consumes it, so isPrepared is true only in between.
    @get:Synchronized
    var adInfo: AdfurikunMovieNativeAdInfo? = null
        private set
    private var loadListener: AdfurikunMovieNativeAdLoadListener? = null
    private var videoListener: AdfurikunMovieNativeAdVideoListener? = null
    private var localLoadListener: AdfurikunMovieNativeAdLoadListener? = null
    // Built from appId, so instances with the same appId share a tag and overlayOnActivity adds at
    // most one such frame to the root.
    private val viewTag: String
        get() = "AdfurikunMoiveNativeAdView_$appId"
    // Wrapper around the player inside the root layout; null until the first overlayOnActivity and
    // again after remove().
    private var frameLayout: FrameLayout? = null

    init {

        // With a null activity nothing below runs, so base, player and viewHolder stay null and
        // later calls that go through them do nothing.
        if (activity != null) {

            AdfurikunSdk.init(activity)

            mInfo = TAG
            mHolderActivity = activity

            // Starts from the constructor size, 320x180 by default.
            viewHolder = Util.createViewHolder(activity, width, height)

            base = AdfurikunMovieNativeAdBase(appId, viewHolder)
            moviePlayerView = AdfurikunMovieNativeAdMoviePlayerView(activity, appId, viewHolder)

            // Paired with the unregister call in remove().
            AdfurikunSdk.registerLifeCycleObserver(this)
        } else {
            LogUtil.debug_e("adfurikun", "AdfurikunMovieNativeAd: activity is null can not init!")
        }
    }

    @get:Synchronized
    val isPrepared: Boolean
        get() = adInfo != null

    // Returns the player itself, not the wrapping frame; null after remove().
    @get:Synchronized
    val nativeAdView: View?
        get() {
            return moviePlayerView
        }

    // Lazily builds the listener handed to base and returns the same object on every call until
    // remove() clears it.
    private fun getOrCreateLocalLoadListener(): AdfurikunMovieNativeAdLoadListener? {
        if (localLoadListener == null) {
            localLoadListener = object : AdfurikunMovieNativeAdLoadListener {

                override fun onNativeAdLoadFinish(adInfo: AdfurikunMovieNativeAdInfo?, appId: String?) {
                    // A null adInfo is only logged: the caller's listener gets neither a finish
                    // nor an error callback in that case.
                    if (adInfo != null) {
                        this@AdfurikunMovieNativeAd.adInfo = adInfo
                        // Passes the current video listener to the ad's worker before the caller
                        // hears of the load; a video listener set after this point is not given to
                        // this worker here.
                        prepareWorkerOnly(adInfo.parts?.nativeAdWorker)
                        loadListener?.onNativeAdLoadFinish(adInfo, appId)
                    } else {
                        Log.d("adfurikun", "onNativeAdLoadFinish adInfo is null")
                    }
                }

                override fun onNativeAdLoadError(error: AdfurikunMovieError?, appId: String?) {
                    loadListener?.onNativeAdLoadError(error, appId)
                }
            }
        }
        return localLoadListener
    }

    override fun onStart() {}

    override fun onStop() {}

    // Pause and resume are both posted to the UI thread and act on base and player together; after
    // remove() both are null and nothing happens.
    override fun onResume() {
        mHolderActivity?.runOnUiThread {
            base?.resume()
            moviePlayerView?.resume()
        }
    }

    override fun onPause() {
        mHolderActivity?.runOnUiThread {
            base?.pause()
            moviePlayerView?.pause()
        }
    }

    override fun onDestroy() {}

    /**
     * 動画プレイヤーの表示位置を自動で中央揃えにするかどうかを設定します。
     *
     * @param isAutoCenterAlign 中央揃えにする場合は、true。
     */
    fun setIsAutoCenterAlign(isAutoCenterAlign: Boolean) {
        moviePlayerView?.setAutoCenterAlign(isAutoCenterAlign)
    }

    /**
     * 広告情報の受信開始処理を実行します。
     *
     *
     * [.setAdfurikunNativeAdLoadListener]で広告情報の受信開始を知るリスナーオブジェクトを登録しておくこと。
     *
     */
    @Synchronized
    fun load() {
        // Only logs; loading still starts, but the result reaches the caller only through a
        // listener set with setAdfurikunNativeAdLoadListener.
        if (loadListener == null) {
            LogUtil.debug_severe("AdfurikunMovieNativeAdLoadListener is null. Please call to setAdfurikunNativeAdLoadListener.")
        }

        mHolderActivity?.runOnUiThread(Runnable {
            base?.load()
        })
    }

    /**
     * 広告再生処理を実行します。
     *
     *
     * [.setAdfurikunNativeAdVideoListener]でコールバックを登録しておくこと。
     *
     */
    @Synchronized
    fun play() {
        return play(null)
    }

    /**
     * 広告再生処理を実行します。
     *
     *
     * [.setAdfurikunNativeAdVideoListener]でコールバックを登録しておくこと。
     *
     * @param params 再生時に動画プレイヤーへ渡すパラメータ
     */
    @Synchronized
    fun play(params: Map<String, String>?) {
        if (videoListener == null) {
            LogUtil.debug_severe("AdfurikunMovieNativeAdVideoListener is null. Please call to setAdfurikunNativeAdVideoListener.")
        }

        mHolderActivity?.runOnUiThread(Runnable {
            moviePlayerView?.apply {
                // Consumes adInfo, if any, before playing; with adInfo null the player is not
                // re-prepared and play(params) is still called.
                prepareMoviePlayer()
                play(params)
            }
        })
    }

    /**
     * 動画広告のView（以下動画プレイヤー）サイズを変更します。
     *
     * @param width 動画プレイヤーを表示する際の横幅（px）。
     * @param height 動画プレイヤーを表示する際の縦幅（px）。
     */
    @Synchronized
    fun changeAdSize(width: Int, height: Int) {
        // Updates three places so they agree: the holder, read by the next overlayOnActivity; the
        // frame's layout params, if it has been overlaid; and the player itself.
        mHolderActivity?.runOnUiThread(Runnable {
            viewHolder?.apply {
                this.width = width
                this.height = height
            }
            frameLayout?.apply {
                (layoutParams as? RelativeLayout.LayoutParams)?.let { params ->
                    params.width = width
                    params.height = height
                    layoutParams = params
                }
            }
            moviePlayerView?.changeAdSize(width, height)
        })
    }

    /**
     * 動画再生処理を一時停止します。
     *
     */
    @Synchronized
    fun pause() {
        // Same path as the lifecycle callback, so it pauses base as well as the player.
        onPause()
    }

    /**
     * 一時停止させている動画再生処理を再開します。
     *
     */
    @Synchronized
    fun resume() {
        onResume()
    }

    /**
     * 動画プレイヤーを削除して、生成したインスタンスを開放します。
     *
     */
    @Synchronized
    fun remove() {
        // Destroys the player, detaches its frame from the root, removes base and unregisters the
        // observer before clearing the fields; the shared root layout is left in place, and
        // afterwards load, play and the layout methods have no objects to act on.
        mHolderActivity?.runOnUiThread(Runnable {

            moviePlayerView?.destroy()
            moviePlayerView = null

            // 表示している場合は、表示レイヤーから削除
            frameLayout?.apply {
               (parent as? ViewGroup)?.removeView(this)
            }
            frameLayout = null

            base?.remove()
            AdfurikunSdk.unregisterLifeCycleObserver(this)

            loadListener = null
            localLoadListener = null
            videoListener = null
            adInfo = null
            viewHolder = null
            base = null
        })
    }

    /**
     * 動画プレイヤーを解放します。
     *
     */
    @Synchronized
    fun releaseNativeAdView() {
        // Destroys the player but keeps the reference, so nativeAdView still returns it; runs on
        // the calling thread, not posted.
        moviePlayerView?.destroy()
    }

    fun setAdfurikunNativeAdLoadListener(listener: AdfurikunMovieNativeAdLoadListener?) {
        loadListener = listener
        // The only place in this class that gives base the internal listener; without calling
        // this, adInfo is never set here and isPrepared stays false.
        base?.setAdfurikunNativeAdLoadListener(getOrCreateLocalLoadListener())
    }

    /**
     * 動画再生のコールバックを受け取るリスナーを設定します。
     *
     * @param listener リスナー
     */
    fun setAdfurikunNativeAdVideoListener(listener: AdfurikunMovieNativeAdVideoListener?) {
        videoListener = listener
    }

    /**
     * カスタムイベント用の追加パラメータを設定します。
     *
     * @param bundle 追加パラメータ
     */
    @Synchronized
    fun addCustomEventExtras(bundle: Bundle?) {
        base?.addCustomEventExtras(bundle)
    }

    /**
     * 設定済みの動画リスナーをAdWorkerに設定します。
     *
     * @param worker AdWorkerのインスタンス
     */
    internal fun prepareWorkerOnly(worker: NativeAdWorker?) {
        // Does nothing when no video listener is set yet.
        videoListener?.let {
            worker?.setAdfurikunNativeAdVideoListener(it)
        }
    }

    // Called on the UI thread from play(); clears adInfo even when it was already null, so each
    // loaded ad is prepared once.
    private fun prepareMoviePlayer() {
        adInfo?.let { info ->
            moviePlayerView?.apply {
                prepare(info)
                setAdfurikunNativeAdVideoListener(videoListener)
            }
        }

        adInfo = null
    }

    /**
     * アクティビティのwindowに動画プレイヤーを表示領域指定無し（指定がない場合0,0を指定）で配置します。
     */
    @Synchronized
    fun overlayOnActivity() {
        return overlayOnActivity(0, 0)
    }

    /**
     * アクティビティのwindowに動画プレイヤーを表示領域指定アリで配置します。
     *
     * インスタンス生成時に設定したViewサイズに従います。
     * サイズを変更するには、{@link #changeAdSize}でサイズ変更後に本メソッドを実行してください。
     *
     * @param marginLeft Window上の左マージン
     * @param marginTop Window上の上マージン
     */
    @Synchronized
    fun overlayOnActivity(marginLeft: Int, marginTop: Int) {
        mHolderActivity?.runOnUiThread(Runnable {
            moviePlayerView?.let { playerView ->

                val relativeLayoutParams = RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT
                ).apply {
                    leftMargin = marginLeft
                    topMargin = marginTop

                    // The holder's size replaces WRAP_CONTENT, so the frame takes the size from
                    // construction or the last changeAdSize, e.g. 320x180 by default.
                    viewHolder?.let { holder ->
                        width = holder.width
                        height = holder.height
                    }
                }

                // A second call reuses the existing frame and only replaces its params, so margins
                // and size can be reapplied without re-adding the player.
                frameLayout?.apply {
                    layoutParams = relativeLayoutParams
                } ?: FrameLayout(mHolderActivity).apply {
                    addView(playerView)
                    tag = viewTag
                    layoutParams = relativeLayoutParams
                }.apply {
                    frameLayout = this
                }

                // 未追加の場合のみルートレイアウトに追加
                val root = rootLayout(mHolderActivity)
                // The tag check keeps a repeated call from adding the same frame twice.
                if (root.findViewWithTag<View>(viewTag) == null) {
                    root.addView(frameLayout)
                }
            }
        })
    }

    /**
     * アクティビティのwindowに配置している動画プレイヤーのマージンを最新の値に更新します。
     *
     * 本メソッドは動画プレイヤーを設置済みのwindowが存在するアクティビティに対して実行できます。
     *
     * @param marginLeft Window上の左マージン
     * @param marginTop Window上の上マージン
     */
    @Synchronized
    fun move(marginLeft: Int, marginTop: Int) {
        mHolderActivity?.runOnUiThread(Runnable {
            // Finds the frame by tag rather than through frameLayout, so nothing happens before
            // overlayOnActivity; the params are RelativeLayout params because overlayOnActivity
            // set them.
            rootLayout(mHolderActivity).findViewWithTag<FrameLayout>(viewTag)?.apply {
                (layoutParams as RelativeLayout.LayoutParams).apply {
                    leftMargin = marginLeft
                    topMargin = marginTop
                }.also {
                    this.layoutParams = it
                }
            }
        })
    }

    /**
     * アクティビティのwindowに配置している動画プレイヤーの配置を親要素のサイズからgravityに従って求めます。
     *
     * 本メソッドは動画プレイヤーを設置済みのwindowが存在するアクティビティに対して実行できます。
     * 親要素のサイズには現在のdecorViewのサイズが用いられます。
     *
     * @param horizontalGravity 横方向のgravity（1: 中央寄せ、2: 右寄せ、それ以外: 左寄せ）。
     * @param verticalGravity 縦方向のgravity（1: 中央寄せ、2: 下寄せ、それ以外: 上寄せ）。
     */
    @Synchronized
    fun setGravity(horizontalGravity: Int, verticalGravity: Int) {
        // The decor view size is read when this is called, and is 0x0 if the window is not laid
        // out yet or the activity is null.
        val point = decorViewSize(mHolderActivity)
        setGravity(horizontalGravity, verticalGravity, point.x.toFloat(), point.y.toFloat())
    }

    /**
     * アクティビティのwindowに配置している動画プレイヤーの配置を親要素のサイズからgravityに従って求めます。
     *
     * 本メソッドは動画プレイヤーを設置済みのwindowが存在するアクティビティに対して実行できます。
     *
     * @param horizontalGravity 横方向のgravity（1: 中央寄せ、2: 右寄せ、それ以外: 左寄せ）。
     * @param verticalGravity 縦方向のgravity（1: 中央寄せ、2: 下寄せ、それ以外: 上寄せ）。
     * @param parentWidth サイズ変更の基準となる親ウィンドウのwidth
     * @param parentHeight サイズ変更の基準となる親ウィンドウのheight
     */
    @Synchronized
    fun setGravity(horizontalGravity: Int, verticalGravity: Int, parentWidth: Float, parentHeight: Float) {
        mHolderActivity?.runOnUiThread(Runnable {
            val window = rootLayout(mHolderActivity)
            window.findViewWithTag<FrameLayout>(viewTag)?.apply {
                val params = layoutParams as RelativeLayout.LayoutParams

                // A parent not laid out yet (size 0) keeps the view's own size.
                val parentRatioWidth = if (parentWidth > 0f) (parentWidth * (params.width.toDouble() / parentWidth)).roundToInt() else params.width
                val parentRatioHeight = if (parentHeight > 0f) (parentHeight * (params.height.toDouble() / parentHeight)).roundToInt() else params.height

                // Example: parent 1080x1920, frame 320x180, horizontal gravity 1 and vertical
                // gravity 2 give x = 380 and y = 1740.
                val x = (alignOffset(horizontalGravity, parentWidth, parentRatioWidth.toFloat())).toInt()
                val y = (alignOffset(verticalGravity, parentHeight, parentRatioHeight.toFloat())).toInt()

                // Already on the UI thread here, so runOnUiThread inside these calls runs them at
                // once instead of queuing them.
                changeAdSize(parentRatioWidth, parentRatioHeight)
                move(x, y)
            }
        })
    }

    /**
     * アクティビティのwindowに配置している動画プレイヤーのサイズを親要素の横幅サイズにアスペクト比を維持したまま合わせ、縦位置をgravityに従って求めます。
     *
     * 本メソッドは動画プレイヤーを設置済みのwindowが存在するアクティビティに対して実行できます。
     * サイズ調整は動画プレイヤーの設定済みのViewサイズから現在のdecorViewのサイズに比率を合わせる形で行われます。
     *
     * 例）設定済みViewサイズが320x180かつ、decorViewが256x256の場合、320を基準に256にフィットさせるために比率は0.8が用いられ、256x144のサイズに変更されます。
     *
     * @param verticalGravity 縦方向のgravity（1: 中央寄せ、2: 下寄せ、それ以外: 上寄せ）。
     */
    @Synchronized
    fun fitWidth(verticalGravity: Int) {
        val parentHeight = decorViewSize(mHolderActivity).y.toFloat()

        fitWidth(verticalGravity, parentHeight)
    }

    /**
     * アクティビティのwindowに配置している動画プレイヤーのサイズを親要素の横幅サイズにアスペクト比を維持したまま合わせ、縦位置をgravityに従って求めます。
     *
     * 本メソッドは動画プレイヤーを設置済みのwindowが存在するアクティビティに対して実行できます。
     * サイズ調整は動画プレイヤーの設定済みのViewサイズから現在のdecorViewのサイズに比率を合わせる形で行われます。
     *
     * 例）設定済みViewサイズが320x180かつ、decorViewが256x256の場合、320を基準に256にフィットさせるために比率は0.8が用いられ、256x144のサイズに変更されます。
     *
     * @param verticalGravity 縦方向のgravity（1: 中央寄せ、2: 下寄せ、それ以外: 上寄せ）。
     * @param parentHeight サイズ変更の基準となる親ウィンドウのheight
     */
    @Synchronized
    fun fitWidth(verticalGravity: Int, parentHeight: Float) {
        mHolderActivity?.runOnUiThread(Runnable {
            rootLayout(mHolderActivity).findViewWithTag<FrameLayout>(viewTag)?.apply {
                (layoutParams as RelativeLayout.LayoutParams).apply {

                    // Example: 320x180 with a decor width of 1080 gives a ratio of 0.5625 and a
                    // height of 607 after truncating 607.5; with vertical gravity 2 and
                    // parentHeight 1920, y is 1313.
                    val videoRatioHeight = height.toDouble() / width.toDouble()
                    // A decor width of 0 falls back to the current width, so the size is
                    // unchanged; parentHeight only affects y, while the width always comes from
                    // the decor view.
                    val ratioWidth = decorViewSize(mHolderActivity).x.takeIf { it > 0 }?.toDouble() ?: width.toDouble()
                    val ratioHeight = (ratioWidth * videoRatioHeight).toInt()
                    val y = (alignOffset(verticalGravity, parentHeight, ratioHeight.toFloat())).toInt()
                    changeAdSize(ratioWidth.toInt(), ratioHeight)
                    // x is always 0, since the frame is sized to the decor width.
                    move(0, y)
                }
            }
        })
    }

    // Returns 0,0 for a null activity or a window not yet laid out; setGravity and fitWidth fall
    // back to the frame's own size when a dimension is 0.
    private fun decorViewSize(activity: Activity?): Point {
        val window = activity?.window?.decorView

        return Point(
            (window?.width ?: 0),
            (window?.height ?: 0)
        )
    }

    // 1: 中央寄せ、2: 右寄せ（下寄せ）、それ以外: 左寄せ（上寄せ）
    private fun alignOffset(gravity: Int, container: Float, child: Float): Float {

        // Example: container 1080 and child 320 give 380 for 1, 760 for 2 and 0 otherwise; a child
        // larger than the container gives a negative offset.
        return when(gravity) {
            1 -> {
                (container - child) / 2
            }
            2 -> {
                container - child
            }
            else -> {
                0f
            }
        }
    }
}
