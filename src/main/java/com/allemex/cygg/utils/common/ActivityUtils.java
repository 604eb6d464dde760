/*
 * Gives other modules the activity that Utils last saw created or resumed; it is null before
 * Utils.init.
 */
package com.allemex.cygg.utils.common;

import android.app.Activity;

public class ActivityUtils {

    public static Activity getTopActivity() {
        return Utils.topActivity;
    }
}
