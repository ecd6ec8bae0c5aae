// Stand-in for the Audience Network SDK (an ad service, not rebuilt): the view of a native ad's icon.
package com.facebook.ads;

import android.content.Context;

public class AdIconView extends MediaView {
    public AdIconView(Context context) {
        super(context);
    }
}
