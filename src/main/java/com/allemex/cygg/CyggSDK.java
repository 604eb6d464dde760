/*
 * Process-wide singleton front end for the SDK. initializeSdk must run first: it reads
 * kt.properties, points Api at the test or formal server, and stores the app id and key in the
 * shared config. It then fetches remote configs that set the pay key, support email, plugin path,
 * pay ways and products. Login, password change and help go to LoginDelegate, and payment goes to
 * PayWayChooser. Activity results fan out to the login handler and two Google pay handlers, and
 * the lifecycle hooks do nothing.
 */
package com.allemex.cygg;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.ExtraConfig;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.internal.IConfig;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.mod.pay.PayWayChooser;
import com.allemex.cygg.mod.pay.google.Google2;
import com.allemex.cygg.mod.pay.google.GooglePayDelegate;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.init.InitializeApi;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.NetCallback;
import com.allemex.cygg.utils.ReadProperties;
import com.allemex.cygg.utils.common.Utils;

import java.util.Map;

public class CyggSDK {
    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static CyggSDK instance = new CyggSDK();
    /**
     * Declared as IConfig but always an ExtraConfig; initializeSdk relies on that cast to fill it
     * in.
     */
    private final IConfig config = new ExtraConfig();

    private CyggSDK() {

    }

    public void onCreate(Bundle savedInstanceState) {

    }

    public void initializeSdk(Context activity, final Callback callback) {
        String configFile = "kt.properties";
        Map map = ReadProperties.getProperties(activity, configFile);
        // mode and appId must be present and numeric, or this throws before any request is made.
        // mode 0 selects the test server; any other number selects the formal one.
        int mode = Integer.valueOf(map.get("mode").toString());
        if (mode == 0){
            toggleServer(true);
        }else{
            toggleServer(false);
        }
        int appId = Integer.valueOf(map.get("appId").toString());
        String appKey = String.valueOf(map.get("appKey"));

        final ExtraConfig config = (ExtraConfig) this.config;
        config.setAppId(appId);
        config.setAppKey(appKey);
        Utils.init(activity);
        config.setFbApplicationId(ResourceUtil.getString("facebook_app_id"));
        Map<String, Object> paramMap = HttpNetwork.getParamMap();
        Api.<InitializeApi>get().initialize(paramMap, new NetCallback() {

            @Override
            public void success(String source, JSONObject sourceData) {
                JSONObject configs = sourceData.getJSONObject("configs");
                config.setGooglePublicKey(configs.getString("googleKey"));
                config.setEmail(configs.getString("csEmail"));
                config.setPluginPath(configs.getString("payPluginUrl"));
                Integer payWays = configs.getInteger("payWays");
                if (payWays == null) {
                    payWays = 1;//避免 payWays 字段不存在的情况。
                }
                // Pay ways are set before products are dispatched and before any pay call, since
                // pay goes through this same PayWayChooser.
                PayWayChooser.get().init(payWays);

                // Errors while dispatching products are only printed, so init still reports
                // success even when the products block is missing or malformed.
                try {
                    JSONObject products = sourceData.getJSONObject("products");
                    config.dispatchPayWays(products);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                callback.success();
            }

            @Override
            public void failed(int errorCode, String str) {
                // Only the message is passed on; errorCode is dropped.
                callback.failed(str);
            }
        });
    }

    public void login(Callback1<UserInfo> callback) {
        LoginDelegate.getInstance().login(callback);
    }

    public void autoLogin(Callback1<UserInfo> callback) {
        LoginDelegate.getInstance().autoLogin(callback);
    }

    public void changePassword(Callback1<UserInfo> callback){
        LoginDelegate.getInstance().changePassword(callback);
    }

    public void pay(ProductInfo productInfo, RoleInfo roleInfo, JSONObject extInfo, Callback callback) {
        PayWayChooser.get().pay(productInfo, roleInfo, extInfo, callback);
    }

    public void onPause() {

    }

    public void onResume() {

    }

    public void onStart() {

    }

    public void onStop() {

    }

    public void help() {
        LoginDelegate.getInstance().help();
    }

    /**
     * Each result is offered to all three handlers, in this order.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LoginDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
        GooglePayDelegate.getInstance().onActivityResult(requestCode, resultCode, data);
        Google2.get().onActivityResult(requestCode, resultCode, data);
    }

    public void toggleServer(boolean isTest) {
        if (isTest) {
            Api.toggleTest();
        } else {
            Api.toggleFormal();
        }
    }

    public static CyggSDK getInstance() {
        return instance;
    }

    /**
     * Its values are filled by initializeSdk, so fields read before its success callback are still
     * unset.
     */
    public static IConfig getConfig() {
        return getInstance().config;
    }
}
