// Stand-in for the Five SDK (an ad service, not rebuilt): its one-time initialization.
package com.five_corp.ad;

import android.content.Context;

public class FiveAd {
    private static FiveAdConfig config;

    public static boolean isInitialized() {
        return config != null;
    }

    public static void initialize(Context context, FiveAdConfig adConfig) {
        config = adConfig;
    }
}
