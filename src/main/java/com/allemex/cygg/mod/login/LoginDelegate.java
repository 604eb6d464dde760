/*
 * The single entry point of the login module. It either opens LoginView in a chosen form or
 * replays the saved user through LoginPresenter, and in both cases it wraps the caller's callback
 * with loggedIn. That wrapper is the only place that sets currentUser and writes the last user to
 * SharedPreferences. As a result, every successful login, register, bind or password change
 * updates both. isLogin and getCurrentUser expose that state to other modules such as payment.
 */
package com.allemex.cygg.mod.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.alibaba.fastjson.JSON;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback2;
import com.allemex.cygg.utils.common.ActivityUtils;
import com.allemex.cygg.utils.common.Utils;

/**
 * Keeps the logged-in user and saves the last one for auto login.
 */
public class LoginDelegate {
    /**
     * Used both as the preferences file name and as the key inside that file.
     */
    private static final String LAST_USER = "gcc_last_user";

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static LoginDelegate instance;
    private LoginPresenter mPresenter = new LoginPresenter();
    /**
     * Null until a login succeeds; nothing here sets it back to null.
     */
    private UserInfo currentUser;

    private LoginDelegate() {
    }

    public static LoginDelegate getInstance() {
        if (instance == null) {
            instance = new LoginDelegate();
        }
        return instance;
    }

    public void login(Callback1<UserInfo> callback) {
        // Opens the dialog over the current top activity. A null user makes LoginView's submit
        // start from a new UserInfo.
        new LoginView(ActivityUtils.getTopActivity()).start(LoginView.Layout.login, null, loggedIn(callback));
    }

    /**
     * Logs the saved user in without a dialog; with none saved, opens the login dialog.
     */
    public void autoLogin(Callback1<UserInfo> callback) {
        // The stored value is the JSON of the last successful user, as loggedIn wrote it.
        String saved = preferences().getString(LAST_USER, null);
        if (saved == null) {
            login(callback);
            return;
        }
        final Callback1<UserInfo> result = loggedIn(callback);
        // The saved UserInfo is sent to the presenter as it was stored. If that login fails, no
        // dialog opens and the caller only receives the message.
        mPresenter.login(JSON.parseObject(saved, UserInfo.class), new Callback2<String, UserInfo>() {
            @Override
            public void success(String msg, UserInfo user) {
                result.success(user);
            }

            @Override
            public void failed(String message) {
                result.failed(message);
            }
        });
    }

    /**
     * A guest who can bind gets the bind form instead.
     */
    public void changePassword(Callback1<UserInfo> callback) {
        if (!isLogin()) {
            callback.failed(ResourceUtil.getString("gcc_not_login"));
            return;
        }
        // Type 1 means guest. A guest with canBind true gets the bind form. Any other user,
        // whether an account user or a guest that can no longer bind, gets the password form.
        LoginView.Layout layout = currentUser.getType() == 1 && currentUser.isCanBind()
                ? LoginView.Layout.bind : LoginView.Layout.password;
        new LoginView(ActivityUtils.getTopActivity()).start(layout, currentUser, loggedIn(callback));
    }

    public void help() {
        // Opens a mail app addressed to the configured email. If no app handles mailto,
        // startActivity throws ActivityNotFoundException.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + CyggSDK.getConfig().getEmail()));
        ActivityUtils.getTopActivity().startActivity(intent);
    }

    /**
     * The login module starts no activity for a result.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public boolean isLogin() {
        return currentUser != null;
    }

    public UserInfo getCurrentUser() {
        return currentUser;
    }

    /**
     * Wraps a caller's callback so that success first records the user in memory and in
     * preferences, then notifies the caller. Failure passes through unchanged.
     */
    private Callback1<UserInfo> loggedIn(final Callback1<UserInfo> callback) {
        return new Callback1<UserInfo>() {
            @Override
            public void success(UserInfo user) {
                currentUser = user;
                // apply() writes in the background, so the caller can hear of success before the
                // disk write finishes.
                preferences().edit().putString(LAST_USER, JSON.toJSONString(user)).apply();
                callback.success(user);
            }

            @Override
            public void failed(String message) {
                callback.failed(message);
            }
        };
    }

    private SharedPreferences preferences() {
        return Utils.getApp().getSharedPreferences(LAST_USER, Context.MODE_PRIVATE);
    }
}
