/*
 * Pays through the SDK's pay-way chooser with each way the server's init allows. google uses
 * IabHelper billing, which answers unpaid unless allowNextPurchase was called. google0 shows a
 * card page in a WebView, loaded from the order's address. google2 reaches a separate pay app
 * through an activity result. PAYLOAD is the last argument Game.pay passes, and it comes back as
 * the paySuccess message.
 */
package com.ralbedor.tr;

import static com.ralbedor.tr.Game.click;
import static com.ralbedor.tr.Game.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.allemex.cygg.mod.pay.PayType;
import com.allemex.cygg.mod.pay.PayView;
import com.allemex.cygg.mod.pay.PayWayChooser;
import com.allemex.cygg.mod.pay.google.helper.IabHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class PayTest {

    private static final String PAYLOAD = "{\"order\":\"g-1\"}";

    /**
     * Robolectric's package manager only records the package, and each test gets a fresh one, so
     * the pay app counts as installed for this test only.
     */
    private static void installPayApp(Game game) {
        PackageInfo app = new PackageInfo();
        app.packageName = "com.miniplayer.gofs";
        shadowOf(game.activity.getPackageManager()).installPackage(app);
    }

    @Test
    public void chooserClosesOrPaysAtOnceOrFindsNoWay() throws Exception {
        Game game = new Game().initialized();
        game.pay("gem_60");
        click("iv_close");
        assertEquals("Cancel", game.await("payFailed"));

        // A mask with google2 alone makes pay skip the chooser. The app check comes before the
        // login check, so with no login and no app this fails as not installed.
        PayWayChooser.get().init(1 << PayType.google2.ordinal());
        game.pay("gem_60");
        assertEquals("The pay app is not installed", game.await("payFailed"));
        assertTrue(shows("ly_tip_container"));

        PayWayChooser.get().init(0);
        game.pay("gem_60");
        assertEquals("pay way unknown", game.await("payFailed"));
    }

    @Test
    public void googleBillingIsVerifiedAndConsumed() throws Exception {
        Game game = new Game().initialized();
        game.loginAsGuest();
        game.pay("gem_60");
        click("ly_pay_google");
        // allowNextPurchase has not been called yet, so IabHelper answers this purchase unpaid.
        assertEquals("Purchase not paid.", game.await("payFailed"));

        // The flag lets exactly one purchase through; it is reset as that purchase is made.
        IabHelper.allowNextPurchase();
        game.pay("gem_60");
        click("ly_pay_google");
        assertEquals(PAYLOAD, game.await("paySuccess"));

        // Consumed: nothing is left owned, so the next purchase starts anew.
        game.pay("gem_60");
        click("ly_pay_google");
        assertEquals("Purchase not paid.", game.await("payFailed"));
    }

    @Test
    public void cardPageLoadsTheOrdersAddress() throws Exception {
        Game game = new Game().initialized();
        game.loginAsGuest();
        game.pay("gem_60");
        click("ly_pay_google0");
        Game.await(() -> shows("ly_web_container"));
        WebView page = (WebView) Game.view("wv_google1");
        // The address is createOrder's extra, built from the Host header the SDK sent, here
        // localhost:8686.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("http://localhost:8686/cardPay?orderId="));

        // Links on the page's own site load in it; other sites open in the browser, away from the bridge.
        WebViewClient client = shadowOf(page).getWebViewClient();
        client.shouldOverrideUrlLoading(page, "http://localhost:8686/help");
        assertEquals("http://localhost:8686/help", shadowOf(page).getLastLoadedUrl());
        client.shouldOverrideUrlLoading(page, "https://example.org/");
        assertEquals("http://localhost:8686/help", shadowOf(page).getLastLoadedUrl());
        assertEquals("https://example.org/", shadowOf(game.activity).getNextStartedActivity().getDataString());
        ((PayView.Google1WebInterface) shadowOf(page).getJavascriptInterface("Google1")).success();
        assertEquals(PAYLOAD, game.await("paySuccess"));
    }

    @Test
    public void payAppNeedsInstallingThenReportsItsResult() throws Exception {
        Game game = new Game().initialized();
        game.loginAsGuest();
        game.pay("gem_60");
        click("ly_pay_google2");
        assertEquals("The pay app is not installed", game.await("payFailed"));
        assertTrue(shows("ly_tip_container"));
        click("tv_tip_sure");
        // The tip's button opens the configured pluginUrl, the same one InitTest checks.
        assertEquals("https://example.com/pay-app", shadowOf(game.activity).getNextStartedActivity().getDataString());

        installPayApp(game);
        // One ShadowActivity serves both rounds, and each getNextStartedActivityForResult takes
        // the next recorded request out.
        ShadowActivity activity = shadowOf(game.activity);
        game.pay("gem_60");
        click("ly_pay_google2");
        ShadowActivity.IntentForResult request = activity.getNextStartedActivityForResult();
        assertEquals(10000, request.requestCode);
        assertEquals("cygg://com.gcc.sdk", request.intent.getDataString());
        // Activity.RESULT_OK (-1) with a message extra counts as a failure carrying that message;
        // resultCode 1, even with no data, is the success below.
        activity.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("message", "declined"));
        assertEquals("declined", game.await("payFailed"));

        game.pay("gem_60");
        click("ly_pay_google2");
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, 1, null);
        assertEquals(PAYLOAD, game.await("paySuccess"));
    }

    @Test
    public void eachWayNeedsALoginAndAListedProduct() throws Exception {
        Game game = new Game().initialized();
        installPayApp(game);
        for (String way : new String[]{"ly_pay_google", "ly_pay_google0", "ly_pay_google2"}) {
            game.pay("gem_60");
            click(way);
            // The way's id is the assertion message, so a failure names its way. The login check
            // comes before the product check, which only the second loop reaches.
            assertEquals(way, "Please log in first", game.await("payFailed"));
        }
        game.loginAsGuest();
        for (String way : new String[]{"ly_pay_google", "ly_pay_google0", "ly_pay_google2"}) {
            game.pay("gem_999");
            click(way);
            assertEquals(way, "This product is not on sale", game.await("payFailed"));
        }
    }
}
