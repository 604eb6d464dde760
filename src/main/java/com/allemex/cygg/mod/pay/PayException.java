/*
 * A checked exception that carries only a message, for payment failures.
 */
package com.allemex.cygg.mod.pay;

public class PayException extends Exception {

    public PayException(String message) {
        super(message);
    }
}
