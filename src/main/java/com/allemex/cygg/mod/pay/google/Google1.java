/*
 * Runs a payment that finishes in a card-pay view. setupProduct builds a product table. pay
 * resolves the requested product against that table, asks PayPresenter to create a google1 order,
 * and opens a PayView with the URL the server returns in "extra". Results from the order request
 * and from the view both go to success or failed, which report once to the stored Callback and
 * then drop it. A single shared instance is used, so setupProduct has to run before pay, and only
 * the latest pay's callback is held.
 */
package com.allemex.cygg.mod.pay.google;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayType;
import com.allemex.cygg.mod.pay.PayView;
import com.allemex.cygg.mod.pay.presenter.PayPresenter;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.utils.common.ActivityUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 谷歌支付模式1
 */
public class Google1 {

    private static Google1 instance = new Google1();
    private PayPresenter mPresenter = new PayPresenter();
    /**
     * These two maps form a two-step lookup that setupProduct fills: product id to pay_id, then
     * pay_id to the ProductInfo built from the server data.
     */
    private Map<String, String> proIdMap2PayId = new HashMap<>();
    private Map<String, ProductInfo> payIdMap2Product = new HashMap<>();
    private Callback callback;

    private Google1() {
    }

    public static Google1 get() {
        return instance;
    }

    /**
     * Returns the stored ProductInfo rather than the argument, after copying only the caller's
     * product name onto it. Returns null when the product id was not in the last setupProduct
     * data. The stored object is changed in place, so the name stays on it for later calls.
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

    private String findPayId(ProductInfo product) {
        return proIdMap2PayId.get(product.getProductId());
    }

    public void setupProduct(JSONObject product) {
        if (product == null) {
            return;
        }
        // Clearing first means each call replaces the whole table instead of merging with earlier
        // data.
        proIdMap2PayId.clear();
        payIdMap2Product.clear();
        // Each key is a product id whose value holds currency, amount and pay_id. For example
        // {"p1":{"currency":"USD","amount":"0.99","pay_id":"g1"}} maps p1 to g1, and g1 to a
        // ProductInfo with id p1.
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

    public void pay(final ProductInfo product, final RoleInfo roleInfo, final JSONObject payload, final Callback callback) {
        final ProductInfo productInfo = fillProduct(product);
        // The callback is stored before any check so that the early failures below reach it.
        this.callback = callback;

        if (!LoginDelegate.getInstance().isLogin()) {
            failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }
        if (productInfo == null) {
            failed(ResourceUtil.getString("gcc_request_param_error"));
            return;
        }
        // The server order is created first, and the card view opens only with the URL from the
        // response's "extra" field.
        mPresenter.createOrder(PayType.google1.ordinal(), productInfo, roleInfo, payload
                , new Callback1<JSONObject>() {
                    @Override
                    public void success(JSONObject data) {
                        final String url = data.getString("extra");
                        PayView payView = new PayView(ActivityUtils.getTopActivity());
                        payView.startCardPay(url, new Callback() {
                            @Override
                            public void success() {
                                Google1.this.success();
                            }

                            @Override
                            public void failed(String msg) {
                                Google1.this.failed(msg);
                            }
                        });
                    }

                    @Override
                    public void failed(String msg) {
                        Google1.this.failed(msg);
                    }
                });
    }

    /**
     * Each pay is reported at most once: the callback is cleared after use, so any later outcome
     * for the same payment is ignored.
     */
    private void success() {
        if (callback != null) {
            callback.success();
            callback = null;
        }
    }

    /**
     * Same single-report rule as success, and a null callback makes the call a no-op.
     */
    private void failed(String msg) {
        if (callback != null) {
            callback.failed(msg);
            callback = null;
        }
    }
}
