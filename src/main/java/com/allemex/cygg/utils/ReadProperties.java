/*
 * Loads a key-value properties file from the app's assets.
 */
package com.allemex.cygg.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Properties;

public class ReadProperties {

    /**
     * The asset file's entries; a missing file gives an empty map.
     */
    public static Map<Object, Object> getProperties(Context context, String fileName) {
        Properties properties = new Properties();
        // try-with-resources closes the asset stream even when loading fails.
        try (InputStream in = context.getAssets().open(fileName)) {
            properties.load(in);
        } catch (IOException e) {
            // The error is only printed, and any entries loaded before the failure stay in the
            // result.
            e.printStackTrace();
        }
        // Properties is itself a Map, so it is returned directly.
        return properties;
    }
}
