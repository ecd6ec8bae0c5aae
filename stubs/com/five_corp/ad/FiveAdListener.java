// Stand-in for the Five SDK (an ad service, not rebuilt): what an ad reports.
package com.five_corp.ad;

/**
 * Lists what the stub ads call back; toInt returns each error code's built-in number.
 */
public interface FiveAdListener {
    enum ErrorCode {
        NETWORK_ERROR(1), NO_AD(2);

        private final int value;

        ErrorCode(int value) {
            this.value = value;
        }

        public int toInt() {
            return value;
        }
    }

    void onFiveAdLoad(FiveAdInterface f);
    void onFiveAdError(FiveAdInterface f, ErrorCode errorCode);
    void onFiveAdClick(FiveAdInterface f);
    void onFiveAdClose(FiveAdInterface f);
    void onFiveAdStart(FiveAdInterface f);
    void onFiveAdPause(FiveAdInterface f);
    void onFiveAdResume(FiveAdInterface f);
    void onFiveAdViewThrough(FiveAdInterface f);
    void onFiveAdReplay(FiveAdInterface f);
    void onFiveAdStall(FiveAdInterface f);
    void onFiveAdRecover(FiveAdInterface f);
    void onFiveAdImpressionImage(FiveAdInterface f);
}
