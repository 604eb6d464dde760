/*
 * The two order endpoints, create and verify, called by PayPresenter and implemented by Api.
 */
package com.allemex.cygg.network.api.pay;

import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface PayApi {
    void createOrder(Map<String, Object> params, NetCallback callback);

    void verifyOrder(Map<String, Object> params, NetCallback callback);
}
