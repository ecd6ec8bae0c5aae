// Stand-in for the store's in-app billing helper's Base64 (a billing service, not rebuilt).
package com.android.vending.billing;

public class Base64 {
    public static String encode(byte[] source) {
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    static byte[] decode(String source) {
        return java.util.Base64.getDecoder().decode(source);
    }
}
