/*
 * Thin wrappers over android.util.Log: debug logs at debug level, while the debug_e variants and
 * debug_severe log at error level, the latter under the "adfurikun" tag.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.util.Log;

/**
 * SDKのログ出力
 */
public class LogUtil {

    public static void debug(String tag, String message) {
        Log.d(tag, message);
    }

    public static void debug_e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void debug_e(String tag, Throwable throwable) {
        // String.valueOf turns a null message into the text "null", so the stack trace is still
        // logged.
        Log.e(tag, String.valueOf(throwable.getMessage()), throwable);
    }

    public static void debug_severe(String message) {
        Log.e("adfurikun", message);
    }
}
