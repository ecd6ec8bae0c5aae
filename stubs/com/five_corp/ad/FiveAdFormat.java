// Stand-in for the Five SDK (an ad service, not rebuilt): the ad formats an app asks for.
package com.five_corp.ad;

public enum FiveAdFormat {
    VIDEO_REWARD, W320_H180, CUSTOM_LAYOUT
}
