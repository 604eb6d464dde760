/*
 * Resolves resources by name at runtime instead of through compile-time ids, using the Application
 * stored by Utils.init. That call must have run before any of these methods.
 */
package com.allemex.cygg.mod.common;

import android.content.Context;

import com.allemex.cygg.utils.common.Utils;

/**
 * Looks resources up by name in the application's package.
 */
public class ResourceUtil {

    public static String getString(String name) {
        return Utils.getApp().getString(getIdentifier(name, "string"));
    }

    public static int getId(String name) {
        return getIdentifier(name, "id");
    }

    public static int getLayout(String name) {
        return getIdentifier(name, "layout");
    }

    private static int getIdentifier(String name, String type) {
        Context app = Utils.getApp();
        // Returns 0 when no resource of that name and type exists. For that id, getString then
        // throws Resources.NotFoundException.
        return app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
