/*
 * Payment channels; their declaration order fixes each channel's flag bit in PayWayChooser.
 */
package com.allemex.cygg.mod.pay;

public enum PayType {
    ios, google, google0, google1, google2,
}
