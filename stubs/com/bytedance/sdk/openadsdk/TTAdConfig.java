// Stand-in for the Pangle SDK (an ad service, not rebuilt): the SDK's settings.
package com.bytedance.sdk.openadsdk;

public class TTAdConfig {
    private final Builder builder;

    private TTAdConfig(Builder builder) {
        this.builder = builder;
    }

    @Override
    public String toString() {
        return "appId=" + builder.appId + " coppa=" + builder.coppa + " gdpr=" + builder.gdpr + " debug=" + builder.debug;
    }

    public static class Builder {
        private String appId;
        private int coppa = -1;
        private int gdpr = -1;
        private boolean debug;

        public Builder appId(String appId) { this.appId = appId; return this; }
        /**
         * These four settings are dropped here, while Pangle's real builder keeps them in the
         * config it builds.
         */
        public Builder appName(String appName) { return this; }
        public Builder useTextureView(boolean use) { return this; }
        public Builder allowShowPageWhenScreenLock(boolean allow) { return this; }
        public Builder supportMultiProcess(boolean support) { return this; }
        public Builder coppa(int coppa) { this.coppa = coppa; return this; }
        public Builder setGDPR(int gdpr) { this.gdpr = gdpr; return this; }
        public Builder debug(boolean debug) { this.debug = debug; return this; }

        public TTAdConfig build() {
            return new TTAdConfig(this);
        }
    }
}
