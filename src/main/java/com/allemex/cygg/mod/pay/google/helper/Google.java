/*
 * Wraps one IabHelper and turns its listener callbacks into the SDK's Action2 and Func1 shapes.
 * init must run first, because every other method uses the helper it creates. setup then starts
 * the helper and records in setupDone whether that worked. The host activity's results must be
 * passed to handleActivityResult so that a purchase flow started by startPay can finish.
 */
package com.allemex.cygg.mod.pay.google.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.allemex.cygg.struct.action.Action2;
import com.allemex.cygg.struct.func.Func1;

/**
 * The SDK's hold on Google Play billing.
 */
public class Google {
    private IabHelper mHelper;
    /**
     * Stays false until setup answers, and is false again if setup failed.
     */
    private boolean setupDone = false;

    public void init(Context context, String publicKey) {
        mHelper = new IabHelper(context, publicKey);
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void setup(final IabHelper.OnIabSetupFinishedListener listener) {
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                // Recorded before the caller's listener runs, so isSetupDone already holds the new
                // value inside that listener.
                setupDone = result.isSuccess();
                listener.onIabSetupFinished(result);
            }
        });
    }

    /**
     * Answers with a lookup from sku to the purchase owned for it, or null.
     */
    public void queryAsync(boolean querySkuDetails, final Action2<IabResult, Func1<Purchase, String>> callback) {
        mHelper.queryInventoryAsync(querySkuDetails, new IabHelper.QueryInventoryFinishedListener() {
            @Override
            public void onQueryInventoryFinished(IabResult result, final Inventory inventory) {
                // The lookup holds the inventory from this one query and does not refresh after
                // later purchases or consumes.
                callback.call(result, new Func1<Purchase, String>() {
                    @Override
                    public Purchase call(String sku) {
                        return inventory.getPurchase(sku);
                    }
                });
            }
        });
    }

    public void consumeAsync(Purchase purchase, final Action2<Purchase, IabResult> callback) {
        mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase purchase, IabResult result) {
                callback.call(purchase, result);
            }
        });
    }

    /**
     * The payload travels with the purchase; PayPresenter.verifyOrder reads it back as the order
     * id.
     */
    public void startPay(Activity activity, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String payload) {
        mHelper.launchPurchaseFlow(activity, sku, requestCode, listener, payload);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands the result to the helper and returns the helper's boolean answer unchanged.
        return mHelper.handleActivityResult(requestCode, resultCode, data);
    }
}
