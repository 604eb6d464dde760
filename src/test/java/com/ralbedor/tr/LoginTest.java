/*
 * Drives the SDK's login dialog through Game's helpers against the shared server: registration,
 * account login checks, guest and auto login, changing a password, binding a guest and the help
 * mail. Accounts stay on the server for the whole JVM, so registered names are made unique. Checks
 * done in the dialog give their toast at once, while server answers have to be awaited.
 */
package com.ralbedor.tr;

import static com.ralbedor.tr.Game.click;
import static com.ralbedor.tr.Game.shows;
import static com.ralbedor.tr.Game.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.allemex.cygg.CyggSDK;
import com.allemex.cygg.bean.UserInfo;
import com.allemex.cygg.struct.callback.Callback1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * Counts registrations in the JVM. Together with nanoTime % 100000 it keeps names unused on
     * the server; "player_3_41234", for example, has 14 characters, inside the 6 to 20 rule.
     */
    private static int accounts = 0;

    /**
     * Registers a new account through the login dialog and returns its json.
     */
    private static JSONObject register(Game game, String password) throws InterruptedException {
        game.activity.login();
        click("tv_register");
        type("et_username", "player_" + ++accounts + "_" + System.nanoTime() % 100000);
        type("et_password", password);
        type("et_confirm", password);
        click("tv_submit");
        return JSON.parseObject(game.await("loginSuccess"));
    }

    /**
     * Calls the SDK directly rather than through the activity and records the outcome in
     * game.calls as "changed" or "notChanged", so Game.await waits for it as it does for an
     * ISDKCallback call.
     */
    private static void changePassword(Game game) {
        CyggSDK.getInstance().changePassword(new Callback1<UserInfo>() {
            @Override
            public void success(UserInfo user) {
                game.calls.add("changed:" + JSON.toJSONString(user));
            }

            @Override
            public void failed(String message) {
                game.calls.add("notChanged:" + message);
            }
        });
    }

    @Test
    public void registerRefusesAMismatchedConfirmation() throws Exception {
        Game game = new Game().initialized();
        game.activity.login();
        click("tv_register");
        assertTrue(shows("et_confirm"));
        type("et_username", "new_player");
        type("et_password", "secret_1");
        type("et_confirm", "secret_2");
        click("tv_submit");
        assertEquals("The passwords do not match", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("tv_submit"));

        type("et_confirm", "secret_1");
        click("tv_submit");
        JSONObject user = JSON.parseObject(game.await("loginSuccess"));
        assertEquals("new_player", user.getString("username"));
        // A registered account has a name, so canBind is false; only guests get true.
        assertFalse(user.getBooleanValue("canBind"));
        assertFalse(shows("tv_submit"));
    }

    @Test
    public void accountLoginChecksFieldsAndPassword() throws Exception {
        Game game = new Game().initialized();
        JSONObject account = register(game, "secret_1");

        game.activity.login();
        assertFalse(shows("et_confirm"));
        // "short" has 5 letters and "secret!1" contains a '!', and the dialog refuses both before
        // any request is sent. A wrong password needs the server's answer, hence the Game.await
        // there.
        type("et_username", "short");
        type("et_password", "secret_1");
        click("tv_submit");
        assertEquals("User name: 6 to 20 letters, digits or underscores", ShadowToast.getTextOfLatestToast());
        type("et_username", account.getString("username"));
        type("et_password", "secret!1");
        click("tv_submit");
        assertEquals("Password: 6 to 20 letters, digits or underscores", ShadowToast.getTextOfLatestToast());
        type("et_password", "secret_2");
        click("tv_submit");
        Game.await(() -> "wrong user name or password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(shows("tv_submit"));
        type("et_password", "secret_1");
        click("tv_submit");
        assertEquals(account.getString("uid"), JSON.parseObject(game.await("loginSuccess")).getString("uid"));

        game.activity.login();
        click("iv_close");
        assertEquals("Cancel", game.await("loginFailed"));
    }

    @Test
    public void guestLoginIsTheDevicesAccount() throws Exception {
        Game game = new Game().initialized();
        JSONObject guest = JSON.parseObject(game.loginAsGuest());
        assertEquals(1, guest.getIntValue("type"));
        assertTrue(guest.getBooleanValue("canBind"));
        // The second guest login gives the same uid: the Game keeps the test's ANDROID_ID, and the
        // server finds the account by its device id.
        assertEquals(guest.getString("uid"), JSON.parseObject(game.loginAsGuest()).getString("uid"));
    }

    @Test
    public void autoLoginLogsTheSavedUserIn() throws Exception {
        Game game = new Game().initialized();
        // With no user saved yet, autoLogin shows the dialog, and a guest click from it answers
        // autoLoginSuccess, not loginSuccess.
        game.activity.autoLogin();
        assertTrue(shows("tv_guest"));
        click("tv_guest");
        String uid = JSON.parseObject(game.await("autoLoginSuccess")).getString("uid");

        // A second Game in the same test keeps the app's stored data and ANDROID_ID but has
        // LoginDelegate cleared, so autoLogin logs the saved user in without a click.
        Game restarted = new Game().initialized();
        restarted.activity.autoLogin();
        assertEquals(uid, JSON.parseObject(restarted.await("autoLoginSuccess")).getString("uid"));
    }

    @Test
    public void changePasswordNeedsTheOldOne() throws Exception {
        Game game = new Game().initialized();
        changePassword(game);
        assertEquals("Please log in first", game.await("notChanged"));

        register(game, "secret_1");
        changePassword(game);
        // A named account gets the old-password form; a guest gets the name form instead, as the
        // next test shows.
        assertTrue(shows("et_old_password"));
        assertFalse(shows("et_username"));
        type("et_old_password", "secret_9");
        type("et_password", "secret_2");
        type("et_confirm", "secret_2");
        click("tv_submit");
        // The server checks the old password, so the toast comes only after the request.
        Game.await(() -> "wrong old password".equals(ShadowToast.getTextOfLatestToast()));
        type("et_old_password", "secret_1");
        click("tv_submit");
        game.await("changed");

        // The saved user has the new password.
        Game restarted = new Game().initialized();
        restarted.activity.autoLogin();
        restarted.await("autoLoginSuccess");
    }

    @Test
    public void aGuestBindsANameInsteadOfChangingPassword() throws Exception {
        Game game = new Game().initialized();
        String uid = JSON.parseObject(game.loginAsGuest()).getString("uid");
        changePassword(game);
        assertTrue(shows("et_username"));
        assertFalse(shows("et_old_password"));
        String name = "bound_" + System.nanoTime() % 100000;
        type("et_username", name);
        type("et_password", "secret_1");
        type("et_confirm", "secret_1");
        click("tv_submit");
        // Binding keeps the guest's uid and adds the name, which then works for an account login.
        JSONObject bound = JSON.parseObject(game.await("changed"));
        assertEquals(name, bound.getString("username"));
        assertEquals(uid, bound.getString("uid"));

        game.activity.login();
        type("et_username", name);
        type("et_password", "secret_1");
        click("tv_submit");
        assertEquals(uid, JSON.parseObject(game.await("loginSuccess")).getString("uid"));
    }

    @Test
    public void helpMailsCustomerService() throws Exception {
        Game game = new Game().initialized();
        game.activity.help();
        // getNextStartedActivity takes the intent that help started; the address is the configured
        // email that InitTest checks.
        Intent mail = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:service@example.com", mail.getDataString());
    }
}
