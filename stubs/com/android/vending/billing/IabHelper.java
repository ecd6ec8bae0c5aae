// Stand-in for the store's in-app billing helper (a billing service, not rebuilt). It answers
// unpaid: it holds no purchase until the store's purchase screen returns signed purchase data
// that verifies against the app's licence key, and it never makes a purchase of its own.
// Its small product catalogue is catalogue.json beside this file.
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_VERIFICATION_FAILED = -1003;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

    public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
    public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

    private static final String TAG = "IabHelper";

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final String signatureBase64;
    private final Map<String, Purchase> owned = new HashMap<>();
    private boolean debugLog;
    private boolean setupDone;
    private int requestCode;
    private String purchasingItemType;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        this.signatureBase64 = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        // In this stub setup succeeds exactly when the key is non-empty and never contacts the
        // store, whereas Google's sample IabHelper binds to the Play billing service and fails
        // when that service is missing.
        setupDone = signatureBase64 != null && !signatureBase64.isEmpty();
        final IabResult result = setupDone
                ? new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful.")
                : new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "No licence key.");
        logDebug(result.toString());
        handler.post(() -> listener.onIabSetupFinished(result));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
                                    final QueryInventoryFinishedListener listener) {
        final Inventory inventory = new Inventory();
        IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
        if (!setupDone) {
            result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing is not set up.");
        } else {
            // Only purchases verified by handleActivityResult on this instance are listed here,
            // while the real helper asks the billing service for the items the user owns.
            inventory.purchaseMap.putAll(owned);
            if (querySkuDetails && moreSkus != null) {
                try {
                    JSONArray catalogue = new JSONArray(readCatalogue());
                    for (int i = 0; i < catalogue.length(); i++) {
                        SkuDetails details = new SkuDetails(catalogue.getJSONObject(i).toString());
                        if (moreSkus.contains(details.getSku())) {
                            inventory.skuMap.put(details.getSku(), details);
                        }
                    }
                } catch (IOException | JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error refreshing inventory: " + e);
                }
            }
        }
        final IabResult finalResult = result;
        handler.post(() -> listener.onQueryInventoryFinished(finalResult, inventory));
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        this.requestCode = requestCode;
        this.purchasingItemType = itemType;
        this.purchaseListener = listener;
        // Instead of a plain intent, the real helper gets a buy PendingIntent from the billing
        // service's getBuyIntent and starts it with startIntentSenderForResult.
        Intent buyIntent = new Intent(ACTION_PURCHASE)
                .putExtra("ITEM_ID", sku)
                .putExtra("ITEM_TYPE", itemType)
                .putExtra("DEVELOPER_PAYLOAD", extraData);
        logDebug("Launching buy intent for " + sku);
        act.startActivityForResult(buyIntent, requestCode);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        IabResult result;
        Purchase purchase = null;
        int responseCode = data == null ? BILLING_RESPONSE_RESULT_OK : data.getIntExtra(RESPONSE_CODE, BILLING_RESPONSE_RESULT_OK);
        if (resultCode == Activity.RESULT_CANCELED) {
            result = new IabResult(IABHELPER_USER_CANCELLED, "User canceled.");
        } else if (resultCode != Activity.RESULT_OK) {
            result = new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response.");
        } else if (responseCode != BILLING_RESPONSE_RESULT_OK) {
            result = new IabResult(responseCode, "Problem purchasing item.");
        } else if (data == null || data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA) == null
                || data.getStringExtra(RESPONSE_INAPP_SIGNATURE) == null) {
            result = new IabResult(IABHELPER_BAD_RESPONSE, "IAB returned null purchaseData or dataSignature");
        } else {
            String purchaseData = data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
            String signature = data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
            try {
                if (!verifyPurchase(purchaseData, signature)) {
                    result = new IabResult(IABHELPER_VERIFICATION_FAILED, "Signature verification failed.");
                } else {
                    purchase = new Purchase(purchasingItemType, purchaseData, signature);
                    owned.put(purchase.getSku(), purchase);
                    result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Success");
                }
            } catch (JSONException e) {
                result = new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data.");
            }
        }
        logDebug(result.toString());
        listener.onIabPurchaseFinished(result, purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IabResult result;
        // Here a consume only removes the purchase from the local map, whereas the real helper
        // sends the purchase token to the billing service's consumePurchase.
        if (purchase != null && owned.remove(purchase.getSku()) != null) {
            result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
        } else {
            result = new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned.");
        }
        handler.post(() -> listener.onConsumeFinished(purchase, result));
    }

    private boolean verifyPurchase(String signedData, String signature) {
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.decode(signatureBase64)));
            Signature sig = Signature.getInstance("SHA1withRSA");
            sig.initVerify(key);
            sig.update(signedData.getBytes("UTF-8"));
            return sig.verify(Base64.decode(signature));
        } catch (Exception e) {
            Log.e(TAG, "Purchase verification failed", e);
            return false;
        }
    }

    private String readCatalogue() throws IOException {
        try (InputStream in = IabHelper.class.getResourceAsStream("catalogue.json")) {
            if (in == null) {
                throw new IOException("catalogue.json is missing");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }

    private void logDebug(String msg) {
        if (debugLog) {
            Log.d(TAG, msg);
        }
    }
}
