/*
 * Keeps one process-wide Context, stored as the application context so no Activity is held;
 * getContext returns null until setContext runs.
 */
package com.veltanex;

import android.content.Context;

/**
 * アプリケーションのContextを保持する
 */
public class AppContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        AppContextHolder.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
