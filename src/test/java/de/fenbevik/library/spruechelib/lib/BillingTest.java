/*
 * Robolectric tests for the paid upgrade. They drive Main and InAppBilling through menus, dialogs
 * and activity results, then check the stored package flag, the dialogs shown and the activities
 * started. StoreBillingService.markPaid simulates a purchase, and every instance sees that
 * ownership, so the owned state has to be undone between tests. Billing reports are posted, so the
 * shadow main looper is idled before results are checked.
 */
package de.fenbevik.library.spruechelib.lib;

import static de.fenbevik.library.spruechelib.lib.MainTest.click;
import static de.fenbevik.library.spruechelib.lib.MainTest.clickMenu;
import static de.fenbevik.library.spruechelib.lib.MainTest.launch;
import static de.fenbevik.library.spruechelib.lib.MainTest.list;
import static de.fenbevik.library.spruechelib.lib.MainTest.prefs;
import static de.fenbevik.library.spruechelib.lib.MainTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.appstore.billing.StoreBillingService;

import de.fenbevik.library.spruechelib.lib.billing.BillingHelper;
import de.fenbevik.library.spruechelib.lib.billing.BillingResult;
import de.fenbevik.library.spruechelib.lib.billing.Inventory;
import de.fenbevik.library.spruechelib.lib.billing.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    static final String SKU = "de.bz.sprueche.upgrade50";

    /**
     * Ownership outlives the test, so it is cleared after every test, including tests that never
     * marked the SKU paid.
     */
    @After
    public void unpaid() {
        new StoreBillingService().consume(SKU);
    }

    static boolean ownsPackage2(Activity activity) {
        return prefs(activity).getBoolean(Main.upgradePackage2PrefKey, false);
    }

    /**
     * Reaches the purchase screen as a user would: the upgrade menu, then the dialog button, then
     * building the InAppBilling that Main started from its intent.
     */
    static InAppBilling openPurchaseScreen() {
        Main main = launch(0);
        clickMenu(main, R.id.trigger_upgrade);
        ShadowDialog.getLatestDialog().findViewById(R.id.save_register_newsletter).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(InAppBilling.class.getName(), intent.getComponent().getClassName());
        // setup runs create through resume, so the screen has already sent its store request when
        // it is returned.
        return Robolectric.buildActivity(InAppBilling.class, intent).setup().get();
    }

    @Test
    public void firstLaunchAsksTheStoreAndLaterLaunchesUseTheOwnedPackage() {
        Main first = launch(0);
        // Even when nothing is owned, the first launch records that the store was asked.
        assertTrue(prefs(first).getBoolean(first.askedGoogleUpgradePrefKey, false));
        assertFalse(ownsPackage2(first));

        // Clearing preferences makes the next launch count as a first launch again, so it queries
        // the store.
        prefs(first).edit().clear().commit();
        StoreBillingService.markPaid(SKU);
        assertTrue(ownsPackage2(launch(0)));
        Main later = launch(0);
        // With package 2 owned the saying list is swapped: forward from index 0 shows the second
        // upgrade-2 entry.
        click(later, R.id.show_spruch_button_forward);
        assertEquals(list(later, R.array.poem_upgrade2).get(1), text(later));
    }

    @Test
    public void upgradeDialogShowsOnTheFifthLaunchUnlessPackage2IsOwned() {
        // Launches one to four show no dialog; the fifth shows the upgrade offer.
        for (int i = 0; i < 4; i++) {
            launch(0);
            assertNull(ShadowDialog.getLatestDialog());
        }
        launch(0);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        prefs(launch(0)).edit().clear().commit();
        ShadowDialog.reset();
        StoreBillingService.markPaid(SKU);
        for (int i = 0; i < 5; i++) {
            launch(0);
        }
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void upgradeMenuSaysAlreadyEnabledWhenPackage2IsOwned() {
        StoreBillingService.markPaid(SKU);
        Main main = launch(0);
        clickMenu(main, R.id.trigger_upgrade);
        assertEquals("already enabled", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void unpaidPurchaseIsCancelledAndClosesTheScreen() {
        InAppBilling screen = openPurchaseScreen();
        ShadowActivity.IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(StoreBillingService.ACTION_PURCHASE, store.intent.getAction());

        // A cancelled result with no data finishes the screen and records nothing.
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_CANCELED, null);
        assertTrue(screen.isFinishing());
        assertFalse(ownsPackage2(screen));
    }

    /**
     * The first idle runs the helper's posted reports, which record the package and show the
     * success dialog; its positive button then starts Main, and a second idle lets that happen.
     */
    static void assertSuccessLeadsToMain(InAppBilling screen) {
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ownsPackage2(screen));
        AlertDialog success = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(screen.getString(R.string.pack_2_addon_success), shadowOf(success).getMessage());
        success.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Main.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void boughtPurchaseRecordsPackage2() {
        InAppBilling screen = openPurchaseScreen();
        ShadowActivity.IntentForResult store = shadowOf(screen).getNextStartedActivityForResult();
        // The for-result start also sits in the plain started-activity queue, so it is popped here
        // and the later check finds Main next.
        assertEquals(store.intent, shadowOf(screen).getNextStartedActivity());
        // Owning the SKU before RESULT_OK is delivered is what makes the purchase count as a
        // success.
        StoreBillingService.markPaid(SKU);
        shadowOf(screen).receiveResult(store.intent, Activity.RESULT_OK, store.intent);
        assertSuccessLeadsToMain(screen);
    }

    @Test
    public void alreadyOwnedPurchaseRecordsPackage2AndQueryButtonConsumesIt() {
        Main main = launch(0);
        // Marked paid after Main has launched, so only InAppBilling sees the ownership.
        StoreBillingService.markPaid(SKU);
        Intent intent = new Intent(main, InAppBilling.class);
        InAppBilling screen = Robolectric.buildActivity(InAppBilling.class, intent).setup().get();
        // When the product is already owned, the screen starts no store activity and goes straight
        // to success.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());
        assertSuccessLeadsToMain(screen);

        // buttonClicked accepts a null view; after its posted consume runs, the store owns
        // nothing.
        screen.buttonClicked(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(new StoreBillingService().getOwnedProducts().isEmpty());
    }

    @Test
    public void helperIgnoresOtherRequestsNullPurchasesAndCallsNothingAfterDispose() {
        InAppBilling screen = openPurchaseScreen();
        BillingHelper helper = new BillingHelper(screen, "");
        final BillingResult[] reported = new BillingResult[1];
        BillingHelper.PurchaseFinishedListener purchase = new BillingHelper.PurchaseFinishedListener() {
            @Override
            public void onPurchaseFinished(BillingResult result, Purchase bought) {
                reported[0] = result;
            }
        };
        // Nothing is owned, so the flow starts an activity and waits for request 10001.
        helper.launchPurchaseFlow(screen, SKU, 10001, purchase, "");
        assertFalse(helper.handleActivityResult(10002, Activity.RESULT_OK, null));
        assertNull(reported[0]);
        // The matching code with null data takes the pending listener and reports cancelled at
        // once, with no idle needed.
        assertTrue(helper.handleActivityResult(10001, Activity.RESULT_OK, null));
        assertTrue(reported[0].getMessage().contains("cancelled"));

        // A null purchase fails, but only once the posted report runs, which is why the looper is
        // idled.
        helper.consumeAsync(null, new BillingHelper.ConsumeFinishedListener() {
            @Override
            public void onConsumeFinished(Purchase consumed, BillingResult result) {
                reported[0] = result;
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(reported[0].isFailure());

        reported[0] = null;
        helper.queryInventoryAsync(new BillingHelper.InventoryFinishedListener() {
            @Override
            public void onInventoryFinished(BillingResult result, Inventory inv) {
                reported[0] = result;
            }
        });
        // Disposed before idling, so the inventory report already queued is dropped and reported
        // stays null.
        helper.dispose();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(reported[0]);
    }
}
