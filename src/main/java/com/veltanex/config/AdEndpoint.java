/*
 * Picks the ad-load request URL from fixed build flags. loadAdUrl checks debug, staging,
 * production and local in that order and returns the first match, so with the current constants it
 * returns the production address.
 */
package com.veltanex.config;

import android.content.Context;

import com.veltanex.AppContextHolder;

import java.lang.reflect.Field;

/**
 * 設置環境に応じて広告を配信するエンドポイントを決定する
 */
public class AdEndpoint {

    public static boolean isDebugBuild() {
        return false;
    }

    public static boolean isStagingBuild() {
        return false;
    }
    public static boolean isProductionBuild() {
        return true;
    }
    public static boolean isLocalBuild() {
        return false;
    }

    public static String loadAdUrl() {
        if (isDebugBuild()) {
            return debugLoadAdUrl();
        } else if (isStagingBuild()) {
            return "https://stg-adreq-v1.example/load_ad";
        } else if (isProductionBuild()) {
            return "https://adreq-v1.example/load_ad";
        } else if (isLocalBuild()) {
        }

        // Reached when no earlier flag is true; the local case also falls through here to the
        // staging URL.
        return "https://stg-adreq-v1.example/load_ad";
    }

    /**
     * 開発用のURLを取得する
     */
    private static String debugLoadAdUrl() {
        Context context = AppContextHolder.getContext();
        try {
            // Reads the static GAD_REQUEST_URL constant from the app's BuildConfig by reflection.
            // Any failure, such as a missing class or field, goes to the catch and its fixed URL.
            Field field = Class.forName(context.getPackageName() + ".BuildConfig").getField("GAD_REQUEST_URL");
            String gadRequestUrl = (String) field.get(null);

            return gadRequestUrl + "/load_ad";
        } catch (Exception e) {
            return "http://10.0.2.2:3000/load_ad";
        }
    }
}
