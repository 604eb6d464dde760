/*
 * Tells whether another app is installed by asking the package manager for its package info.
 */
package com.allemex.cygg.utils.common;

import android.content.pm.PackageManager;

public class AppUtils {

    public static boolean isAppInstalled(String packageName) {
        try {
            Utils.getApp().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // The package manager throws NameNotFoundException for an unknown package, so that
            // case means not installed.
            return false;
        }
    }
}
