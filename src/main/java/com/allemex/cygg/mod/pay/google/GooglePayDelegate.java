/*
 * Drives in-app purchases through the Google helper. pay checks login and resolves the product,
 * connects the billing helper if needed, and looks for an earlier, never-consumed purchase of the
 * same pay id. Such a purchase is verified with the server and consumed before a new order is
 * created. createOrder then asks the server for an order, starts the purchase with the order id,
 * verifies the result and consumes it. A loading dialog covers the server calls, and every path
 * ends in success or failed, which close the dialog and report once to the stored Callback.
 */
package com.allemex.cygg.mod.pay.google;

import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayException;
import com.allemex.cygg.mod.pay.PayType;
import com.allemex.cygg.mod.pay.google.helper.Google;
import com.allemex.cygg.mod.pay.google.helper.IabHelper;
import com.allemex.cygg.mod.pay.google.helper.IabResult;
import com.allemex.cygg.mod.pay.google.helper.Purchase;
import com.allemex.cygg.mod.pay.presenter.PayPresenter;
import com.allemex.cygg.struct.action.Action0;
import com.allemex.cygg.struct.action.Action2;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.func.Func1;
import com.allemex.cygg.utils.common.ActivityUtils;
import com.allemex.cygg.utils.common.Utils;
import com.allemex.cygg.utils.widget.loading.LoadingDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GooglePayDelegate {

    /**
     * Created on the first getInstance call, so the constructor's helper init reads the app
     * context and the configured public key at that moment.
     */
    private static GooglePayDelegate instance;
    private Google mGoogle = new Google();
    private PayPresenter mPresenter = new PayPresenter();
    /**
     * Lookup tables filled by setupProduct: product id to pay_id, and pay_id to the ProductInfo
     * built from currency and amount.
     */
    private Map<String, String> proIdMap2PayId = new HashMap<>();
    private Map<String, ProductInfo> payIdMap2Product = new HashMap<>();
    /**
     * Only one payment callback is held: a new pay replaces it, and the previous caller gets no
     * further report.
     */
    private Callback callback;

    private LoadingDialog loading = null;

    private GooglePayDelegate() {
        mGoogle.init(Utils.getApp(), CyggSDK.getConfig().getGooglePublicKey());
    }

    public static GooglePayDelegate getInstance() {
        if (instance == null) {
            instance = new GooglePayDelegate();
        }
        return instance;
    }

    public void setupProduct(JSONObject product) {
        if (product == null) {
            return;
        }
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
     * Returns a new list, so changes to it do not touch the map. Its order follows the HashMap,
     * not the order of the setupProduct input.
     */
    private List<ProductInfo> getProductList() {
        return new ArrayList<>(payIdMap2Product.values());
    }

    /**
     * Request code 10000 is handled as in Google2. Every other code, including the 9999 that
     * createOrder passes to startPay, goes to the helper so it can finish its purchase flow.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 10000) {    // pay
            if (resultCode == 1) {
                success();
            } else {
                String defMsg = ResourceUtil.getString("gcc_google2_pay_failed");
                failed(data != null ? data.getStringExtra("message") : defMsg);
            }
        } else {    // google
            mGoogle.handleActivityResult(requestCode, resultCode, data);
        }
    }

    public void pay(final ProductInfo product, final RoleInfo roleInfo, final JSONObject payload, final Callback callback) {
        // Stored before the checks so that the login and product failures below reach this caller.
        this.callback = callback;
        if (!LoginDelegate.getInstance().isLogin()) {
            failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }
        final ProductInfo productInfo = fillProduct(product);
        if (productInfo == null) {
            failed(ResourceUtil.getString("gcc_request_param_error"));
            return;
        }
        // The steps nest: connect, then query for an unconsumed purchase, then either clear that
        // purchase or go straight to createOrder.
        connectGoogle(new Action0() {
            @Override
            public void call() {
                checkUnconsumedOrder(productInfo, new Action2<Purchase, Exception>() {
                    @Override
                    public void call(final Purchase purchase, Exception e) {
                        if (e != null) {
                            failed(e.getMessage());
                        } else if (purchase != null) {
                            showLoading();
                            mPresenter.verifyOrder(purchase, new Callback() {
                                @Override
                                public void success() {
                                    stopLoading();
                                    consumeOrderByGoogle(purchase, new Action0() {
                                        @Override
                                        public void call() {
                                            createOrder(productInfo, roleInfo, payload);
                                        }
                                    });
                                }

                                @Override
                                public void failed(String msg) {
                                    stopLoading();
                                    GooglePayDelegate.this.failed(msg);
                                }
                            });
                        } else {
                            // No leftover purchase was found for this pay id, so the new order
                            // starts at once.
                            createOrder(productInfo, roleInfo, payload);
                        }
                    }
                });
            }
        });
    }

    /**
     * The IabResult is not inspected, so the next step runs whether consumption worked or not.
     */
    private void consumeOrderByGoogle(Purchase purchase, final Action0 callback) {
        mGoogle.consumeAsync(purchase, new Action2<Purchase, IabResult>() {
            @Override
            public void call(Purchase purchase, IabResult iabResult) {
                callback.call();
            }
        });
    }

    private void createOrder(final ProductInfo product, RoleInfo roleInfo, JSONObject payload) {
        // The dialog covers only the server order request: it is closed on success before the
        // purchase screen starts, and the verification that follows runs without it.
        showLoading();
        mPresenter.createOrder(PayType.google.ordinal(), product, roleInfo, payload
                , new Callback1<JSONObject>() {
                    @Override
                    public void success(JSONObject data) {
                        stopLoading();
                        // The server order id is passed to startPay as its last argument, together
                        // with request code 9999, which onActivityResult sends to the helper.
                        String orderId = data.getString("id");
                        mGoogle.startPay(ActivityUtils.getTopActivity(), findPayId(product),
                                9999, new IabHelper.OnIabPurchaseFinishedListener() {
                                    @Override
                                    public void onIabPurchaseFinished(IabResult result, final Purchase purchase) {
                                        // Only a successful result with purchase state 0 goes on
                                        // to server verification and consumption. Anything else
                                        // reports the helper's message.
                                        if (result.isSuccess() && purchase.getPurchaseState() == 0) {
                                            mPresenter.verifyOrder(purchase, new Callback() {
                                                @Override
                                                public void success() {
                                                    // Success is reported only after the purchase has
                                                    // been both verified and consumed.
                                                    consumeOrderByGoogle(purchase, new Action0() {
                                                        @Override
                                                        public void call() {
                                                            GooglePayDelegate.this.success();
                                                        }
                                                    });
                                                }

                                                @Override
                                                public void failed(String msg) {
                                                    GooglePayDelegate.this.failed(msg);
                                                }
                                            });
                                        } else {
                                            failed(result.getMessage());
                                        }
                                    }
                                }, orderId);
                    }

                    @Override
                    public void failed(String msg) {
                        stopLoading();
                        GooglePayDelegate.this.failed(msg);
                    }
                });
    }

    private String findPayId(ProductInfo product) {
        return proIdMap2PayId.get(product.getProductId());
    }

    /**
     * Returns the shared stored ProductInfo with the caller's name copied onto it, or null when
     * setupProduct did not list the product id.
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

    /**
     * Queries purchases and uses the returned lookup to find one for this product's pay id. On
     * success the callback gets the purchase or null, with a null exception. On failure it gets a
     * null purchase and a PayException carrying the helper's message.
     */
    private void checkUnconsumedOrder(final ProductInfo product, final Action2<Purchase, Exception> callback) {
        mGoogle.queryAsync(true, new Action2<IabResult, Func1<Purchase, String>>() {
            @Override
            public void call(IabResult iabResult, Func1<Purchase, String> func1) {
                Purchase purchase = null;
                Exception e = null;
                if (iabResult.isSuccess()) {
                    purchase = func1.call(findPayId(product));
                } else {
                    e = new PayException(iabResult.getMessage());
                }
                callback.call(purchase, e);
            }
        });
    }

    /**
     * Setup runs only while the helper reports it is not done. A failed setup reports through
     * failed and never runs the callback, so the payment stops there.
     */
    private void connectGoogle(final Action0 callback) {
        if (!mGoogle.isSetupDone()) {
            mGoogle.setup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        failed(ResourceUtil.getString("gcc_connect_google_failed"));
                    } else {
                        callback.call();
                    }
                }
            });
        } else {
            callback.call();
        }
    }

    /**
     * Both outcomes close any loading dialog first, even when no callback is left to report to.
     */
    private void failed(String msg) {
        clean();
        if (callback == null) {
            return;
        }
        callback.failed(msg);
        callback = null;
    }

    private void success() {
        clean();
        if (callback == null) {
            return;
        }
        callback.success();
        callback = null;
    }

    /**
     * Each call creates a new dialog and overwrites the field, so stopLoading and clean can only
     * close the most recent one.
     */
    private void showLoading() {
        loading = new LoadingDialog(ActivityUtils.getTopActivity());
        loading.setTextSize(14);
        loading.show();
    }

    private void stopLoading() {
        if (loading != null) {
            loading.close();
            loading = null;
        }
    }

    /**
     * Closes and forgets the dialog the same way stopLoading does; success and failed call it as
     * their first step.
     */
    private void clean() {
        if (loading != null) {
            loading.close();
            loading = null;
        }
    }
}
