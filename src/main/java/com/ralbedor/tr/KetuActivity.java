/*
 * Unity-facing activity that bridges game calls to CyggSDK and reports results through an
 * ISDKCallback as strings. The game registers its callback with Initialize, then calls autoLogin,
 * login, pay or help. Each of these hops to the UI thread of UnityPlayer.currentActivity before
 * calling the SDK. Initialization also starts from onCreate, and the shared initialized flag lets
 * a later Initialize report success at once. Login results are sent as UserInfo JSON, and payment
 * success as the original payload JSON.
 */
package com.ralbedor.tr;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.alibaba.fastjson.JSONObject;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.ProductInfo;
import com.allemex.cygg.bean.RoleInfo;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.struct.callback.Callback;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.utils.common.ToastUtils;
import com.unity3d.player.UnityPlayer;

public class KetuActivity extends MessagingUnityPlayerActivity {
    /**
     * Set true on init success and false on failure, by either onCreate's or Initialize's request.
     */
    public boolean initialized = false;
    /**
     * Receives every result, but each use checks for null, so results arriving before Initialize
     * are dropped.
     */
    public ISDKCallback callback = null;

    public void Initialize(ISDKCallback cb) {

        // Stored even on the early-return path, so later login and pay results still reach it.
        this.callback = cb;
        // Captured now, so this request's result goes to this cb even if Initialize is called
        // again with another callback before it completes.
        final ISDKCallback initCallback = this.callback;
        // If an earlier init already succeeded, success is reported straight away without a second
        // request.
        if (this.initialized) {
            if (initCallback != null) {
                initCallback.initSuccess("");
            }
            return;
        }

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CyggSDK.getInstance().initializeSdk(UnityPlayer.currentActivity, new Callback() {
                    @Override
                    public void success() {
                        initialized = true;
                        if (initCallback != null) {
                            initCallback.initSuccess("");
                        }
                    }

                    @Override
                    public void failed(String message) {
                        initialized = false;
                        // Failure is shown as a short toast as well as passed to the callback.
                        ToastUtils.showShort("Init Fail:" + message);

                        if (initCallback != null) {
                            initCallback.initFailed(message);
                        }
                    }
                });
            }
        });
    }

    public boolean isInitialized() {
        return initialized;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs as soon as the activity is created, and its result goes to whatever callback is set
        // when it completes. A game that calls Initialize before then can therefore receive both
        // this result and the one from its own request.
        CyggSDK.getInstance().initializeSdk(this, new Callback() {
            @Override
            public void success() {
                initialized = true;
                if (callback != null) {
                    callback.initSuccess("");
                }
            }

            @Override
            public void failed(String message) {
                initialized = false;
                ToastUtils.showShort("Init Fail:" + message);
                if (callback != null) {
                    callback.initFailed(message);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded after the Unity activity handles it, so the SDK's login and pay flows get
        // their results.
        CyggSDK.getInstance().onActivityResult(requestCode, resultCode, data);
    }


    public void autoLogin() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CyggSDK.getInstance().autoLogin(new Callback1<UserInfo>() {
                    @Override
                    public void success(UserInfo userInfo) {
                        if (callback != null) {
                            try {
                                // Serialization and callback errors are logged under the tag Unity
                                // instead of being thrown on the UI thread.
                                String msg = JSONObject.toJSONString(userInfo);
                                callback.autoLoginSuccess(msg);
                            } catch (Exception ex) {
                                Log.e("Unity", "autoLoginSuccess", ex);
                            }
                        }
                    }

                    @Override
                    public void failed(String message) {
                        if (callback != null) {
                            callback.autoLoginFailed(message);
                        }
                    }
                });
            }
        });
    }

    public void login() {

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CyggSDK.getInstance().login(new Callback1<UserInfo>() {

                    @Override
                    public void success(UserInfo userInfo) {
                        if (callback != null) {
                            try {
                                String msg = JSONObject.toJSONString(userInfo);
                                callback.loginSuccess(msg);
                            } catch (Exception ex) {
                                Log.e("Unity", "loginSuccess", ex);
                            }
                        }
                    }

                    @Override
                    public void failed(String message) {
                        if (callback != null) {
                            callback.loginFailed(message);
                        }
                    }
                });
            }
        });
    }


    public void pay(
            final String productId,
            final String amount,
            final String currency,
            final String productName,
            final String roleId,
            final String serverId,
            final String payload) {

        // Parsed on the caller's thread, so invalid payload JSON throws here before any payment
        // starts.
        final JSONObject extInfo = JSONObject.parseObject(payload);

        final ProductInfo info = new ProductInfo();
        info.setProductId(productId);
        info.setAmount(amount);
        info.setCurrency(currency);
        info.setProductName(productName);

        final RoleInfo rInfo = new RoleInfo();
        rInfo.setRoleId(roleId);
        rInfo.setServerId(serverId);

        // ProductInfo and RoleInfo are built on the calling thread and only read once the UI
        // thread runs the payment.
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CyggSDK.getInstance().pay(info, rInfo, extInfo, new Callback() {
                    @Override
                    public void success() {
                        if (callback != null) {
                            try {
                                // On success the caller's own payload is serialized again and
                                // returned, not data from the payment.
                                String msg = JSONObject.toJSONString(extInfo);
                                callback.paySuccess(msg);
                            } catch (Exception ex) {
                                Log.e("Unity", "paySuccess", ex);
                            }
                        }
                    }

                    @Override
                    public void failed(String message) {
                        if (callback != null) {
                            callback.payFailed(message);
                        }
                    }
                });
            }
        });


    }

    /**
     * Opens the SDK help flow on the UI thread; nothing is reported back to the callback.
     */
    public void help() {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CyggSDK.getInstance().help();
            }
        });
    }

}
