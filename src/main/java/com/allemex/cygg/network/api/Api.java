/*
 * One object implements every server endpoint, each a form POST to the base URL plus a fixed path.
 * get() returns that object cast to whichever interface the caller names. toggleTest and
 * toggleFormal switch the shared base URL for all later requests.
 */
package com.allemex.cygg.network.api;

import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.init.InitializeApi;
import com.allemex.cygg.network.api.login.LoginApi;
import com.allemex.cygg.network.api.pay.PayApi;
import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public class Api implements InitializeApi, LoginApi, PayApi {
    private static final String TEST_URL = "http://localhost:8686/";
    private static final String FORMAL_URL = "https://sdk.example.com/";

    private static final Api instance = new Api();
    /**
     * Starts on the formal server. A toggle changes the URL for every call made afterwards, from
     * any module.
     */
    private static String baseUrl = FORMAL_URL;

    private Api() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get() {
        // An unchecked cast: T is whatever the call site names, as in Api.<PayApi>get(). Naming a
        // type that Api does not implement throws ClassCastException at the call site.
        return (T) instance;
    }

    public static void toggleTest() {
        baseUrl = TEST_URL;
    }

    public static void toggleFormal() {
        baseUrl = FORMAL_URL;
    }

    @Override
    public void initialize(Map<String, Object> params, NetCallback callback) {
        // Each path is appended directly to baseUrl, so both base URLs end with a slash.
        HttpNetwork.post(baseUrl + "init", params, callback);
    }

    @Override
    public void login(Map<String, Object> params, NetCallback callback) {
        HttpNetwork.post(baseUrl + "login", params, callback);
    }

    @Override
    public void register(Map<String, Object> params, NetCallback callback) {
        HttpNetwork.post(baseUrl + "register", params, callback);
    }

    @Override
    public void bind(Map<String, Object> params, NetCallback callback) {
        HttpNetwork.post(baseUrl + "bind", params, callback);
    }

    @Override
    public void updatePassword(Map<String, Object> params, NetCallback callback) {
        HttpNetwork.post(baseUrl + "updatePassword", params, callback);
    }

    @Override
    public void createOrder(Map<String, Object> params, NetCallback callback) {
        HttpNetwork.post(baseUrl + "createOrder", params, callback);
    }

    @Override
    public void verifyOrder(Map<String, Object> params, NetCallback callback) {
        HttpNetwork.post(baseUrl + "verifyOrder", params, callback);
    }
}
