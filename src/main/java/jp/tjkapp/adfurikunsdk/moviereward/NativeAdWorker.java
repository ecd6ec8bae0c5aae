/*
 * Worker for native video and rectangle ads that reports loading to its AdfurikunMovieNativeAdBase
 * and playback to an AdfurikunMovieNativeAdVideoListener. createWorker picks the class name by ad
 * kind and attaches the base. setAdInfo and the failure methods forward load results to the base,
 * where the first success, or the failure of all workers, decides the outcome. Visibility polling
 * of the native view drives the start notification; it is stopped on pause and restarted on
 * resume.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.view.View;

/**
 * ネイティブ動画広告・レクタングル広告のAdWorker
 *
 * 読み込み結果はAdfurikunMovieNativeAdBaseへ、再生はAdfurikunMovieNativeAdVideoListenerへ通知する。
 */
public abstract class NativeAdWorker extends AdWorker {
    private AdfurikunMovieNativeAdBase mListener;
    private AdfurikunMovieNativeAdVideoListener mVideoListener;

    /**
     * 広告ネットワークのキーからNativeAdWorker_(key)またはRectangleWorker_(key)を生成する
     *
     * @return 生成したAdWorker（クラスが無い・SDKが無い場合はnull）
     */
    static NativeAdWorker createWorker(String adNetworkKey, boolean isNativeAd, Bundle options,
                                       boolean isTestMode, AdfurikunMovieNativeAdBase listener) {
        // For example, the key "xyz" gives NativeAdWorker_xyz for native ads and
        // RectangleWorker_xyz otherwise.
        String className = (isNativeAd ? "NativeAdWorker_" : "RectangleWorker_") + adNetworkKey;
        NativeAdWorker worker = newWorker(NativeAdWorker.class, className, options, isNativeAd, isTestMode);
        if (worker != null) {
            worker.mListener = listener;
        }
        return worker;
    }

    public abstract View getNativeAdView();

    public String getLogWorkerName() {
        return getClass().getSimpleName();
    }

    public void changeAdSize(int width, int height) {
        resizeView(getNativeAdView(), width, height);
    }

    @Override
    public void resume() {
        super.resume();
        // Restarts polling after a pause; nothing is posted if the start callback has already
        // fired or was never armed.
        startViewableChecker();
    }

    @Override
    public void pause() {
        // Stops polling first so no visibility check runs while paused.
        stopViewableChecker();
        super.pause();
    }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
        mVideoListener = null;
    }

    public void setAdfurikunNativeAdVideoListener(AdfurikunMovieNativeAdVideoListener listener) {
        mVideoListener = listener;
    }

    /**
     * 読み込み済みの広告情報を設定してAdfurikunMovieNativeAdBaseへ通知する
     */
    public void setAdInfo(AdfurikunMovieNativeAdInfo adInfo) {
        if (mListener != null) {
            // The base ignores this if a final result has already been delivered.
            mListener.onWorkerLoadSuccess(this, adInfo);
        }
    }

    public void notifyLoadFailure(AdfurikunMovieError error, String adNetworkKey) {
        LogUtil.debug("adfurikun", getLogWorkerName() + ": load failure " + adNetworkKey + " " + error);
        if (mListener != null) {
            mListener.onWorkerLoadFail(this, error);
        }
    }

    public void sendLoadFail(String adNetworkKey, String errorMessage) {
        LogUtil.debug("adfurikun", getLogWorkerName() + ": load fail " + adNetworkKey + " " + errorMessage);
        // Any failure reported this way becomes PLAYER_ITEM_LOAD_FAILURE; the message only reaches
        // the log.
        notifyLoadFailure(new AdfurikunMovieError(AdfurikunMovieError.MovieErrorType.PLAYER_ITEM_LOAD_FAILURE), adNetworkKey);
    }

    public void createViewableChecker() {
        createViewableChecker(getNativeAdView(), this::notifyMovieStart);
    }

    public void notifyMovieStart() {
        if (mVideoListener != null) {
            mVideoListener.onNativeAdViewPlayStart(getAppId());
        }
    }

    public void notifyMovieFinish(boolean isVideoAd) {
        if (mVideoListener != null) {
            mVideoListener.onNativeAdViewPlayFinish(getAppId(), isVideoAd);
        }
    }

    public void notifyClick() {
        if (mVideoListener != null) {
            mVideoListener.onNativeAdViewClicked(getAppId());
        }
    }

    private String getAppId() {
        // The app id comes from the owning base and is null once destroy has cleared that
        // reference.
        return mListener != null ? mListener.getAppId() : null;
    }
}
