/*
 * A task with no arguments and no result, for plain callbacks.
 */
package com.allemex.cygg.struct.action;

public interface Action0 {
    void call();
}
