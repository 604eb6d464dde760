/*
 * Receives SDK results as strings, with one success and one failure method each for
 * initialization, auto-login, login and payment.
 */
package com.ralbedor.tr;

public interface ISDKCallback {
    public void initSuccess(String msg);

    public void initFailed(String msg);


    public void autoLoginSuccess(String msg);

    public void autoLoginFailed(String msg);


    public void loginSuccess(String msg);

    public void loginFailed(String msg);


    public void paySuccess(String msg);

    public void payFailed(String msg);
}
