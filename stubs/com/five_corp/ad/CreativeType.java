// Stand-in for the Five SDK (an ad service, not rebuilt): what a loaded ad shows.
package com.five_corp.ad;

public enum CreativeType {
    NOT_LOADED, MOVIE
}
