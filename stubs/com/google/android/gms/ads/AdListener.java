// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): what an ad view reports.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdImpression() {}
    public void onAdClosed() {}
    public void onAdClicked() {}
}
