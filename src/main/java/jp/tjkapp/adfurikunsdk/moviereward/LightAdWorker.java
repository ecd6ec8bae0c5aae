/*
 * Worker variant that reports through a LightAdWorkerListener instead of a native ad base.
 * createWorker builds LightAdWorker_ plus the key through AdWorker.newWorker and attaches the
 * listener. Subclasses supply the ad view, and the notify methods forward load, start, finish and
 * click events, each skipped once destroy has cleared the listener.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;
import android.view.View;

/**
 * ライト版（AdWorkerを持たない）ネイティブ広告・レクタングル広告のAdWorker
 *
 * 読み込み・再生はLightAdWorkerListenerへ通知する。
 */
public abstract class LightAdWorker extends AdWorker {
    private LightAdWorkerListener mListener;

    /**
     * 広告ネットワークのキーからLightAdWorker_(key)を生成する
     *
     * @return 生成したAdWorker（クラスが無い・SDKが無い場合はnull）
     */
    public static LightAdWorker createWorker(String adNetworkKey, boolean isNativeAd, Bundle options,
                                             boolean isTestMode, LightAdWorkerListener listener) {
        // For example, the key "abc" looks up LightAdWorker_abc; a null result is returned as null
        // with no listener attached.
        LightAdWorker worker = newWorker(LightAdWorker.class, "LightAdWorker_" + adNetworkKey, options, isNativeAd, isTestMode);
        if (worker != null) {
            worker.mListener = listener;
        }
        return worker;
    }

    public abstract View getAdView();

    public String getLogTag() {
        return getClass().getSimpleName();
    }

    public void changeAdSize(int width, int height) {
        // Resizes through AdWorker.resizeView, which does nothing if the view or its layout params
        // are null.
        resizeView(getAdView(), width, height);
    }

    @Override
    public void destroy() {
        super.destroy();
        mListener = null;
    }

    public void createViewableChecker() {
        // When getAdView() becomes visible, notifyStart runs once, unless replay suppression is
        // on.
        createViewableChecker(getAdView(), this::notifyStart);
    }

    public void notifyLoadSuccess(AdfurikunMovieNativeAdInfo adInfo) {
        if (mListener != null) {
            mListener.onLoadSuccess(this, adInfo);
        }
    }

    public void notifyLoadFail(AdfurikunMovieError error) {
        // The shorter overloads default the code to 0 and the message to an empty string.
        notifyLoadFail(error, 0, "");
    }

    public void notifyLoadFail(AdfurikunMovieError error, int errorCode) {
        notifyLoadFail(error, errorCode, "");
    }

    public void notifyLoadFail(AdfurikunMovieError error, int errorCode, String errorMessage) {
        if (mListener != null) {
            mListener.onLoadFail(this, error, errorCode, errorMessage);
        }
    }

    public void notifyStart() {
        if (mListener != null) {
            mListener.onStart(this);
        }
    }

    public void setPlayCompleted(boolean isPlayCompleted) {
        // Only true reaches onFinish; false reports nothing.
        if (isPlayCompleted && mListener != null) {
            mListener.onFinish(this);
        }
    }

    public void notifyClick() {
        if (mListener != null) {
            mListener.onClick(this);
        }
    }
}
