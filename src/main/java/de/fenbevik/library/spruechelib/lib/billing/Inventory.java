/*
 * Built from the store's owned SKU list, with each SKU mapped to a new Purchase; a repeated SKU
 * ends up as one entry.
 */
package de.fenbevik.library.spruechelib.lib.billing;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The products the user owns, by SKU.
 */
public class Inventory {
    private final Map<String, Purchase> purchases = new HashMap<>();

    /**
     * The list must be non-null; it is read once and no reference to it is kept.
     */
    Inventory(List<String> ownedSkus) {
        for (String sku : ownedSkus) {
            purchases.put(sku, new Purchase(sku));
        }
    }

    public boolean hasPurchase(String sku) {
        return purchases.containsKey(sku);
    }

    /**
     * Null when the product is not owned.
     */
    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}
