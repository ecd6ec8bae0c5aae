// Stand-in for the Audience Network SDK (an ad service, not rebuilt): a banner ad view. A non-blank placement id
// loads; a blank one reports an error. Once loaded it reports clicks, and the impression when it
// is attached to a window.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Shows "Ad " and the placement id as its text instead of a fetched creative, and loadAd does
 * nothing while no listener is set; the impression goes out at most once, on load or on attach,
 * whichever comes last.
 */
public class AdView extends TextView implements Ad {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean impressionLogged;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(66, 134, 244));
        setTextColor(Color.WHITE);
        int height = (int) (adSize.height * context.getResources().getDisplayMetrics().density);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    @Override
    public void loadAd() {
        handler.post(() -> {
            if (listener == null) {
                return;
            }
            if (placementId == null || placementId.trim().isEmpty()) {
                listener.onError(this, new AdError(AdError.NO_FILL_ERROR_CODE, "No fill"));
                return;
            }
            loaded = true;
            setText("Ad " + placementId);
            setOnClickListener(v -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            listener.onAdLoaded(this);
            logImpression();
        });
    }

    public void destroy() {
        loaded = false;
        listener = null;
        setOnClickListener(null);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        logImpression();
    }

    private void logImpression() {
        if (loaded && !impressionLogged && isAttachedToWindow() && listener != null) {
            impressionLogged = true;
            listener.onLoggingImpression(this);
        }
    }
}
