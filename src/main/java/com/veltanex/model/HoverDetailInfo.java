/*
 * Reads hover-detail settings from JSON: URL, banner content, button text, delay and screen area.
 * It fills in a default button label and area, then logs the parsed values.
 */
package com.veltanex.model;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

import org.json.JSONObject;

public class HoverDetailInfo implements Serializable {

    public enum HoverArea {
        UNDEFINED,       // 0: 未定義
        RIGHT_BOTTOM,    // 1: 右下
        LEFT_BOTTOM,     // 2: 左下
        LEFT_TOP,        // 3: 左上
        RIGHT_TOP,       // 4: 右上
        FULL_SCREEN,     // 5: 全画面
    }

    private String url;

    private String bannerContent;

    private String buttonText;

    private Integer after;

    private HoverArea area;

    public HoverDetailInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            url = jsonObj.optString("url");
            bannerContent = jsonObj.optString("bc");
            buttonText = jsonObj.optString("btn_text");
            // optInt without a default yields 0 when the key is missing, so after is non-null
            // whenever a JSON object is given; it stays null only for a null object.
            after = jsonObj.optInt("after");

            if (TextUtils.isEmpty(buttonText)) {
                buttonText = "詳しくはこちら";
            }

            try {
                // The area is chosen by ordinal, with RIGHT_BOTTOM when the key is missing. An
                // out-of-range value such as 9 also falls back to RIGHT_BOTTOM, not UNDEFINED.
                area = HoverArea.values()[jsonObj.optInt("area", HoverArea.RIGHT_BOTTOM.ordinal())];
            } catch (Exception e) {
                area = HoverArea.RIGHT_BOTTOM;
            }

            Log.d("SugarAdHoverDetailInfo", " - " + "area=" +  area + " after=" + after + " url=" + url + " bc=" + bannerContent + " btn_text=" + buttonText);

        }
    }

    public String getUrl() {
        return url;
    }

    public String getBannerContent() {
        return bannerContent;
    }

    public String getButtonText() {
        return buttonText;
    }

    public HoverArea getArea() {
        return area;
    }

    public Integer getAfter() {
        return after;
    }
}
