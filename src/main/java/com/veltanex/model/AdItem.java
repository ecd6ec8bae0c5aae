/*
 * A candidate item whose identifier and URL are fixed at construction; the selected flag is its
 * only mutable state and starts false.
 */
package com.veltanex.model;

import java.net.URL;

/**
 * 広告の候補要素
 */
public class AdItem {
    private final String identifier;
    private final URL url;
    private boolean selected;

    public AdItem(String identifier, URL url) {
        this.identifier = identifier;
        this.url = url;
    }

    public String getIdentifier() {
        return identifier;
    }

    public URL getUrl() {
        return url;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
