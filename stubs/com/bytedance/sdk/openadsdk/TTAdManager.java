// Stand-in for the Pangle SDK (an ad service, not rebuilt): makes the object that loads ads.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative();
    }
}
