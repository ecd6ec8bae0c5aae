// Stand-in for the Google Mobile Ads SDK (an ad service, not rebuilt): an ad request with its custom event extras.
package com.google.android.gms.ads.doubleclick;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps only custom event extras, keyed by adapter class name; the error codes match Google's
 * AdRequest values.
 */
public class PublisherAdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    final Map<String, Bundle> customEventExtras;

    private PublisherAdRequest(Builder builder) {
        customEventExtras = new HashMap<>(builder.customEventExtras);
    }

    public static class Builder {
        private final Map<String, Bundle> customEventExtras = new HashMap<>();

        public Builder addCustomEventExtrasBundle(Class<?> adapterClass, Bundle customEventExtras) {
            this.customEventExtras.put(adapterClass.getName(), customEventExtras);
            return this;
        }

        public PublisherAdRequest build() {
            return new PublisherAdRequest(this);
        }
    }
}
