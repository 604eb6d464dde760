/*
 * A one-argument function; the result type R comes first and the argument type T second.
 */
package com.allemex.cygg.struct.func;

public interface Func1<R, T> {
    R call(T t);
}
