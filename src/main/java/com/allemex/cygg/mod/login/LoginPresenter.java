/*
 * Validates account input locally, then calls the login API for four account flows: login, bind,
 * register and password change. Each method stores the given UserInfo in lastUser. It then rejects
 * bad input through callback.failed with a localized string before any request is made, and builds
 * its parameters from HttpNetwork.getParamMap. On success it copies response fields into lastUser
 * and passes it to callback.success. On a server failure only the message goes on; the numeric
 * code is dropped.
 */
package com.allemex.cygg.mod.login;

import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.network.HttpNetwork;
import com.allemex.cygg.network.api.Api;
import com.allemex.cygg.network.api.login.LoginApi;
import com.allemex.cygg.struct.callback.Callback2;
import com.allemex.cygg.struct.callback.NetCallback;
import com.allemex.cygg.utils.common.RegexUtils;

import java.util.Map;

class LoginPresenter {
    /**
     * Every call replaces this field. The response handlers update and return whatever it holds
     * when they run, which is the UserInfo most recently passed in.
     */
    private UserInfo lastUser;

    void login(UserInfo user, Callback2<String, UserInfo> callback) {
        lastUser = user;
        // Any other type skips the username and password checks and goes straight to the request.
        if (lastUser.getType() == 0) { // 非游客登陆时校验
            if (!RegexUtils.isValidUserInfo(user.getUsername())) {
                callback.failed(ResourceUtil.getString("gcc_invalid_username"));
                return;
            }
            if (!RegexUtils.isValidUserInfo(user.getPassword())) {
                callback.failed(ResourceUtil.getString("gcc_invalid_password"));
                return;
            }
        }
        // The user's fields are added on top of the base map that HttpNetwork.getParamMap returns,
        // so a key of the same name here takes precedence.
        Map<String, Object> params = HttpNetwork.getParamMap();
        params.put("userName", user.getUsername());
        params.put("password", user.getPassword());
        params.put("userType", user.getType());
        Api.<LoginApi>get().login(params, new NetCallback() {
            @Override
            public void success(String msg, JSONObject data) {
                // The response's token, id and canBind are all copied into lastUser before the
                // caller is notified, so the callback receives a user that already carries the
                // session token.
                lastUser.setToken(data.getString("token"));
                lastUser.setUid(data.getString("id"));
                lastUser.setCanBind(data.getBoolean("canBind"));
                callback.success(msg, lastUser);
            }

            @Override
            public void failed(int code, String message) {
                // The server's code is discarded here; the caller only ever sees the message
                // string.
                callback.failed(message);
            }
        });
    }

    /**
     * Sends a username and password for the account whose uid is already in user. Unlike login,
     * validation always runs, and the password must also equal the confirmation.
     */
    void bind(UserInfo user, Callback2<String, UserInfo> callback) {
        lastUser = user;
        if (!RegexUtils.isValidUserInfo(user.getUsername())) {
            callback.failed(ResourceUtil.getString("gcc_invalid_username"));
            return;
        }
        if (!RegexUtils.isValidUserInfo(user.getPassword())) {
            callback.failed(ResourceUtil.getString("gcc_invalid_password"));
            return;
        }
        // This runs after both format checks, so a badly formed password reports invalid rather
        // than mismatch.
        if (!user.getPassword().equals(user.getConfirm())) {
            callback.failed(ResourceUtil.getString("gcc_password_mismatch"));
            return;
        }
        Map<String, Object> params = HttpNetwork.getParamMap();
        params.put("userId", user.getUid());
        params.put("userName", user.getUsername());
        params.put("password", user.getPassword());
        Api.<LoginApi>get().bind(params, new NetCallback() {
            @Override
            public void success(String msg, JSONObject data) {
                // The server's name and id overwrite the local values. No token is written, so
                // lastUser keeps whatever token it already had.
                lastUser.setUsername(data.getString("name"));
                lastUser.setUid(data.getString("id"));
                callback.success(msg, lastUser);
            }

            @Override
            public void failed(int code, String message) {
                callback.failed(message);
            }
        });
    }

    /**
     * Runs the same three checks as bind but sends no userId. On success it fills token, id and
     * canBind exactly as login does.
     */
    void register(UserInfo user, Callback2<String, UserInfo> callback) {
        lastUser = user;
        if (!RegexUtils.isValidUserInfo(user.getUsername())) {
            callback.failed(ResourceUtil.getString("gcc_invalid_username"));
            return;
        }
        if (!RegexUtils.isValidUserInfo(user.getPassword())) {
            callback.failed(ResourceUtil.getString("gcc_invalid_password"));
            return;
        }
        if (!user.getPassword().equals(user.getConfirm())) {
            callback.failed(ResourceUtil.getString("gcc_password_mismatch"));
            return;
        }
        Map<String, Object> params = HttpNetwork.getParamMap();
        params.put("userName", user.getUsername());
        params.put("password", user.getPassword());
        Api.<LoginApi>get().register(params, new NetCallback() {
            @Override
            public void success(String msg, JSONObject data) {
                lastUser.setToken(data.getString("token"));
                lastUser.setUid(data.getString("id"));
                lastUser.setCanBind(data.getBoolean("canBind"));
                callback.success(msg, lastUser);
            }

            @Override
            public void failed(int code, String message) {
                callback.failed(message);
            }
        });
    }

    /**
     * Changes the password for the uid in user. An invalid old password and an invalid new
     * password give the same message, so the caller cannot tell which one failed.
     */
    void updatePwd(UserInfo user, Callback2<String, UserInfo> callback) {
        lastUser = user;
        if (!RegexUtils.isValidUserInfo(user.getOldPwd())) {
            callback.failed(ResourceUtil.getString("gcc_invalid_password"));
            return;
        }
        if (!RegexUtils.isValidUserInfo(user.getPassword())) {
            callback.failed(ResourceUtil.getString("gcc_invalid_password"));
            return;
        }
        if (!user.getPassword().equals(user.getConfirm())) {
            callback.failed(ResourceUtil.getString("gcc_password_mismatch"));
            return;
        }
        Map<String, Object> params = HttpNetwork.getParamMap();
        params.put("oldPassword", user.getOldPwd());
        params.put("password", user.getPassword());
        params.put("userId", user.getUid());
        Api.<LoginApi>get().updatePassword(params, new NetCallback() {
            @Override
            public void success(String msg, JSONObject data) {
                // Nothing is read from the response; lastUser is handed back as it was sent.
                callback.success(msg, lastUser);
            }

            @Override
            public void failed(int code, String message) {
                callback.failed(message);
            }
        });
    }
}
