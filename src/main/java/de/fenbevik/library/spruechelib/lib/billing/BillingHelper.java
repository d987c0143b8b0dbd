/*
 * Wraps StoreBillingService for the upgrade flow. Setup, inventory and consume calls query the
 * store at once, then queue their listener call on the main looper through report, so answers
 * arrive after the method has returned. Purchases go through an activity instead:
 * launchPurchaseFlow remembers the request code and listener, and handleActivityResult answers
 * directly when the matching result comes back. dispose sets a flag that each queued report checks
 * as it runs.
 */
package de.fenbevik.library.spruechelib.lib.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.appstore.billing.StoreBillingService;

/**
 * Asks the store's billing service for setup, owned products, purchases and consumption. Results
 * reach the listeners later, on the main thread; after dispose no listener is called.
 */
public class BillingHelper {

    public interface SetupFinishedListener {
        void onSetupFinished(BillingResult result);
    }

    public interface InventoryFinishedListener {
        void onInventoryFinished(BillingResult result, Inventory inv);
    }

    public interface PurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, Purchase purchase);
    }

    /**
     * The argument order is purchase first, then result, unlike the purchase listener.
     */
    public interface ConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, BillingResult result);
    }

    private final Context context;
    private final String publicKey;
    private final StoreBillingService store = new StoreBillingService();
    /**
     * Bound to the main looper, so reports run on the UI thread whichever thread called the
     * helper.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLogging = false;
    /**
     * Read when a queued report runs, not when it is posted.
     */
    private boolean disposed = false;

    private int purchaseRequestCode;
    /**
     * Non-null marks a purchase in flight; handleActivityResult and dispose clear it.
     */
    private PurchaseFinishedListener purchaseListener;

    public BillingHelper(Context context, String publicKey) {
        this.context = context;
        this.publicKey = publicKey;
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    private void log(String message) {
        if (debugLogging) {
            Log.d("BillingHelper", message);
        }
    }

    /**
     * Runs the report on the main thread later, unless the helper is disposed by then.
     */
    private void report(final Runnable listenerCall) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) {
                    listenerCall.run();
                }
            }
        });
    }

    public void startSetup(final SetupFinishedListener listener) {
        final boolean supported = store.isBillingSupported();
        log("billing supported: " + supported);
        report(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(supported,
                        supported ? "Setup successful." : "Billing unavailable."));
            }
        });
    }

    public void queryInventoryAsync(final InventoryFinishedListener listener) {
        // The snapshot is taken before posting, so a purchase that completes before the report
        // runs is not in it.
        final Inventory inventory = new Inventory(store.getOwnedProducts());
        report(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryFinished(new BillingResult(true, "Inventory refresh successful."), inventory);
            }
        });
    }

    /**
     * An owned product fails at once with "Already Owned"; otherwise the store's purchase screen
     * answers through handleActivityResult.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   final PurchaseFinishedListener listener, String extraData) {
        log("purchase " + sku + ", payload " + extraData);
        // Ownership is checked before anything is stored, so an owned SKU starts no activity and
        // leaves any pending listener in place.
        if (store.getOwnedProducts().contains(sku)) {
            report(new Runnable() {
                @Override
                public void run() {
                    listener.onPurchaseFinished(new BillingResult(false, "Item Already Owned"), null);
                }
            });
            return;
        }
        // A second launch before its result overwrites both fields, so only the latest purchase is
        // answered.
        purchaseRequestCode = requestCode;
        purchaseListener = listener;
        // The result comes back through the activity's onActivityResult, which must pass it on to
        // handleActivityResult.
        activity.startActivityForResult(store.getPurchaseIntent(sku), requestCode);
    }

    /**
     * False when the result is not the answer to a running purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Example: after a launch with 10001, a result for 10002 returns false and the listener
        // keeps waiting.
        if (purchaseListener == null || requestCode != purchaseRequestCode) {
            return false;
        }
        // Cleared before the callback, so a listener can launch a new purchase without it being
        // wiped, and a repeated result returns false.
        PurchaseFinishedListener listener = purchaseListener;
        purchaseListener = null;
        // The SKU comes from the result data, not from the launch; null data leaves it null, which
        // in BillingTest ends in the cancelled report.
        String sku = data == null ? null : data.getStringExtra(StoreBillingService.EXTRA_SKU);
        // Both RESULT_OK and store ownership are required; an OK result for an SKU the store does
        // not own is still reported as cancelled.
        if (resultCode == Activity.RESULT_OK && store.getOwnedProducts().contains(sku)) {
            listener.onPurchaseFinished(new BillingResult(true, "Purchase successful."), new Purchase(sku));
        } else {
            listener.onPurchaseFinished(new BillingResult(false, "Purchase cancelled."), null);
        }
        return true;
    }

    /**
     * A null purchase, or one the store does not own, is reported as a failure.
     */
    public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
        // The store consumes now; the short-circuit keeps getSku from being called on a null
        // purchase.
        final boolean consumed = purchase != null && store.consume(purchase.getSku());
        report(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, new BillingResult(consumed,
                        consumed ? "Successful consume of " + purchase.getSku() : "Nothing to consume."));
            }
        });
    }

    public void dispose() {
        log("disposing");
        // Reports already posted are dropped when they run, and a purchase result arriving later
        // finds no listener and returns false.
        disposed = true;
        purchaseListener = null;
    }
}
