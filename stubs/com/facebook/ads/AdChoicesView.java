// Stand-in for the Audience Network SDK (an ad service, not rebuilt): the AdChoices mark of a native ad.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

public class AdChoicesView extends TextView {
    public AdChoicesView(Context context, NativeAdBase nativeAd, boolean expandable) {
        super(context);
        setText("AdChoices");
        setTextColor(Color.DKGRAY);
    }
}
