// Stand-in for the store's in-app billing helper (a billing service, not rebuilt): a purchase as
// the store's signed purchase data describes it.
package com.android.vending.billing;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String signature;
    private final JSONObject data;

    public Purchase(String itemType, String purchaseData, String signature) throws JSONException {
        this.itemType = itemType;
        this.originalJson = purchaseData;
        this.signature = signature;
        this.data = new JSONObject(purchaseData);
    }

    public String getItemType() { return itemType; }
    public String getOrderId() { return data.optString("orderId"); }
    public String getPackageName() { return data.optString("packageName"); }
    public String getSku() { return data.optString("productId"); }
    public long getPurchaseTime() { return data.optLong("purchaseTime"); }
    public int getPurchaseState() { return data.optInt("purchaseState"); }
    public String getDeveloperPayload() { return data.optString("developerPayload"); }
    public String getToken() { return data.optString("purchaseToken"); }
    public String getOriginalJson() { return originalJson; }
    public String getSignature() { return signature; }
}
