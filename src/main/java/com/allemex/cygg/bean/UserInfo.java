/*
 * Carries one user's account data between the login dialog, LoginPresenter and the server, and is
 * saved as JSON for auto login. The same object also serves as a form: LoginView fills its
 * password fields from the dialog before each request.
 */
package com.allemex.cygg.bean;

public class UserInfo {
    private String username;
    private String password;
    /**
     * Filled from the confirm box on every submit, even on the login form, where that box is
     * hidden.
     */
    private String confirm;
    /**
     * Set only when the password form is submitted.
     */
    private String oldPwd;
    /**
     * 0 account, 1 guest.
     */
    private int type;
    private String token;
    private String uid;
    /**
     * Together with type 1, this makes changePassword show the bind form. The bind submit sets it
     * to false on the copy it sends.
     */
    private boolean canBind;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirm() {
        return confirm;
    }

    public void setConfirm(String confirm) {
        this.confirm = confirm;
    }

    public String getOldPwd() {
        return oldPwd;
    }

    public void setOldPwd(String oldPwd) {
        this.oldPwd = oldPwd;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isCanBind() {
        return canBind;
    }

    public void setCanBind(boolean canBind) {
        this.canBind = canBind;
    }
}
