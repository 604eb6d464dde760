/*
 * Hands a payment to a separate installed app. pay checks that the app is present and that the
 * user is logged in, then resolves the product against the table from setupProduct. It then starts
 * an activity through a custom-scheme VIEW intent that carries app, user, product, role and
 * payload data. The result comes back through onActivityResult, which the host activity must
 * forward, and is reported once to the stored Callback. If the app is missing, the failure is
 * reported and a tip view is shown in place of the payment.
 */
package com.allemex.cygg.mod.pay.google;

import android.content.Intent;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayView;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.utils.common.ActivityUtils;
import com.allemex.cygg.utils.common.AppUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 谷歌支付模式2
 * 跳转到外部支付 APP
 */
public class Google2 {

    private static Google2 instance = new Google2();

    /**
     * Lookup tables filled by setupProduct in the same format as Google1: product id to pay_id,
     * then pay_id to the ProductInfo.
     */
    private Map<String, String> proIdMap2PayId = new HashMap<>();
    private Map<String, ProductInfo> payIdMap2Product = new HashMap<>();
    private Callback callback;

    private Google2() {
    }

    public static Google2 get() {
        return instance;
    }

    public void setupProduct(JSONObject product) {
        if (product == null) {
            return;
        }
        // Clearing first makes each call replace the table rather than add to it.
        proIdMap2PayId.clear();
        payIdMap2Product.clear();
        for (String productId : product.keySet()) {
            JSONObject obj = product.getJSONObject(productId);
            ProductInfo productInfo = new ProductInfo();
            productInfo.setProductId(productId);
            productInfo.setCurrency(obj.getString("currency"));
            productInfo.setAmount(obj.getString("amount"));
            String payId = obj.getString("pay_id");
            proIdMap2PayId.put(productId, payId);
            payIdMap2Product.put(payId, productInfo);
        }
    }

    /**
     * Returns the shared stored ProductInfo with the caller's product name copied onto it, or null
     * for a product id not in the table.
     */
    private ProductInfo fillProduct(ProductInfo product) {
        String payId = proIdMap2PayId.get(product.getProductId());
        if (payId == null) {
            return null;
        }
        ProductInfo productInfo = payIdMap2Product.get(payId);
        productInfo.setProductName(product.getProductName());
        return productInfo;
    }

    public void pay(final ProductInfo product, final RoleInfo roleInfo, final JSONObject payload, final Callback callback) {
        // Stored first so that every early failure below is reported to this caller.
        this.callback = callback;
        // The install check comes before the login check, so a missing app is reported even for a
        // logged-out user. failed runs before startTip, so the callback is already cleared when
        // the tip appears.
        if (!AppUtils.isAppInstalled("com.miniplayer.gofs")) {
            failed(ResourceUtil.getString("gcc_google2_not_install"));
            PayView payView = new PayView(ActivityUtils.getTopActivity());
            payView.startTip();
            return;
        }
        if (!LoginDelegate.getInstance().isLogin()) {
            failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }
        ProductInfo productInfo = fillProduct(product);
        if (productInfo == null) {
            failed(ResourceUtil.getString("gcc_request_param_error"));
            return;
        }
        // The request code 10000 passed to startActivityForResult below is the only one
        // onActivityResult accepts, so the two values must stay equal.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("cygg://com.gcc.sdk"));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("action", 10000);
        intent.putExtra("appKey", CyggSDK.getConfig().getAppKey());
        intent.putExtra("appId", CyggSDK.getConfig().getAppId());
        intent.putExtra("uid", LoginDelegate.getInstance().getCurrentUser().getUid());
        intent.putExtra("googlePayId", getPayId(productInfo));
        // Product, role and payload are sent as JSON strings; googlePayId is the pay_id for the
        // product, looked up again by getPayId.
        intent.putExtra("product", JSON.toJSONString(productInfo));
        intent.putExtra("role", JSON.toJSONString(roleInfo));
        intent.putExtra("payload", JSON.toJSONString(payload));
        ActivityUtils.getTopActivity().startActivityForResult(intent, 10000);
    }

    private String getPayId(ProductInfo product) {
        return proIdMap2PayId.get(product.getProductId());
    }

    /**
     * Only request code 10000 is handled. A resultCode of 1 counts as success and any other value
     * as failure. When data is present, its "message" extra is passed on as it is, even if that
     * extra is missing. The default text is used only when data itself is null.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {    // pay
            if (resultCode == 1) {
                success();
            } else {
                String defMsg = ResourceUtil.getString("gcc_google2_pay_failed");
                failed(data != null ? data.getStringExtra("message") : defMsg);
            }
        }
    }

    /**
     * Reports once and then clears the callback, so a repeated result for the same payment is
     * dropped.
     */
    private void failed(String msg) {
        if (callback == null) {
            return;
        }
        callback.failed(msg);
        callback = null;
    }

    private void success() {
        if (callback == null) {
            return;
        }
        callback.success();
        callback = null;
    }
}
