/*
 * Robolectric tests for Main, the saying viewer, plus helpers that BillingTest and
 * FavoriteListTest import: launching with or without a saying index, reading the shown text,
 * number and star, reading preferences and string arrays, and clicking views and menu items. The
 * interstitial class is replaced by a shadow, and the ads package is instrumented so the shadow
 * applies to it. Main's counters are static, AppState is a singleton and EventTracker keeps static
 * state, so reset clears the shared flags and some tests set counters or compare them against
 * their starting value.
 */
package de.fenbevik.library.spruechelib.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tracking.analytics.EventTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MainTest.ShadowInterstitialAd.class, instrumentedPackages = "com.google.android.gms.ads")
public class MainTest {

    /** No ad can load here: a requested interstitial counts as loaded at once and closes when shown. */
    @Implements(InterstitialAd.class)
    public static class ShadowInterstitialAd {
        /**
         * Captured so that show can report the close to Main's listener.
         */
        private AdListener listener;
        private boolean loaded;

        @Implementation
        protected void setAdListener(AdListener adListener) {
            listener = adListener;
        }

        @Implementation
        protected void loadAd(AdRequest request) {
            loaded = true;
        }

        @Implementation
        protected boolean isLoaded() {
            return loaded;
        }

        @Implementation
        protected void show() {
            // Cleared before the callback, so Main's close handler can request the next ad and see
            // it load again.
            loaded = false;
            listener.onAdClosed();
        }
    }

    @Before
    public void reset() {
        // The singleton keeps active across tests; without this, a TimerService started in one
        // test would make a later test show an interstitial.
        AppState.getInstance().active = false;
        // Event assertions compare the whole list, so events from earlier tests must be removed.
        EventTracker.events.clear();
    }

