// Stand-in for the Audience Network SDK (an ad service, not rebuilt): renders a native banner ad into a view.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Arrays;

/**
 * Builds a plain column of title, body and button texts rather than the SDK's template; the button
 * border colour is never applied.
 */
public class NativeBannerAdView {
    public enum Type {
        HEIGHT_100(100);

        private final int height;

        Type(int height) {
            this.height = height;
        }
    }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(attributes.backgroundColor);
        view.setMinimumHeight((int) (type.height * context.getResources().getDisplayMetrics().density));
        TextView title = text(context, ad.getAdTitle(), attributes.titleTextColor);
        TextView body = text(context, ad.getAdBodyText(), attributes.descriptionTextColor);
        TextView button = text(context, ad.getAdCallToAction(), attributes.buttonTextColor);
        button.setBackgroundColor(attributes.buttonColor);
        view.addView(title);
        view.addView(body);
        view.addView(button);
        ad.registerViews(view, Arrays.<View>asList(view, button));
        return view;
    }

    private static TextView text(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        return view;
    }
}
