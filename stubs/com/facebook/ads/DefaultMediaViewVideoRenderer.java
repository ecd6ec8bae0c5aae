// Stand-in for the Audience Network SDK (an ad service, not rebuilt): the video renderer of a media view.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class DefaultMediaViewVideoRenderer extends FrameLayout {
    public DefaultMediaViewVideoRenderer(Context context) {
        super(context);
    }
}
