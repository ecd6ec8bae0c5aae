/*
 * Parses a button description from a JSON object into type, image, position, delay and
 * destination. The two enums are looked up by their ordinal in the JSON.
 */
package com.veltanex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class ButtonInfo implements Serializable {

    public enum ButtonType {
        UNDEFINED, // 0
        TYPE1,     // 1
        TYPE2,     // 2
    }

    public enum ButtonPosition {
        UNDEFINED,    // 0
        RIGHT_BOTTOM, // 1 : デフォルト
        LEFT_BOTTOM,  // 2
        LEFT_TOP,     // 3
        RIGHT_TOP,    // 4

    }

    private String bannerContent;
    private ButtonType buttonType;
    private String buttonImage;
    private ButtonPosition buttonPosition;
    private int after;
    private int destination;

    /**
     * ButtonInfoを作成
     *
     * @param jsonObj ボタン情報のJSONオブジェクト
     */
    public ButtonInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            bannerContent = jsonObj.optString("bc", null);
            try {
                // The JSON number is used as an ordinal. A missing key gives 1 (TYPE1), and an
                // out-of-range value such as 5 or -1 throws inside values()[...] and becomes
                // UNDEFINED.
                buttonType = ButtonType.values()[jsonObj.optInt("btn_type", 1)];
            } catch (Exception e) {
                buttonType = ButtonType.UNDEFINED;
            }

            buttonImage = jsonObj.optString("btn_img", null);

            try {
                // The same ordinal rule applies: a missing key gives RIGHT_BOTTOM, and 7 gives
                // UNDEFINED.
                buttonPosition = ButtonPosition.values()[jsonObj.optInt("btn_pos", 1)];
            } catch (Exception e) {
                buttonPosition = ButtonPosition.UNDEFINED;
            }
            after = jsonObj.optInt("after", -1);
            destination = jsonObj.optInt("to", 0);
        }
    }

    public boolean hasAfter() {
        // A missing "after" is stored as -1, so this is false. With a null JSON object the field
        // stays 0, so this is true.
        return after >= 0;
    }

    public int getAfter() {
        return after;
    }

    public boolean isInApp() {
        // Only a "to" value of 1 counts as outside the app; a missing key defaults to 0, which is
        // in-app.
        return destination != 1;
    }

    public ButtonPosition getButtonPosition() {
        return buttonPosition;
    }

    public String getButtonImage() {
        return buttonImage;
    }

    public ButtonType getButtonType() {
        return buttonType;
    }

    public String getBannerContent() {
        return bannerContent;
    }
}
