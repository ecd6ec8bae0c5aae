// Stand-in for the Five SDK (an ad service, not rebuilt): a native ad of a slot. loadAdAsync on a
// non-blank slot goes LOADING, then LOADED; a blank slot reports an error. Its video view reports
// the start once attached to a window, then the view-through; registered views report clicks.
package com.five_corp.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * Loads with no network: state and texts depend only on the slot id and the next main-loop turn,
 * and the getters give empty text, zero size or a null bitmap until LOADED.
 */
public class FiveAdNative implements FiveAdInterface {
    public interface LoadImageCallback {
        void onImageLoad(Bitmap bitmap);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Context context;
    private final String slotId;
    private FiveAdListener listener;
    private FiveAdState state = FiveAdState.NOT_LOADED;
    private String fiveAdTag = "";
    /**
     * Only stored; no sound is played here.
     */
    private boolean soundEnabled = true;
    private FrameLayout videoView;

    public FiveAdNative(Context context, String slotId) {
        this.context = context;
        this.slotId = slotId;
    }

    @Override
    public String getSlotId() { return slotId; }
    public void setListener(FiveAdListener listener) { this.listener = listener; }
    public FiveAdListener getListener() { return listener; }
    public FiveAdState getState() { return state; }
    public String getFiveAdTag() { return fiveAdTag; }
    public void setFiveAdTag(String tag) { fiveAdTag = tag; }
    public boolean isSoundEnabled() { return soundEnabled; }
    public void enableSound(boolean enabled) { soundEnabled = enabled; }
    public String getAdTitle() { return loaded("Ad " + slotId); }
    public String getAdvertiserName() { return loaded("Advertiser of " + slotId); }
    public String getDescriptionText() { return loaded("About " + slotId); }
    public String getButtonText() { return loaded("Open"); }
    public String getAdParameter() { return loaded("{\"slot_id\":\"" + slotId + "\"}"); }
    public int getContentViewLogicalWidth() { return state == FiveAdState.LOADED ? 320 : 0; }
    public int getContentViewLogicalHeight() { return state == FiveAdState.LOADED ? 180 : 0; }

    public CreativeType getCreativeType() {
        return state == FiveAdState.LOADED ? CreativeType.MOVIE : CreativeType.NOT_LOADED;
    }

    public void loadAdAsync() {
        if (slotId == null || slotId.trim().isEmpty()) {
            state = FiveAdState.ERROR;
            handler.post(() -> report(l -> l.onFiveAdError(this, FiveAdListener.ErrorCode.NO_AD)));
            return;
        }
        state = FiveAdState.LOADING;
        handler.post(() -> {
            state = FiveAdState.LOADED;
            report(l -> l.onFiveAdLoad(this));
        });
    }

    public View getVideoView() {
        if (state != FiveAdState.LOADED) {
            return null;
        }
        if (videoView == null) {
            videoView = new FrameLayout(context) {
                @Override
                protected void onAttachedToWindow() {
                    super.onAttachedToWindow();
                    // Start and view-through come on every attach, one main-loop turn apart, where
                    // the real SDK reports view-through only once the video has played through.
                    report(l -> l.onFiveAdStart(FiveAdNative.this));
                    handler.post(() -> report(l -> l.onFiveAdViewThrough(FiveAdNative.this)));
                }
            };
            videoView.setBackgroundColor(Color.DKGRAY);
        }
        return videoView;
    }

    /**
     * The parent view is ignored; only the clickable views get a click listener.
     */
    public void registerViews(View parent, View clickableView, List<View> clickableViews) {
        View.OnClickListener click = v -> report(l -> l.onFiveAdClick(this));
        if (clickableView != null) {
            clickableView.setOnClickListener(click);
        }
        if (clickableViews != null) {
            for (View v : clickableViews) {
                v.setOnClickListener(click);
            }
        }
    }

    public void replay() {
        if (state == FiveAdState.LOADED) {
            report(l -> l.onFiveAdReplay(this));
        }
    }

    public void loadIconImageAsync(LoadImageCallback callback) {
        loadImage(callback, 64, 64, Color.rgb(66, 134, 244));
    }

    public void loadInformationIconImageAsync(LoadImageCallback callback) {
        loadImage(callback, 16, 16, Color.GRAY);
    }

    private void loadImage(LoadImageCallback callback, int width, int height, int color) {
        handler.post(() -> {
            Bitmap bitmap = null;
            if (state == FiveAdState.LOADED) {
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(color);
            }
            callback.onImageLoad(bitmap);
        });
    }

    private String loaded(String value) {
        return state == FiveAdState.LOADED ? value : "";
    }

    private interface Report {
        void to(FiveAdListener listener);
    }

    private void report(Report report) {
        if (listener != null) {
            report.to(listener);
        }
    }
}
