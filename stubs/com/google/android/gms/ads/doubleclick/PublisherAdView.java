// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): an ad view. loadAd with an ad unit id
// reports the load (and logs the request's custom event extras); without one it reports
// ERROR_CODE_INVALID_REQUEST. A click on the loaded view reports the ad opened and clicked.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends TextView {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdSize adSize = AdSize.BANNER;
    private AdListener adListener;
    private boolean paused;

    public PublisherAdView(Context context) {
        super(context);
        setBackgroundColor(Color.rgb(52, 168, 83));
        setTextColor(Color.WHITE);
    }

    public String getAdUnitId() { return adUnitId; }
    public void setAdUnitId(String adUnitId) { this.adUnitId = adUnitId; }
    public AdListener getAdListener() { return adListener; }
    public void setAdListener(AdListener adListener) { this.adListener = adListener; }

    public void setAdSizes(AdSize... adSizes) {
        adSize = adSizes[0];
        float density = getResources().getDisplayMetrics().density;
        setLayoutParams(new ViewGroup.LayoutParams((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density)));
    }

    public void loadAd(PublisherAdRequest request) {
        Log.d("Ads", "loadAd " + adUnitId + " " + adSize + " customEventExtras=" + request.customEventExtras);
        handler.post(() -> {
            if (adListener == null) {
                return;
            }
            if (adUnitId == null || adUnitId.trim().isEmpty()) {
                adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_INVALID_REQUEST);
                return;
            }
            setText("Ad " + adUnitId);
            setOnClickListener(v -> {
                if (adListener != null && !paused) {
                    adListener.onAdOpened();
                    adListener.onAdClicked();
                }
            });
            adListener.onAdLoaded();
        });
    }

    public void resume() { paused = false; }
    public void pause() { paused = true; }

    public void destroy() {
        adListener = null;
        setOnClickListener(null);
    }
}
