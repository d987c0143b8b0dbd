/*
 * Runs the purchase of one in-app product and records a completed purchase in shared preferences.
 * onCreate sets up BillingHelper and, once setup succeeds, starts the purchase flow at once. The
 * result comes back through onActivityResult to the helper and then to purchaseListener. A
 * success, or an "Already Owned" failure, goes to showPurchaseSuccess, which sets the upgrade flag
 * and leads back to Main through a dialog. A separate button path queries the inventory and
 * consumes the product.
 */
package de.fenbevik.library.spruechelib.lib;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import de.fenbevik.library.spruechelib.lib.billing.BillingHelper;
import de.fenbevik.library.spruechelib.lib.billing.BillingResult;
import de.fenbevik.library.spruechelib.lib.billing.Inventory;
import de.fenbevik.library.spruechelib.lib.billing.Purchase;

public class InAppBilling extends android.support.v7.app.AppCompatActivity {

    /**
     * Created in onCreate and set to null in onDestroy, so a listener that runs after that finds
     * no helper.
     */
    BillingHelper billingHelper;

    /**
     * Set to this activity in onCreate; the success dialog and its intents use it.
     */
    public Context context;
    SharedPreferences prefs;

    private AdController adController;

    final String adTag = "Ads";

    /**
     * On failure this checks the message text. A message containing "cancelled" closes the
     * activity, one containing "Already Owned" is treated like a success, and any other failure is
     * only logged.
     */
    BillingHelper.PurchaseFinishedListener purchaseListener = new BillingHelper.PurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(BillingResult range, Purchase purchase) {
            if (range.isFailure()) {
                // Handle error
                Log.e("sprueche", "handle error " + range.getMessage().toString());
                if(range.getMessage().contains("cancelled")){
                    InAppBilling.this.finish();
                }
                if(range.getMessage().contains("Already Owned")){
                    InAppBilling.this.showPurchaseSuccess();
                }
                return;
            }
            purchase.getSku().equals("de.bz.sprueche.upgrade50");
            Log.e("sprueche", "after purchase result: " + range.toString());
            Log.e("sprueche", "after purchase purchase: " + purchase.toString());

            // Check if the purchase went through successfully
            if (range.isSuccess() && purchase.getSku().equals("de.bz.sprueche.upgrade50")) {
                InAppBilling.this.showPurchaseSuccess();
            } else {
                Log.e("sprueche", "result was a failure.");
            }
        }

    };

    // Listener that's called when we finish querying the items and subscriptions we own
    BillingHelper.InventoryFinishedListener inventoryListener = new BillingHelper.InventoryFinishedListener() {
        @Override
        public void onInventoryFinished(BillingResult result, Inventory inventory) {
            // A failed query is only logged. On success, the product's purchase from the inventory
            // goes to consumeAsync, and consumeListener gets the outcome.
            if (result.isFailure()) {
                Log.e("sprueche", "handle mReceivedInventoryListener failure " + result.getMessage().toString() );
            }

            else {
                // query was successful, consume the upgrade purchase
                billingHelper.consumeAsync(inventory.getPurchase("de.bz.sprueche.upgrade50"),
                        consumeListener);


            }
        }
    };

    // This is the listener that's called when we finish consuming an item
    BillingHelper.ConsumeFinishedListener consumeListener = new BillingHelper.ConsumeFinishedListener() {
        // Only failures are logged. A consumed product can be bought again, and the upgrade
        // preference is left as it is.
        @Override
        public void onConsumeFinished(Purchase purchase, BillingResult result) {
            if (result.isSuccess()) {
                return;
            }
            Log.e("sprueche","error on mConsumeFinishedListener: " + result.getMessage().toString() );
        }
    };



    /**
     * Sets the upgrade flag first, with a synchronous commit, so it is stored even if the dialog
     * is never answered. Both the dialog button and cancelling the dialog start Main.
     */
    private void showPurchaseSuccess() {
        Log.e("sprueche", "processTheSuccessfulPurchase()");

        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean(Main.upgradePackage2PrefKey, true);
        editor.commit();

        AlertDialog.Builder builder = new AlertDialog.Builder(context);


        builder.setTitle(R.string.pack_2_addon_title).setMessage(this.getString(R.string.pack_2_addon_success))
                .setPositiveButton("Yeah!", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Intent myIntent = new Intent(context, Main.class);
                        context.startActivity(myIntent);
                    }
                });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                Intent myIntent = new Intent(context, Main.class);
                context.startActivity(myIntent);
            }
        });

        builder.create();
        builder.show();

    }

    /**
     * Starts the inventory query, which ends in consuming the product.
     */
    public void buttonClicked(View view){
        queryInventory();
    }


    /**
     * Goes straight to showPurchaseSuccess without any billing call, so the upgrade flag is set
     * just the same.
     */
    public void buttonSimulateSuccessClicked(View view){
        Log.e("sprueche", "SIMULATED!");
        showPurchaseSuccess();

    }

    /**
     * The view argument is unused, which lets onSetupFinished call this with null. The product id
     * is passed both as the SKU and as the extra payload, and 10001 is the request code.
     */
    public void buyClick(View view) {
        billingHelper.launchPurchaseFlow(this, "de.bz.sprueche.upgrade50", 10001,
                purchaseListener, "de.bz.sprueche.upgrade50");
    }

    public void queryInventory() {
        billingHelper.queryInventoryAsync(inventoryListener);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data))
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so the no-title and fullscreen
        // setup comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app_billing);
        Log.e("hzm", "onCreate");
        context = this;

        adController = new AdController(context);

        prefs = this.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);

        // The public key from resources is handed to the BillingHelper constructor below.
        String base64EncodedPublicKey = getResources().getString(R.string.APP_GOOGLE_LICENSE_KEY);
        Log.e("sprueche", "base64EncodedPublicKey: " + base64EncodedPublicKey);

        // Create the helper with our context and the public key
        billingHelper = new BillingHelper(this, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(true);
        
        Log.e("sprueche", "check for in app billing functionality");
        // Start setup; the listener starts the purchase once setup succeeded
        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // After a failed setup nothing more happens, and the screen stays open with no
                // purchase started.
                if (!result.isSuccess()) {
                    Log.e("sprueche", "In-app Billing setup failed: " + result);
                    return;
                }

                Log.e("sprueche", "In-app Billing is set up OK");

                InAppBilling.this.buyClick(null);
            }
        });

    }


    // Dispose of the helper when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();

        if (billingHelper != null) {
            // dispose is skipped if the helper was never created.
            billingHelper.dispose();
        }
        billingHelper = null;
    }

}
