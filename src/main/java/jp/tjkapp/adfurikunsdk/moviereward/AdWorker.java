/*
 * Shared base for NativeAdWorker and LightAdWorker. newWorker instantiates a subclass by class
 * name, rejects it when isEnable() is false, and fills in the options, the native flag and the
 * effective test mode. It also runs a visibility poller on the main looper. createViewableChecker
 * remembers a view and a callback, and the check repeats every 200 ms until the view is shown with
 * some area on screen. It then fires the callback once, unless replay suppression is on.
 * stopViewableChecker and destroy cancel any pending check.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * NativeAdWorkerとLightAdWorkerの共通部分
 *
 * 広告ネットワークのキーからクラス名で生成され、設定・種別・テストモードを受け取る。
 */
public abstract class AdWorker {
    private static final long VIEWABLE_CHECK_INTERVAL = 200L;

    protected boolean mIsTestMode;
    private Bundle mOptions;
    private boolean mIsNativeAd;
    private boolean mIsAdLoaded;
    private boolean mIsReplayed;
    private String mPackageName;
    private Bundle mCustomEventExtras;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private View mViewableTarget;
    private Runnable mOnViewable;
    /**
     * Posted on the main-looper handler, so View methods run on the UI thread. A null target
     * counts as visible at once; otherwise both isShown() and a non-empty global visible rect are
     * needed, and on failure the check reposts itself 200 ms later.
     */
    private final Runnable mViewableCheck = new Runnable() {
        @Override
        public void run() {
            View view = mViewableTarget;
            if (view == null || (view.isShown() && view.getGlobalVisibleRect(new Rect()))) {
                Runnable onViewable = mOnViewable;
                // Cleared before running so the callback fires at most once; a later
                // startViewableChecker then sees null and posts nothing.
                mOnViewable = null;
                // After a replay the callback is used up but not run, so no second start is
                // reported.
                if (!isPlaybackNotifyDisabled()) {
                    onViewable.run();
                }
            } else {
                mHandler.postDelayed(this, VIEWABLE_CHECK_INTERVAL);
            }
        }
    };

    /**
     * クラス名から広告ネットワークのAdWorkerを生成する（クラスが無い・SDKが無い場合はnull）
     */
    static <T extends AdWorker> T newWorker(Class<T> type, String className, Bundle options, boolean isNativeAd, boolean isTestMode) {
        T worker = Util.newInstance(type, className);
        AdWorker adWorker = worker;
        // A null instance or a disabled network yields null, so callers must test the result
        // before use.
        if (adWorker == null || !adWorker.isEnable()) {
            return null;
        }
        adWorker.mOptions = options;
        adWorker.mIsNativeAd = isNativeAd;
        // Effective test mode needs both network support and the caller's request; if either is
        // false, the result is false.
        adWorker.mIsTestMode = adWorker.isProvideTestMode() && isTestMode;
        return worker;
    }

    public abstract String getAdNetworkKey();

    public abstract String getAdNetworkName();

    public abstract boolean isEnable();

    public abstract boolean isProvideTestMode();

    public abstract void initWorker();

    public abstract void preload();

    public abstract boolean isPrepared();

    public void play() {
        LogUtil.debug("adfurikun", getClass().getSimpleName() + ": play");
    }

    public void resume() {
    }

    public void pause() {
    }

    /**
     * Cancels any pending check and drops the view and callback references; NativeAdWorker and
     * LightAdWorker call this first and then clear their own listeners.
     */
    public void destroy() {
        stopViewableChecker();
        mOnViewable = null;
        mViewableTarget = null;
    }

    protected boolean isEnable(String adNetworkKey, String className) {
        return Util.isClassAvailable(adNetworkKey, className);
    }

    public Activity getActivity() {
        return AdfurikunSdk.getCurrentActivity();
    }

    public Bundle getOptions() {
        return mOptions;
    }

    public boolean isNativeAd() {
        return mIsNativeAd;
    }

    public boolean isAdLoaded() {
        return mIsAdLoaded;
    }

    public void setAdLoaded(boolean isAdLoaded) {
        mIsAdLoaded = isAdLoaded;
    }

    public Bundle getCustomEventExtras() {
        return mCustomEventExtras;
    }

    public void setCustomEventExtras(Bundle customEventExtras) {
        mCustomEventExtras = customEventExtras;
    }

    public String getPackageName() {
        return mPackageName;
    }

    public void setPackageName(String packageName) {
        mPackageName = packageName;
    }

    /**
     * リプレイ後は再生開始・完了を通知しない
     */
    public boolean isPlaybackNotifyDisabled() {
        return mIsReplayed;
    }

    public void setReplayed(boolean isReplayed) {
        mIsReplayed = isReplayed;
    }

    /**
     * 広告Viewが画面に表示されたらonViewableを実行する（静止画・バナーの再生開始）
     */
    void createViewableChecker(View view, Runnable onViewable) {
        // Stops any check still pending for an earlier view before the target and callback are
        // replaced.
        stopViewableChecker();
        mViewableTarget = view;
        mOnViewable = onViewable;
        startViewableChecker();
    }

    public void startViewableChecker() {
        // Does nothing when no callback is armed, that is before createViewableChecker or after
        // the callback has fired.
        if (mOnViewable != null) {
            // Removing first keeps at most one check queued, so repeated calls, such as one on
            // each resume, don't multiply the polling.
            mHandler.removeCallbacks(mViewableCheck);
            mHandler.post(mViewableCheck);
        }
    }

    public void stopViewableChecker() {
        mHandler.removeCallbacks(mViewableCheck);
    }

    /**
     * 広告Viewのサイズを変更する
     */
    void resizeView(View view, int width, int height) {
        // Without layout params nothing changes; otherwise the existing params are edited and set
        // again so the view is laid out with the new size.
        if (view != null && view.getLayoutParams() != null) {
            view.getLayoutParams().width = width;
            view.getLayoutParams().height = height;
            view.setLayoutParams(view.getLayoutParams());
        }
    }
}
