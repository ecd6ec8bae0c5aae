/*
 * Holds a named timing in seconds read from JSON, where null and -1 mean absent.
 */
package com.veltanex.model;

import java.io.Serializable;
import java.util.Objects;

import org.json.JSONObject;

public class NamedTiming implements Serializable {

    private String name = null;
    private int sec = -1;

    public NamedTiming(JSONObject jsonObj) {
        if (jsonObj != null) {
            name = jsonObj.optString("name", null);
            // A missing sec stays -1.
            sec = jsonObj.optInt("sec", -1);
        }
    }

    public String getName() {
        return name;
    }

    public int getSec() {
        return sec;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof NamedTiming)) {
            return false;
        }
        NamedTiming s = (NamedTiming) o;
        // Equal when the names match, with two nulls counting as a match, and the seconds are
        // equal.
        return Objects.equals(this.getName(), s.getName()) && this.getSec() == s.getSec();
    }
}
