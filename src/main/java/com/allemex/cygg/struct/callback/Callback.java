/*
 * An outcome with no value: either success, or failure with a message. Order verification uses it.
 */
package com.allemex.cygg.struct.callback;

public interface Callback {
    void success();

    void failed(String message);
}
