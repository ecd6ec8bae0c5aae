/*
 * Immutable wrapper around one MovieErrorType, the error handed to load listeners; toString gives,
 * for example, "AdfurikunMovieError(NO_AD)".
 */
package jp.tjkapp.adfurikunsdk.moviereward;

/**
 * 広告の読み込み・再生のエラー
 */
public class AdfurikunMovieError {

    /**
     * AdfurikunMovieNativeAdBase maps a missing settings file to INVALID_APP_ID, other I/O
     * failures to NO_NETWORK, bad JSON to OTHER_ERROR and having no usable worker to NO_AD.
     */
    public enum MovieErrorType {
        PLAYER_ITEM_LOAD_FAILURE,
        OTHER_ERROR,
        INVALID_APP_ID,
        NO_NETWORK,
        NO_AD,
    }

    private final MovieErrorType mErrorType;

    public AdfurikunMovieError(MovieErrorType errorType) {
        mErrorType = errorType;
    }

    public MovieErrorType getErrorType() {
        return mErrorType;
    }

    @Override
    public String toString() {
        return "AdfurikunMovieError(" + mErrorType + ")";
    }
}
