/*
 * Checks user input against a fixed pattern.
 */
package com.allemex.cygg.utils.common;

public class RegexUtils {

    /**
     * A user name or password: letters, digits and underscores, 6 to 20 of them.
     */
    public static boolean isValidUserInfo(String text) {
        // matches needs the whole string to fit, so abc_123! fails on its last character, and a
        // five-character name fails on length.
        return text != null && text.matches("[A-Za-z0-9_]{6,20}");
    }
}
