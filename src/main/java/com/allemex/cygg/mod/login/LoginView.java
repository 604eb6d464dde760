/*
 * One dialog that switches between four forms (login, register, bind and password) by showing or
 * hiding the same fields. LoginDelegate calls start with a form, an optional current user and a
 * callback. show then inflates the layout, and initView wires the buttons. A submit builds a
 * UserInfo from the fields and hands it to LoginPresenter. The shared resultCallback closes the
 * dialog and reports the user on success, and the close icon reports a cancel as a failure.
 */
package com.allemex.cygg.mod.login;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.mod.common.BaseViewDelegate;
import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.struct.callback.Callback1;
import com.allemex.cygg.struct.callback.Callback2;
import com.allemex.cygg.utils.common.ToastUtils;

/**
 * The login dialog. A failed request shows its message and the dialog stays open.
 */
class LoginView extends BaseViewDelegate {

    /**
     * The constant names also pick the submit button's text string, so renaming a constant needs a
     * matching string resource.
     */
    enum Layout {
        login, register, bind, password
    }

    /**
     * start always overwrites this value before the view is built.
     */
    private Layout mLayout = Layout.login;
    /**
     * Null for login; for bind and password, it is the user being changed.
     */
    private UserInfo currentUser;
    private Callback1<UserInfo> callback;
    private LoginPresenter mPresenter = new LoginPresenter();

    private EditText et_username;
    private EditText et_old_password;
    private EditText et_password;
    private EditText et_confirm;
    private TextView tv_submit;
    private View tv_register;
    private View tv_guest;

    /**
     * A single instance shared by guest login and every form submit, so all of them close the
     * dialog and answer the same caller.
     */
    private final Callback2<String, UserInfo> resultCallback = new Callback2<String, UserInfo>() {
        @Override
        public void success(String msg, UserInfo user) {
            dismiss();
            callback.success(user);
        }

        @Override
        public void failed(String message) {
            // The outer callback is not called, so the caller keeps waiting until a later success
            // or the close icon.
            ToastUtils.showShort(message);
        }
    };

    LoginView(Context context) {
        super(context);
    }

    @Override
    protected String layoutIdentifier() {
        return "gcc_dialog_login";
    }

    @Override
    protected void initView() {
        et_username = (EditText) findViewById(ResourceUtil.getId("et_username"));
        et_old_password = (EditText) findViewById(ResourceUtil.getId("et_old_password"));
        et_password = (EditText) findViewById(ResourceUtil.getId("et_password"));
        et_confirm = (EditText) findViewById(ResourceUtil.getId("et_confirm"));
        tv_submit = (TextView) findViewById(ResourceUtil.getId("tv_submit"));
        tv_register = findViewById(ResourceUtil.getId("tv_register"));
        tv_guest = findViewById(ResourceUtil.getId("tv_guest"));

        findViewById(ResourceUtil.getId("iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                // The caller learns of the cancel as a failure that carries the localized cancel
                // text.
                callback.failed(ResourceUtil.getString("gcc_cancel"));
            }
        });

        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the login form shows this button, and no control here leads back to login,
                // so the switch goes one way only.
                mLayout = Layout.register;
                toggleLayout();
            }
        });

        tv_guest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new guest has only type 1 set; nothing from the input fields is sent.
                UserInfo guest = new UserInfo();
                guest.setType(1);
                mPresenter.login(guest, resultCallback);
            }
        });

        tv_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Must run after the fields are found, because it touches each of them.
        toggleLayout();
    }

    private void toggleLayout() {
        // Example: for bind, the username and confirm boxes show and old password is hidden. For
        // password, old password and confirm show and username is hidden.
        et_username.setVisibility(mLayout != Layout.password ? View.VISIBLE : View.GONE);
        et_old_password.setVisibility(mLayout == Layout.password ? View.VISIBLE : View.GONE);
        et_confirm.setVisibility(mLayout != Layout.login ? View.VISIBLE : View.GONE);
        tv_register.setVisibility(mLayout == Layout.login ? View.VISIBLE : View.GONE);
        tv_guest.setVisibility(mLayout == Layout.login ? View.VISIBLE : View.GONE);
        // The string name is built from the enum name; for example, register gives gcc_register.
        tv_submit.setText(ResourceUtil.getString("gcc_" + mLayout.name()));
    }

    /**
     * Bind and password work on a copy of the current user, which replaces it only on success.
     */
    private void submit() {
        // The JSON round trip makes a separate object that keeps the current user's uid, token and
        // type. Edits below therefore never touch the user that LoginDelegate holds.
        UserInfo user = currentUser == null ? new UserInfo() : JSON.parseObject(JSON.toJSONString(currentUser), UserInfo.class);
        // Password and confirm are read for every form, even where the confirm box is hidden.
        user.setPassword(et_password.getText().toString());
        user.setConfirm(et_confirm.getText().toString());
        switch (mLayout) {
            case login:
                user.setUsername(et_username.getText().toString());
                mPresenter.login(user, resultCallback);
                break;
            case register:
                user.setUsername(et_username.getText().toString());
                mPresenter.register(user, resultCallback);
                break;
            case bind:
                user.setUsername(et_username.getText().toString());
                // The copy is sent already marked as an account user that can no longer bind.
                user.setType(0);
                user.setCanBind(false);
                mPresenter.bind(user, resultCallback);
                break;
            case password:
                // The password form keeps the copied username and also reads the old password.
                user.setOldPwd(et_old_password.getText().toString());
                mPresenter.updatePwd(user, resultCallback);
                break;
        }
    }

    /**
     * Must be used instead of calling show() directly, because initView, the click handlers and
     * submit read the form, user and callback set here.
     */
    void start(Layout layout, UserInfo user, Callback1<UserInfo> callback) {
        this.mLayout = layout;
        this.currentUser = user;
        this.callback = callback;
        show();
    }
}
