// Stand-in for the Audience Network SDK (an ad service, not rebuilt): the view that plays a native ad's media; it
// tells its listener onPlay once attached to a window.
package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

public class MediaView extends RelativeLayout {
    private MediaViewListener listener;

    public MediaView(Context context) {
        super(context);
    }

    public void setListener(MediaViewListener listener) {
        this.listener = listener;
    }

    public void setVideoRenderer(DefaultMediaViewVideoRenderer renderer) {
        removeAllViews();
        if (renderer != null) {
            addView(renderer);
        }
    }

    public void setNativeAd(NativeAd nativeAd) {
        setContentDescription(nativeAd.getAdTitle());
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listener != null) {
            listener.onPlay(this);
        }
    }
}
