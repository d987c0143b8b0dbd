/*
 * An immutable SKU holder that only the billing package can construct, with a toString that shows
 * the SKU.
 */
package de.fenbevik.library.spruechelib.lib.billing;

/**
 * A product the user owns.
 */
public class Purchase {
    private final String sku;

    Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Purchase: " + sku;
    }
}
