package com.example.android.trivialdrivesample.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Stand-in for the TrivialDrive sample's Purchase (see IabHelper): one purchase, with its data in
 * Google Play's purchase-data JSON form.
 */
public class Purchase {
    private final String itemType;
    private final String sku;
    private final String originalJson;

    public Purchase(String itemType, String sku, String token, String orderId, String developerPayload) {
        this.itemType = itemType;
        this.sku = sku;
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", token);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        originalJson = json.toString();
    }

    /** A purchase read back from Google Play's purchase-data JSON. */
    Purchase(String itemType, String originalJson) {
        this.itemType = itemType;
        try {
            // Only productId is read, and a missing one throws; the sample's Purchase reads it
            // with optString and also keeps the order id, token and payload.
            this.sku = new JSONObject(originalJson).getString("productId");
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
        this.originalJson = originalJson;
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public String getOriginalJson() {
        return originalJson;
    }
}
