// Stand-in for the Audience Network SDK (an ad service, not rebuilt): what native ads share. A non-blank placement
// id loads, with texts made from it; a blank one reports an error. Registered views report
// clicks, and the impression once the registered view is attached to a window.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the listener, load flag and registered views that loadAd, registerViews, unregisterView
 * and destroy share; the Context is ignored and the texts come from the placement id alone.
 */
public abstract class NativeAdBase implements Ad {
    final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private boolean loaded;
    private final List<View> registered = new ArrayList<>();
    private View impressionView;
    private final View.OnAttachStateChangeListener impressionWatcher = new View.OnAttachStateChangeListener() {
        @Override
        public void onViewAttachedToWindow(View v) {
            v.removeOnAttachStateChangeListener(this);
            if (listener != null) {
                listener.onLoggingImpression(NativeAdBase.this);
            }
        }

        @Override
        public void onViewDetachedFromWindow(View v) {
        }
    };

    NativeAdBase(Context context, String placementId) {
        this.placementId = placementId;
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
            // No media is fetched, so onMediaDownloaded goes out just before onAdLoaded.
            if (listener instanceof NativeAdListener) {
                ((NativeAdListener) listener).onMediaDownloaded(this);
            }
            listener.onAdLoaded(this);
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    /**
     * Always false here; the real SDK reports true once a loaded ad is no longer valid to show.
     */
    public boolean isAdInvalidated() {
        return false;
    }

    public String getAdTitle() {
        return "Ad " + placementId;
    }

    public String getAdvertiserName() {
        return "Advertiser of " + placementId;
    }

    public String getAdBodyText() {
        return "About " + placementId;
    }

    public String getAdCallToAction() {
        return "Install";
    }

    public void registerViewForInteraction(View view, MediaView adIconView) {
        registerViews(view, Collections.singletonList(view));
    }

    public void registerViewForInteraction(View view, MediaView adIconView, List<View> clickableViews) {
        registerViews(view, clickableViews);
    }

    void registerViews(View view, List<View> clickableViews) {
        unregisterView();
        List<View> clickable = clickableViews == null || clickableViews.isEmpty()
                ? Collections.singletonList(view) : clickableViews;
        for (View v : clickable) {
            v.setOnClickListener(clicked -> {
                if (listener != null) {
                    listener.onAdClicked(this);
                }
            });
            registered.add(v);
        }
        impressionView = view;
        if (view.isAttachedToWindow()) {
            impressionWatcher.onViewAttachedToWindow(view);
        } else {
            view.addOnAttachStateChangeListener(impressionWatcher);
        }
    }

    public void destroy() {
        unregisterView();
        listener = null;
        loaded = false;
    }

    public void unregisterView() {
        for (View v : registered) {
            v.setOnClickListener(null);
            v.setClickable(false);
        }
        registered.clear();
        if (impressionView != null) {
            impressionView.removeOnAttachStateChangeListener(impressionWatcher);
            impressionView = null;
        }
    }
}
