package com.allemex.cygg.mod.pay.google.helper;

/**
 * Stand-in for Google Play billing's IabResult: a response code (0 is success) and its message.
 */
public class IabResult {
    private final int response;
    private final String message;

    /**
     * Keeps the message as given, whereas Google's IabResult appends a response description.
     */
    public IabResult(int response, String message) {
        this.response = response;
        this.message = message;
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public String getMessage() {
        return message;
    }
}
