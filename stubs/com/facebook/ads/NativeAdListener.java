// Stand-in for the Audience Network SDK (an ad service, not rebuilt): what a native ad reports.
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
