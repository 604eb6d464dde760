/*
 * Holds the app's settings as plain fields that are set one at a time. It serves them to the rest
 * of the SDK through the IConfig getters. It also hands the product list received at init to each
 * of the three Google pay ways.
 */
package com.allemex.cygg.bean;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.internal.IConfig;
import com.allemex.cygg.mod.pay.google.Google1;
import com.allemex.cygg.mod.pay.google.Google2;
import com.allemex.cygg.mod.pay.google.GooglePayDelegate;

public class ExtraConfig implements IConfig {
    private int appId;
    private String appKey;
    private String fbApplicationId;
    private String googlePublicKey;
    private String email;
    private String pluginPath;

    @Override
    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    @Override
    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public void setFbApplicationId(String fbApplicationId) {
        this.fbApplicationId = fbApplicationId;
    }

    @Override
    public String getGooglePublicKey() {
        return googlePublicKey;
    }

    public void setGooglePublicKey(String googlePublicKey) {
        this.googlePublicKey = googlePublicKey;
    }

    @Override
    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * IConfig calls this value a plugin URL, but it is the same string that setPluginPath stores.
     */
    @Override
    public String getPluginUrl() {
        return pluginPath;
    }

    public void setPluginPath(String pluginPath) {
        this.pluginPath = pluginPath;
    }

    /**
     * Every pay way gets the same product list from init.
     */
    public void dispatchPayWays(JSONObject products) {
        // The order is fixed: first the delegate, then Google1, then Google2. Each receives the
        // very JSONObject reference passed in here.
        GooglePayDelegate.getInstance().setupProduct(products);
        Google1.get().setupProduct(products);
        Google2.get().setupProduct(products);
    }
}
