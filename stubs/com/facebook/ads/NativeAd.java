// Stand-in for the Audience Network SDK (an ad service, not rebuilt): a native ad with media, icon and AdChoices.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import java.util.Collections;
import java.util.List;

/**
 * Returns fixed values: the creative type is always VIDEO and images are solid squares drawn
 * locally, where the real SDK reports the ad's own type and downloads its images.
 */
public class NativeAd extends NativeAdBase {
    public enum AdCreativeType { VIDEO }

    public enum MediaCacheFlag { ALL }

    public static class Image {
        private final int width;
        private final int height;
        private final int color;

        Image(int width, int height, int color) {
            this.width = width;
            this.height = height;
            this.color = color;
        }
    }

    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }

    public void loadAd(MediaCacheFlag flag) {
        loadAd();
    }

    public AdCreativeType getAdCreativeType() {
        return AdCreativeType.VIDEO;
    }

    public String getAdBody() {
        return getAdBodyText();
    }

    public boolean hasCallToAction() {
        return getAdCallToAction() != null;
    }

    public Image getAdIcon() {
        return isAdLoaded() ? new Image(64, 64, Color.rgb(66, 134, 244)) : null;
    }

    public Image getAdChoicesIcon() {
        return isAdLoaded() ? new Image(16, 16, Color.GRAY) : null;
    }

    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        Bitmap bitmap = Bitmap.createBitmap(image.width, image.height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(image.color);
        imageView.setImageBitmap(bitmap);
    }

    public void registerViewForInteraction(View view) {
        registerViews(view, null);
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        registerViews(view, clickableViews);
    }

    /**
     * The media and icon views are ignored here; the real SDK fills them with the ad's media and
     * icon.
     */
    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView) {
        registerViews(view, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, ImageView adIconView, List<View> clickableViews) {
        registerViews(view, clickableViews);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView) {
        registerViews(view, null);
    }

    public void registerViewForInteraction(View view, MediaView mediaView, MediaView adIconView, List<View> clickableViews) {
        registerViews(view, clickableViews);
    }
}
