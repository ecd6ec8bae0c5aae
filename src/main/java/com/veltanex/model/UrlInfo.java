/*
 * Holds one URL string from JSON: empty when the key is missing, null when the object is null.
 */
package com.veltanex.model;

import java.io.Serializable;

import org.json.JSONObject;

public class UrlInfo implements Serializable {

    private String url;

    public UrlInfo(JSONObject jsonObj) {
        if (jsonObj != null) {
            url = jsonObj.optString("url");
        }
    }

    public String getUrl() {
        return url;
    }
}
