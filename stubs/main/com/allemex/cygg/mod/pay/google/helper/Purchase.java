package com.allemex.cygg.mod.pay.google.helper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

/**
 * Stand-in for Google Play billing's Purchase: read from the purchase's json.
 */
public class Purchase {
    private final String sku;
    private final String developerPayload;
    private final int purchaseState;
    private final String originalJson;
    private final String signature;

    /**
     * Reads only three fields; Google's Purchase also takes an item type and reads the order id,
     * token and time.
     */
    public Purchase(String jsonPurchaseInfo, String signature) {
        JSONObject json = JSON.parseObject(jsonPurchaseInfo);
        this.sku = json.getString("productId");
        this.developerPayload = json.getString("developerPayload");
        this.purchaseState = json.getIntValue("purchaseState");
        this.originalJson = jsonPurchaseInfo;
        this.signature = signature;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
