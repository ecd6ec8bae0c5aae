// Stand-in for the Five SDK (an ad service, not rebuilt): where an ad is in its life.
package com.five_corp.ad;

public enum FiveAdState {
    NOT_LOADED, LOADING, LOADED, ERROR
}
