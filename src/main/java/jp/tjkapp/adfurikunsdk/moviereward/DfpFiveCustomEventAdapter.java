/*
 * Checks the extras of a custom event for the keys "app_id" and "slot_id"; the bundle qualifies
 * only if neither value is null, empty or whitespace, so a slot_id of "  " fails.
 */
package jp.tjkapp.adfurikunsdk.moviereward;

import android.os.Bundle;

/**
 * AdMobのカスタムイベントでFiveの広告を配信するアダプタ
 */
public class DfpFiveCustomEventAdapter {
    static final String KEY_APP_ID = "app_id";
    static final String KEY_SLOT_ID = "slot_id";

    /**
     * カスタムイベントの追加パラメータにFiveのアプリIDとスロットIDが揃っているか
     */
    public static boolean isContainsValue(Bundle bundle) {
        return bundle != null && !isBlank(bundle.getString(KEY_APP_ID)) && !isBlank(bundle.getString(KEY_SLOT_ID));
    }

    private static boolean isBlank(String value) {
        return value == null || value.trim().isEmpty();
    }
}
