/*
 * Plays the game's side of KetuActivity in tests. The constructor makes sure the shared SDK server
 * runs, clears LoginDelegate's static instance, fixes one ANDROID_ID per test and starts the
 * activity. initialized() then waits for onCreate's init before it calls Initialize. Each
 * ISDKCallback call is kept in calls as "name:firstArgument", which await(String) takes out while
 * the static await runs the main looper. The dialog helpers act on the latest dialog.
 */
package com.ralbedor.tr;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.allemex.cygg.mod.common.ResourceUtil;
import com.allemex.cygg.mod.login.LoginDelegate;
import com.allemex.cygg.server.SdkServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Plays the Unity game's part: starts the stand-in SDK server (unless one runs), starts
 * KetuActivity as a new game process would and prints each ISDKCallback call it gets.
 */
class Game {
    /**
     * Shared by every Game and every test class in the JVM, so accounts and orders made in one
     * test stay for later ones.
     */
    private static SdkServer server;

    final List<String> calls = new ArrayList<>();
    final ISDKCallback callback = (ISDKCallback) Proxy.newProxyInstance(ISDKCallback.class.getClassLoader(),
            new Class<?>[]{ISDKCallback.class}, (proxy, method, args) -> {
                // Only the first argument is kept; initSuccess with an empty message, for example,
                // is stored as "initSuccess:".
                System.out.println(method.getName() + "(" + args[0] + ")");
                calls.add(method.getName() + ":" + args[0]);
                return null;
            });
    final KetuActivity activity;

    /**
     * On BindException the port is taken. This object is still kept and returned, but it answers
     * no requests, so changes to its apps reach nothing.
     */
    static SdkServer server() throws Exception {
        if (server == null) {
            server = SdkServer.load();
            try {
                server.start(SdkServer.PORT);
            } catch (BindException e) {
                System.out.println("An SDK server runs already on port " + SdkServer.PORT);
            }
        }
        return server;
    }

    Game() throws Exception {
        server();
        // A new process: nobody is logged in yet.
        Field instance = LoginDelegate.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Each test is a new device; a game started again in the same test runs on the same one.
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Null only for a test's first Game; a second Game keeps the id, so guest login finds the
        // same account. nanoTime keeps ids apart across tests, since the server outlives them.
        if (Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(resolver, Settings.Secure.ANDROID_ID, "device-" + System.nanoTime());
        }
        activity = Robolectric.setupActivity(KetuActivity.class);
    }

    /**
     * Initialized once the init from onCreate is done.
     */
    Game initialized() throws InterruptedException {
        await(activity::isInitialized);
        activity.Initialize(callback);
        await("initSuccess");
        return this;
    }

    String loginAsGuest() throws InterruptedException {
        activity.login();
        click("tv_guest");
        return await("loginSuccess");
    }

    void pay(String productId) {
        activity.pay(productId, "0.99", "USD", "60 gems", "role-1", "server-1", "{\"order\":\"g-1\"}");
    }

    /**
     * Runs the main thread until the condition holds, for ten seconds at most.
     */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // The condition is tested before each idle, so one that is already true returns at once;
        // otherwise the loop idles, sleeps 5 ms and retries until the 10000 ms deadline.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(5)) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The message of the first call of that name, once it comes.
     */
    String await(String name) throws InterruptedException {
        // The colon stops a name from matching a longer one. The match is removed, so a second
        // await of the same name waits for a new call; "payFailed:Cancel" gives "Cancel".
        await(() -> calls.stream().anyMatch(c -> c.startsWith(name + ":")));
        String call = calls.stream().filter(c -> c.startsWith(name + ":")).findFirst().get();
        calls.remove(call);
        return call.substring(name.length() + 1);
    }

    /**
     * A view of the dialog in front.
     */
    static View view(String id) {
        return ShadowDialog.getLatestDialog().findViewById(ResourceUtil.getId(id));
    }

    static boolean shows(String id) {
        return ShadowDialog.getLatestDialog().isShowing() && view(id).isShown();
    }

    static void click(String id) {
        view(id).performClick();
    }

    static void type(String id, String text) {
        ((TextView) view(id)).setText(text);
    }
}
