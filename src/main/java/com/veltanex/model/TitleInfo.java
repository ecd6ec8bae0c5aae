/*
 * Holds a title read from JSON: empty when the key is missing, null when the object is null.
 */
package com.veltanex.model;

import org.json.JSONObject;

public class TitleInfo {

    private String title;

    public TitleInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            title = jsonObj.optString("title");
        }
    }

    public String getTitle() {
        return title;
    }
}