    static Main launch(int spruchId) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        // -1 leaves out the SPRUCH_ID extra; any other value, 0 included, selects that index.
        if (spruchId != -1) {
            intent.putExtra("SPRUCH_ID", spruchId);
        }
        // setup drives create, start and resume, so views, dialogs and started intents are ready
        // to inspect.
        return Robolectric.buildActivity(Main.class, intent).setup().get();
    }

    static String text(Main main) {
        return ((TextView) main.findViewById(R.id.show_spruch_text_feld)).getText().toString();
    }

    static String number(Main main) {
        return ((TextView) main.findViewById(R.id.show_spruch_number)).getText().toString();
    }

    static List<String> list(Context context, int arrayId) {
        return Arrays.asList(context.getResources().getStringArray(arrayId));
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Main.prefsName, Context.MODE_PRIVATE);
    }

    static void click(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
    }

    static void clickMenu(Activity activity, int itemId) {
        // Creating the options menu into a fresh menu first checks that the activity really offers
        // the item before it is clicked.
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        assertNotNull(menu.findItem(itemId));
        shadowOf(activity).clickMenuItem(itemId);
    }

    static int star(Main main) {
        ImageButton star = main.findViewById(R.id.show_spruch_button_favorite);
        // Compares the resource id that the drawable was created from, as Robolectric records it.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void launchShowsARandomSayingAndStartsTheApp() {
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();

        int index = list(main, R.array.poem).indexOf(text(main));
        assertTrue(index >= 0);
        // The shown number is the 1-based position, so index 0 shows #1.
        assertEquals("#" + (index + 1), number(main));
        assertEquals(R.drawable.star_empty, star(main));
        assertEquals(10, ((ProgressBar) main.findViewById(R.id.progressBar2)).getProgress());
        assertEquals(0, prefs(main).getInt(main.appOpenCountPrefKey, -1));
        // The query only succeeds because the favorites table exists from the first launch; it is
        // empty.
        SQLiteDatabase db = main.openOrCreateDatabase("DatabaseName", Context.MODE_PRIVATE, null);
        Cursor favorites = db.rawQuery("SELECT spruchID, isFav FROM myTable", null);
        assertEquals(0, favorites.getCount());
        favorites.close();
        db.close();
        assertEquals(TimerService.class.getName(),
                shadowOf(main).getNextStartedService().getComponent().getClassName());
        assertTrue(EventTracker.sessionRunning);

        // Pausing and stopping ends the tracking session that the launch started.
        controller.pause().stop();
        assertFalse(EventTracker.sessionRunning);
    }

    @Test
    public void startedWithASpruchIdShowsThatSaying() {
        Main main = launch(2);
        assertEquals(list(main, R.array.poem).get(2), text(main));
        assertEquals("#3", number(main));
    }

    @Test
    public void randomButtonShowsSayingsAndEndsAPageOnItsEighthClick() {
        // The static counters start at 1 here so the thresholds below are exact.
        Main.randomClickCount = 1;
        Main.randomPageCount = 1;
        Main main = launch(-1);
        // Seven clicks move the click count from 1 to 8 without turning the page; the eighth click
        // turns it to page 2 and resets the count to 1.
        for (int i = 0; i < 7; i++) {
            click(main, R.id.show_spruch_button_prost);
        }
        assertEquals(1, Main.randomPageCount);
        assertEquals(8, Main.randomClickCount);

        click(main, R.id.show_spruch_button_prost);
        assertEquals(2, Main.randomPageCount);
        assertEquals(1, Main.randomClickCount);
        assertTrue(list(main, R.array.poem).contains(text(main)));
        assertEquals(90, ((ProgressBar) main.findViewById(R.id.progressBar2)).getProgress());
        // Each of the eight clicks logs an event, and the last one is zufallSpruchClick.
        assertEquals(8, EventTracker.events.size());
        assertEquals("zufallSpruchClick", EventTracker.events.get(7));
    }

    @Test
    public void backAndForwardWrapAroundAtBothEnds() {
        Main main = launch(0);
        List<String> poems = list(main, R.array.poem);
        // forwardClickCount is static and carries over from earlier tests, so only a change is
        // checked.
        int forwardClicks = Main.forwardClickCount;

        // Back from index 0 wraps to the last saying, and forward from the last wraps to index 0.
        click(main, R.id.show_spruch_button_back);
        assertEquals(poems.get(poems.size() - 1), text(main));
        assertEquals("#" + poems.size(), number(main));

        click(main, R.id.show_spruch_button_forward);
        assertEquals(poems.get(0), text(main));
        assertEquals("#1", number(main));
        assertTrue(Main.forwardClickCount != forwardClicks);
        assertEquals(Arrays.asList("backButtonClick", "forwardButtonClick"), EventTracker.events);
    }

    @Test
    public void favoriteStarTogglesTheStoredFavorite() throws Exception {
        Main main = launch(3);

        click(main, R.id.show_spruch_button_favorite);
        assertTrue(main.isFavorite(3));
        // Reflection reads the private database field to show that Main closes its handle after
        // writing the favorite.
        Field database = Main.class.getDeclaredField("database");
        database.setAccessible(true);
        assertFalse(((SQLiteDatabase) database.get(main)).isOpen());
        assertEquals(R.drawable.star_full, star(main));
        assertEquals(main.getString(R.string.spruch_fav_on), ShadowToast.getTextOfLatestToast());
        // The favorites counter goes up when a saying is marked and back down when it is unmarked.
        assertEquals(1, prefs(main).getInt(Main.poemFavsPrefKey, 0));

        click(main, R.id.show_spruch_button_favorite);
        assertFalse(main.isFavorite(3));
        assertEquals(R.drawable.star_empty, star(main));
        assertEquals(main.getString(R.string.spruch_fav_off), ShadowToast.getTextOfLatestToast());
        assertEquals(0, prefs(main).getInt(Main.poemFavsPrefKey, 0));
        assertEquals(Arrays.asList("favButtonClick", "favButtonClick"), EventTracker.events);
    }

    /**
     * Main shares through a chooser, so the real intent is taken out of EXTRA_INTENT.
     */
    static Intent sharedIntent(Main main) {
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void sendButtonAndMenuItemsShareTheTextAndCountIt() {
        Main main = launch(1);
        String poem = text(main);

        click(main, R.id.show_spruch_button_sendmail);
        clickMenu(main, R.id.send_txt_other);
        clickMenu(main, R.id.send_txt_other2);
        // Each of the three actions queued its own chooser, and they are popped in order.
        for (int i = 0; i < 3; i++) {
            Intent send = sharedIntent(main);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(poem, send.getStringExtra(Intent.EXTRA_TEXT));
        }
        assertEquals(3, prefs(main).getInt(Main.poemSharesPrefKey, 0));
        // Only the button logs an event; the two menu items only raise the share counter.
        assertEquals(Arrays.asList("sendAsTextButtonClick"), EventTracker.events);
    }

    @Test
    public void smsMenuItemSharesTheTextAsSms() {
        Main main = launch(4);

        clickMenu(main, R.id.send_sms);
        Intent sms = sharedIntent(main);
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The SMS intent uses ACTION_VIEW with an sms_body extra instead of EXTRA_TEXT.
        assertEquals("vnd.android-dir/mms-sms", sms.getType());
        assertEquals(text(main), sms.getStringExtra("sms_body"));
        assertEquals(1, prefs(main).getInt(Main.poemSharesPrefKey, 0));
    }

    @Test
    public void copyMenuItemsPutTheTextOnTheClipboard() {
        Main main = launch(5);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);

        clickMenu(main, R.id.copy_clipboard);
        assertEquals(text(main), clipboard.getText().toString());
        assertEquals(main.getString(R.string.copy_to_clipboard_done), ShadowToast.getTextOfLatestToast());
        // Cleared between the two copies so that the second assertion proves copy_clipboard2 wrote
        // the text.
        clipboard.setText("");
        clickMenu(main, R.id.copy_clipboard2);
        assertEquals(text(main), clipboard.getText().toString());
        assertEquals(2, prefs(main).getInt(Main.poemSharesPrefKey, 0));
    }

    @Test
    public void eleventhSayingOpensLevelCompleteWithTheCounters() {
        Main main = launch(0);
        // This single copy is why the third counter on the level screen reads 1.
        clickMenu(main, R.id.copy_clipboard);
        // The launch shows the first saying and nine forward clicks reach the tenth, with no other
        // activity started yet.
        for (int i = 0; i < 9; i++) {
            click(main, R.id.show_spruch_button_forward);
        }
        String tenth = number(main);
        assertEquals(null, shadowOf(main).getNextStartedActivity());

        // The eleventh saying is not shown: the click opens LevelCompleteActivitiy instead, and
        // the number stays at the tenth.
        click(main, R.id.show_spruch_button_forward);
        assertEquals(tenth, number(main));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LevelCompleteActivitiy.class.getName(), next.getComponent().getClassName());

        LevelCompleteActivitiy level = Robolectric.buildActivity(LevelCompleteActivitiy.class, next).setup().get();
        assertEquals("10", ((TextView) level.findViewById(R.id.l2_textView1)).getText().toString());
        assertEquals("0", ((TextView) level.findViewById(R.id.l3_textView1)).getText().toString());
        assertEquals("1", ((TextView) level.findViewById(R.id.l4_textView1)).getText().toString());
        // btn_show_more finishes the level screen.
        click(level, R.id.btn_show_more);
        assertTrue(level.isFinishing());
    }

    @Test
    public void interstitialShowsOnResumeOnlyWhileTheTimerServiceRuns() {
        // While AppState is inactive, resuming Main shows no interstitial, so the time stays 0.
        assertEquals(0, launch(0).lastInterstitialTime);

        // Starting the service sets AppState.active, which the resume of this Main then sees.
        Robolectric.buildService(TimerService.class).create().startCommand(0, 1);
        Main main = launch(0);
        assertTrue(main.lastInterstitialTime > 0);

        // the closed ad was loaded again, but the 60 s gate holds it back
        long shown = main.lastInterstitialTime;
        main.showInterstitial2();
        assertEquals(shown, main.lastInterstitialTime);
        // Moving the last show time back by 60001 ms puts it just past 60 s, so the next call
        // shows the ad and moves the time forward again.
        main.lastInterstitialTime -= 60001;
        main.showInterstitial2();
        assertTrue(main.lastInterstitialTime > shown - 60001);
    }

    @Test
    public void decliningTheUpgradeDialogShowsAnInterstitial() {
        Main main = launch(0);
        // Three ways of declining are tried (the cancel button, the back key and a direct cancel),
        // and each must close the dialog and show an interstitial.
        for (int decline = 0; decline < 3; decline++) {
            // Zeroed each round so the time gate never blocks the next show.
            main.lastInterstitialTime = 0;
            clickMenu(main, R.id.trigger_upgrade);
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (decline == 0) {
                dialog.findViewById(R.id.cancel_signup).performClick();
            } else if (decline == 1) {
                dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            } else {
                dialog.cancel();
            }
            // Dialog dismiss and cancel listeners run from posted messages, so the looper is idled
            // before checking.
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertTrue(main.lastInterstitialTime > 0);
        }
    }

    @Test
    public void bannerIsHiddenUntilItsAdIsLoaded() {
        Main main = launch(0);
        AdView banner = main.findViewById(R.id.adBannerElement);
        // The banner sits in adContainer and stays GONE until its listener's onAdLoaded makes it
        // visible.
        assertEquals(main.findViewById(R.id.adContainer), banner.getParent());
        assertEquals(View.GONE, banner.getVisibility());

        banner.getAdListener().onAdLoaded();
        assertEquals(View.VISIBLE, banner.getVisibility());
    }

    @Test
    public void addUpgradePackageSwapsTheListForPackagesOneAndTwoOnly() {
        Main main = launch(0);
        // Package 1 swaps in the first upgrade list, which showSpruch(0) then reads.
        main.addUpgradePackage(1);
        main.showSpruch(0);
        assertEquals(list(main, R.array.poem_upgrade1).get(0), text(main));

        main.addUpgradePackage(2);
        // Package 3 changes nothing, so the package 2 list stays in use.
        main.addUpgradePackage(3);
        main.showSpruch(0);
        assertEquals(list(main, R.array.poem_upgrade2).get(0), text(main));
    }
}
