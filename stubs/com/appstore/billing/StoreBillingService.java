// Stand-in for the app store's billing service: billing is not served here. It supports billing,
// owns nothing and answers every purchase as unpaid; only a test's own call to markPaid makes a
// product owned.
package com.appstore.billing;

import android.content.Intent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class StoreBillingService {
    public static final String ACTION_PURCHASE = "com.appstore.billing.PURCHASE";
    public static final String EXTRA_SKU = "sku";

    private static final Set<String> owned = new HashSet<>();

    public boolean isBillingSupported() {
        return true;
    }

    public List<String> getOwnedProducts() {
        return new ArrayList<>(owned);
    }

    /** The store's purchase screen for the product. */
    public Intent getPurchaseIntent(String sku) {
        return new Intent(ACTION_PURCHASE).putExtra(EXTRA_SKU, sku);
    }

    /** Gives up ownership of the product; false when it was not owned. */
    public boolean consume(String sku) {
        return owned.remove(sku);
    }

    /** For tests only. */
    public static void markPaid(String sku) {
        owned.add(sku);
    }
}
