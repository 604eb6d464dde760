/*
 * The settings other code reads at runtime: app id and key, Google public key, plugin URL and
 * support email. ExtraConfig implements it.
 */
package com.allemex.cygg.internal;

public interface IConfig {
    int getAppId();

    String getAppKey();

    String getGooglePublicKey();

    String getPluginUrl();

    String getEmail();
}
