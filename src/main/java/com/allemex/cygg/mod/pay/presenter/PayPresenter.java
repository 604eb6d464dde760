/*
 * Talks to the payment server in two steps. createOrder registers an order for the logged-in user
 * before the store purchase, and verifyOrder sends the finished store purchase back to be checked.
 * Both start from HttpNetwork.getParamMap, so appId and deviceId go with every call. Both also
 * turn NetCallback answers into the SDK's simpler callbacks, dropping the numeric code.
 */
package com.allemex.cygg.mod.pay.presenter;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.google.helper.Purchase;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.pay.PayApi;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public class PayPresenter {

    /**
     * Makes the order of the logged-in user; its data holds the order "id" and the pay way's "extra".
     */
    public void createOrder(int payType, ProductInfo product, RoleInfo role, JSONObject payload, final Callback1<JSONObject> callback) {
        Map<String, Object> params = HttpNetwork.getParamMap();
        // Needs a logged-in user. With none, getCurrentUser returns null and this line throws a
        // NullPointerException.
        params.put("userId", LoginDelegate.getInstance().getCurrentUser().getUid());
        params.put("payType", payType);
        params.put("productId", product.getProductId());
        params.put("amount", product.getAmount());
        params.put("currency", product.getCurrency());
        params.put("roleId", role.getRoleId());
        params.put("serverId", role.getServerId());
        // The payload object goes into the form as its String.valueOf text, which for a fastjson
        // JSONObject is its JSON. A null payload is left out of the form.
        params.put("payload", payload);
        Api.<PayApi>get().createOrder(params, new NetCallback() {
            @Override
            public void success(String msg, JSONObject data) {
                // data is null if the server answered code 0 without a data field.
                callback.success(data);
            }

            @Override
            public void failed(int code, String msg) {
                // The numeric code is dropped, including -1 for network errors; only the message
                // reaches the caller.
                callback.failed(msg);
            }
        });
    }

    /**
     * The purchase carries its order id as developer payload.
     */
    public void verifyOrder(Purchase purchase, final Callback callback) {
        Map<String, Object> params = HttpNetwork.getParamMap();
        // Relies on startPay having been given the order id as the payload. A purchase made with
        // any other payload sends that value as orderId.
        params.put("orderId", purchase.getDeveloperPayload());
        params.put("purchaseData", purchase.getOriginalJson());
        params.put("signature", purchase.getSignature());
        Api.<PayApi>get().verifyOrder(params, new NetCallback() {
            @Override
            public void success(String msg, JSONObject data) {
                // Any data in the answer is ignored; code 0 alone counts as verified.
                callback.success();
            }

            @Override
            public void failed(int code, String msg) {
                callback.failed(msg);
            }
        });
    }
}
