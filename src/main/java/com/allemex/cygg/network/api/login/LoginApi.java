/*
 * The account endpoints: login, register, bind and password change. Each is a form POST answered
 * through a NetCallback, and Api implements them.
 */
package com.allemex.cygg.network.api.login;

import com.allemex.cygg.struct.callback.NetCallback;

import java.util.Map;

public interface LoginApi {
    void login(Map<String, Object> params, NetCallback callback);

    void register(Map<String, Object> params, NetCallback callback);

    void bind(Map<String, Object> params, NetCallback callback);

    void updatePassword(Map<String, Object> params, NetCallback callback);
}
