/*
 * An outcome that carries one value on success or a message on failure. Login and order creation
 * use it.
 */
package com.allemex.cygg.struct.callback;

public interface Callback1<T> {
    void success(T t);

    void failed(String message);
}
