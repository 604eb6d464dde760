/*
 * A callback with two arguments and no result; Google reports query and consume outcomes through
 * it.
 */
package com.allemex.cygg.struct.action;

public interface Action2<A, B> {
    void call(A a, B b);
}
