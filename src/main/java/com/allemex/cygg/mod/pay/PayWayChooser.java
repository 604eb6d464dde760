/*
 * Keeps the enabled payment channels in a single shared instance and routes each purchase to a
 * channel's handler. init decodes a bit mask into payWays. pay then either starts the only channel
 * directly or shows a new PayView so the user can pick one, and startPay dispatches the choice to
 * GooglePayDelegate, Google1 or Google2.
 */
package com.allemex.cygg.mod.pay;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.mod.pay.google.Google1;
import com.allemex.cygg.mod.pay.google.Google2;
import com.allemex.cygg.mod.pay.google.GooglePayDelegate;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.utils.common.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

public class PayWayChooser {

    private static PayWayChooser chooser = new PayWayChooser();

    public static PayWayChooser get() {
        return chooser;
    }

    private PayWayChooser() {
    }

    /**
     * Filled by init. Until init sets at least one known bit, pay fails with "pay way unknown".
     */
    private List<PayType> payWays = new ArrayList<PayType>();

    public void init(int ways) {
        payWays.clear();
        // Each bit is 1 shifted by the constant's ordinal: google 2, google0 4, google1 8, google2
        // 16, and the ios bit (1) is ignored. For example, ways = 6 enables google and google0.
        // The list always follows this fixed order, whatever order the bits were set in.
        int g = 1 << PayType.google.ordinal();
        int g0 = 1 << PayType.google0.ordinal();
        int g1 = 1 << PayType.google1.ordinal();
        int g2 = 1 << PayType.google2.ordinal();
        if ((g & ways) != 0) payWays.add(PayType.google);
        if ((ways & g0) != 0) payWays.add(PayType.google0);
        if ((ways & g1) != 0) payWays.add(PayType.google1);
        if ((ways & g2) != 0) payWays.add(PayType.google2);
    }

    public void pay(final ProductInfo rawProduct, final RoleInfo roleInfo, final JSONObject extra, final Callback callback) {
        if (payWays.size() <= 0) {
            callback.failed("pay way unknown");
            return;
        }

        // With two or more channels, the user picks one in PayView. Closing the dialog reaches the
        // caller as failed with the cancel message.
        if (payWays.size() > 1) {    //选支付方式
            new PayView(ActivityUtils.getTopActivity()).startSelect(payWays, new Callback1<PayType>() {
                @Override
                public void success(PayType p) {
                    startPay(p, rawProduct, roleInfo, extra, callback);
                }

                @Override
                public void failed(String msg) {
                    callback.failed(msg);
                }
            });
        } else {    //直接支付
            // With exactly one channel, the dialog is skipped.
            startPay(payWays.get(0), rawProduct, roleInfo, extra, callback);
        }
    }

    private void startPay(PayType way, ProductInfo rawProduct, RoleInfo roleInfo, JSONObject extra, Callback callback) {
        // The handler is chosen by this switch rather than by name: google0 is paid through
        // Google1, and google2 through Google2.
        switch (way) {
            case google:
                GooglePayDelegate.getInstance().pay(rawProduct, roleInfo, extra, callback);
                break;
            case google0:
                Google1.get().pay(rawProduct, roleInfo, extra, callback);
                break;
            case google2:
                Google2.get().pay(rawProduct, roleInfo, extra, callback);
                break;
            default:
                break;
        }
    }
}
