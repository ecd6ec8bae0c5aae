/*
 * Writes one warning under a fixed tag when a candidate id is found in neither the response nor
 * the list.
 */
package com.veltanex.logger;

import android.util.Log;

/**
 * 広告SDKのログ
 */
public class AdLogger {
    private static final String TAG = "VeltaNex";

    /**
     * 候補に見つからない要素があったことを記録する
     */
    public static void logInvalidItem() {
        Log.w(TAG, "invalid item: the id is neither in the response nor in the list");
    }
}
