package com.allemex.cygg.mod.pay.google.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Google Play billing's IabHelper: no Play store runs here. Every purchase is
 * answered unpaid, unless a test has called allowNextPurchase(); a purchase that goes through
 * stays owned until it is consumed.
 */
public class IabHelper {
    private static boolean nextPurchasePaid = false;
    private final Map<String, Purchase> owned = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * For tests only: lets the next purchase go through.
     */
    public static void allowNextPurchase() {
        nextPurchasePaid = true;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(0, "Setup successful."));
    }

    /**
     * Sku details are not kept here; only the owned purchases are.
     */
    public void queryInventoryAsync(boolean querySkuDetails, QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(0, "Inventory refresh successful."), new Inventory(owned));
    }

    /**
     * Answers the listener at once, with no activity. Google's IabHelper starts Play's purchase
     * activity and reports only when handleActivityResult receives the result.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (!nextPurchasePaid) {
            listener.onIabPurchaseFinished(new IabResult(1, "Purchase not paid."), null);
            return;
        }
        nextPurchasePaid = false;
        JSONObject json = new JSONObject();
        json.put("productId", sku);
        json.put("developerPayload", extraData);
        json.put("purchaseToken", UUID.randomUUID().toString());
        json.put("purchaseState", 0);
        Purchase purchase = new Purchase(json.toJSONString(), "");
        owned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        owned.remove(purchase.getSku());
        listener.onConsumeFinished(purchase, new IabResult(0, "Successful consume of sku " + purchase.getSku()));
    }

    /**
     * This stand-in starts no activity, so no result is its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // This always returns false, whereas Google's version returns true for the request code of
        // the flow it started.
        return false;
    }
}
