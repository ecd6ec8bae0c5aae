/*
 * Pairs the ordered candidate ids with a map from id to item; both collections are stored and
 * returned as the same instances, so changes made through the getters show in the response.
 */
package com.veltanex.model;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 候補一覧のレスポンス: 候補のID（順序付き）と、本体を含む要素
 */
public class AdItemResponse {
    private final ArrayList<String> ids;
    private final HashMap<String, AdItem> itemMap;

    public AdItemResponse(ArrayList<String> ids, HashMap<String, AdItem> itemMap) {
        this.ids = ids;
        this.itemMap = itemMap;
    }

    public ArrayList<String> getIds() {
        return ids;
    }

    public HashMap<String, AdItem> getItemMap() {
        return itemMap;
    }
}
