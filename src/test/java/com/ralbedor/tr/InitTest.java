/*
 * Checks Initialize against the shared SDK server: a good init brings the configs and the pay ways
 * the chooser offers, and an app missing from the server makes both inits fail.
 */
package com.ralbedor.tr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allemex.cygg.CyggSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initializeTakesConfigsAndPayWaysFromTheServer() throws Exception {
        Game game = new Game();
        game.activity.Initialize(game.callback);
        assertEquals("", game.await("initSuccess"));
        assertTrue(game.activity.isInitialized());
        assertEquals("service@example.com", CyggSDK.getConfig().getEmail());
        assertEquals("https://example.com/pay-app", CyggSDK.getConfig().getPluginUrl());

        // payWays 22: google, google0 and google2, so the chooser offers those three.
        game.pay("gem_60");
        assertTrue(Game.shows("ly_select_container"));
        assertTrue(Game.shows("ly_pay_google"));
        assertTrue(Game.shows("ly_pay_google0"));
        // google1 is not among the pay ways, so its row stays hidden even though the chooser
        // dialog shows.
        assertFalse(Game.shows("ly_pay_google1"));
        assertTrue(Game.shows("ly_pay_google2"));
    }

    @Test
    public void anErrorAnswerFailsInit() throws Exception {
        // The app is taken out of the shared server's map and put back in finally, so later tests
        // can still init; this works only when this JVM's server holds the port.
        Object app = Game.server().apps.remove("1001");
        try {
            Game game = new Game();
            // The init from onCreate fails with a toast; Initialize then tries again.
            Game.await(() -> "Init Fail:unknown app 1001".equals(ShadowToast.getTextOfLatestToast()));
            game.activity.Initialize(game.callback);
            assertEquals("unknown app 1001", game.await("initFailed"));
            assertFalse(game.activity.isInitialized());
        } finally {
            Game.server().apps.put("1001", app);
        }
    }
}
