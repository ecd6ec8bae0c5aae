/*
 * Exception carrying an integer code that is also embedded in its message, so new
 * AdError(INVALID_ARGUMENT) reads "AdError(2)" and getCode returns 2.
 */
package com.veltanex.error;

/**
 * 広告SDKのエラー
 */
public class AdError extends Exception {
    public static final int FILE_NOT_FOUND = 1;
    public static final int INVALID_ARGUMENT = 2;

    private final int code;

    public AdError(int code) {
        super("AdError(" + code + ")");
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
