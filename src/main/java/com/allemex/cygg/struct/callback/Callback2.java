/*
 * An outcome that carries two values on success, such as a server message and a user, or a message
 * on failure.
 */
package com.allemex.cygg.struct.callback;

public interface Callback2<A, B> {
    void success(A a, B b);

    void failed(String message);
}
