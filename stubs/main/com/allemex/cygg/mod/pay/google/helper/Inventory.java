package com.allemex.cygg.mod.pay.google.helper;

import java.util.Map;

/**
 * Stand-in for Google Play billing's Inventory: the purchases owned, by sku.
 */
public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) {
        // Shares the helper's live map; Google's Inventory fills its own.
        this.purchases = purchases;
    }

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
