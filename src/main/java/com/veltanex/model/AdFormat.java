package com.veltanex.model;

/**
 * 広告フォーマット
 */
public enum AdFormat {
    UNDEFINED, // 未定義
    REWARD,
    FEED,
    INTERSTITIAL, // インタースティシャル広告
    BILL_BOARD, // ビルボード広告
}
