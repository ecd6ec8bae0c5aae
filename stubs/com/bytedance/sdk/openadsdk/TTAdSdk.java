// Stand-in for the Pangle SDK (an ad service, not rebuilt): initialization, logged with its settings.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.util.Log;

public class TTAdSdk {
    private static final TTAdManager manager = new TTAdManager();

    public static void init(Context context, TTAdConfig config) {
        Log.i("TTAdSdk", "init " + config);
    }

    public static TTAdManager getAdManager() {
        return manager;
    }
}
