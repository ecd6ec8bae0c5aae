// Stand-in for the store's in-app billing helper (a billing service, not rebuilt): one product of
// the store's catalogue, as the store describes it in JSON.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String sku;
    private final String json;

    public SkuDetails(String json) throws JSONException {
        this.json = json;
        this.sku = new JSONObject(json).getString("productId");
    }

    public String getSku() {
        return sku;
    }

    public String toJson() {
        return json;
    }
}
