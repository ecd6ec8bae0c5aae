/*
 * Holds a URL and a display flag read from JSON.
 */
package com.veltanex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DisplayInfo implements Serializable {

    private String url;
    private int display;

    public DisplayInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            url = jsonObj.optString("url");
            display = jsonObj.optInt("display", 0);
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean isDisplay() {
        // True only for exactly 1; a missing key defaults to 0 and gives false.
        return display == 1;
    }
}
