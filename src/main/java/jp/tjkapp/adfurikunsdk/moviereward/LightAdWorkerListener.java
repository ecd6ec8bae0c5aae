/*
 * Load, start, finish and click callbacks from a LightAdWorker; in onLoadFail the code and message
 * are 0 and empty when a shorter notifyLoadFail overload was used.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * LightAdWorkerの読み込み・再生を受け取るリスナー（ライブラリの利用側が渡す）
 */
public interface LightAdWorkerListener {
    void onLoadSuccess(LightAdWorker worker, AdfurikunMovieNativeAdInfo adInfo);

    void onLoadFail(LightAdWorker worker, AdfurikunMovieError error, int errorCode, String errorMessage);

    void onStart(LightAdWorker worker);

    void onFinish(LightAdWorker worker);

    void onClick(LightAdWorker worker);
}
