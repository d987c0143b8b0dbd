/*
 * Activity that shows one saying at a time from a string-array resource and lets the user step
 * back, forward or jump to a random one, mark favorites in a small SQLite table, and share the
 * text. onCreate builds the preference keys from the package name, counts the app open, loads the
 * base list, shows a first saying, sets up banner and interstitial ads and wires the buttons. It
 * then calls checkUpgradeState, which either starts an asynchronous billing query or, on later
 * launches once that query has run, loads an upgrade list and may offer the upgrade dialog.
 * Counters for views, shares and favorites live in SharedPreferences, while currentIndex and
 * currentText hold the displayed saying for the back, forward, share and favorite actions.
 */
package de.fenbevik.library.spruechelib.lib;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.tracking.analytics.EventTracker;

import de.fenbevik.library.spruechelib.lib.billing.BillingHelper;
import de.fenbevik.library.spruechelib.lib.billing.BillingResult;
import de.fenbevik.library.spruechelib.lib.billing.Inventory;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class Main extends AppCompatActivity {

	public static String poemViewsPrefKey = "de.bz.android.sprueche.PREF_COUNT_POEM_VIEWS";
    public static String poemSharesPrefKey = "de.bz.android.sprueche.PREF_COUNT_POEM_SHARES";
    public static String poemFavsPrefKey = "de.bz.android.sprueche.PREF_COUNT_POEM_FAVS";

    /**
     * Static paging counters, shared by every instance and kept for the life of the process. A
     * button handler resets its click count to 0 and raises its page count when the click count
     * equals page count times page size, then adds one. Example with size 8: the ninth forward
     * click finds the count at 8, resets it to 0, sets the page count to 2 and leaves the count at
     * 1; the next reset comes when the count reaches 16.
     */
    static int forwardPageSize = 8;
    static int forwardClickCount = 1;
    static int forwardPageCount = 1;
    static int randomPageSize = 8;
    static int randomClickCount = 1;
    static int randomPageCount = 1;


	/**
	 * Default only; onCreate replaces it with the package name plus ".PREFERENCE_APP" before the
	 * preferences are opened.
	 */
	public static String prefsName = "de.bz.android.sprueche.PREFERENCE_APP";
	public static String upgradePackage2PrefKey = "de.bz.android.sprueche.PREF_ENABLED_UPGRADE_PACKAGE_2";
	BillingHelper billingHelper;

	private AdController adController;

	private Button randomButton;

	private ImageButton backButton, forwardButton, favoriteButton, sendMailButton;
	private List<String> spruchList;
	private String savedText = "";
    private int savedId = 0;
	private Random randomGenerator;
    /**
     * Opened and closed around each use rather than held open, so every method that uses it must
     * open it first.
     */
    private SQLiteDatabase database = null;
	private String tableName = "myTable";

	private String databaseName = "DatabaseName";
	/**
	 * Index into spruchList of the saying on screen; back, forward and the favorite toggle all
	 * start from it, and it changes only after a successful lookup in showSpruch.
	 */
	private int currentIndex;
	private String currentText;

	private AdView adView;

    public String signupFormUrl = "";
    public String bannerAdKey = "";
    public String interstitialAdKey = "";
    public String mmBannerAdKey = "";
    public String mmInterstitialAdKey = "";
    public String analyticsKey = "";

    int unusedCounter = 0;

    // PreferenceAppOpenCount
    public String appOpenCountPrefKey = "de.bz.android.sprueche.PREF_APP_OPEN_COUNT2";
    public String upgradePackage1Key = "de.bz.android.sprueche.PREF_ENABLED_UPGRADE_PACKAGE_1";
    public String upgradePackage1PrefKey = "de.bz.android.sprueche.PREF_ENABLED_UPGRADE_PACKAGE_1";
    public String askedGoogleUpgradePrefKey = "de.bz.android.sprueche.PREF_ASKED_GOOGLE_FOR_PRODUCT_UPGRADE_PACKAGE_2";

    /**
     * checkUpgradeState offers the upgrade only when the stored open count equals one of these
     * values exactly, so a count of 9 shows the dialog and 10 does not.
     */
    public int[] appOpenCountThresholds = {4,9,11,15,20,23,25,40,50,55,75,77,100,102,104,150,199,200,203,250,300,350,351,400,500,504,515,520,525,527,600};

    SharedPreferences prefs;

    final String adTag = "Ads";
    InterstitialAd pendingInterstitial = null;
    /**
     * Time in milliseconds when an interstitial was last shown; starting at 0 means the first
     * showInterstitial2 call is never held back by the 60-second gap.
     */
    public long lastInterstitialTime = 0;

    public Context context;

    // helper methods

    private void savePreference(String key, boolean value) {
        // commit writes synchronously, so the value is stored before the caller reads it back.
        SharedPreferences.Editor edit = prefs.edit();
        edit.putBoolean(key, value);
        edit.commit();
        Log.e("sprueche", "just SetValueOfPreference("+key+") to " + value);
    }

    /**
     * Linear scan that stops at the first match; an empty array yields false.
     */
    private boolean containsValue(int[] container, int elem){
        boolean isContained = false;
        for(int e : container){
            if(e == elem){
                isContained = true;
                break;
            }
        }
        return isContained;
    }

    private void loadSpruchList(int resource_id) {
        // A new list replaces the old one, so an upgrade package swaps out the base sayings
        // instead of adding to them, and currentIndex is not adjusted to the new size.
        spruchList = new ArrayList<String>();
        String[] stringArray = getResources().getStringArray(resource_id);
        for ( int i = 0; i < stringArray.length; i++){
            spruchList.add(stringArray[i]);
        }
    }
    /**
     * Loads the interstitial; it runs at startup and again from onAdClosed so a fresh ad is
     * loading after each one is closed. The interstitialAd field must already be created, which
     * onCreate does just before the first call. The builder registers two test device identifiers.
     */
    private void loadAdRequest(){
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .addTestDevice("8B1A2ABC4E29FE1E7C8A7243CAB91183")
                .build();

        interstitialAd.loadAd(adRequest);
    }

    //----- IN APP BILLING METHODS -----
    private void setupBilling() {

        // read the base64 public key from the resources
        String APP_GOOGLE_LICENSE_KEY = getResources().getString(R.string.APP_GOOGLE_LICENSE_KEY);


        // The helper is kept in a field so the setup callback and onDestroy can reach it.
        billingHelper = new BillingHelper(this, APP_GOOGLE_LICENSE_KEY);
        billingHelper.enableDebugLogging(true);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.e("sprueche", "check for in app billing functionality");

        billingHelper.startSetup(new BillingHelper.SetupFinishedListener() {
            @Override
            public void onSetupFinished(BillingResult result) {
                // On failure nothing is saved, so the asked flag stays unset and the next launch
                // runs setupBilling again.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    Log.e("sprueche", "In-app Billing setup failed: " + result);
                } else {
                    Log.e("sprueche", "In-app Billing is set up OK. now query for the product");

                    // Have we been disposed of in the meantime? If so, quit.
                    if (billingHelper == null) return;

                    // query the products the user owns
                    billingHelper.queryInventoryAsync(mReceivedInventoryAndLookForProductListener);

                }
            }
        });
    }

    // Callback for when the inventory query is finished
    BillingHelper.InventoryFinishedListener mReceivedInventoryAndLookForProductListener = new BillingHelper.InventoryFinishedListener() {

        @Override
        public void onInventoryFinished(BillingResult result, Inventory inv) {
            // Both branches set the asked flag, so from the next launch on, checkUpgradeState
            // stops querying and reads the stored result instead.
            Log.e("sprueche", "handle mReceivedInventoryAndLookForProductListener " + result.getMessage().toString());
            if (result.isFailure()) {
                // handle error
                savePreference(askedGoogleUpgradePrefKey, true);
            } else {

                savePreference(askedGoogleUpgradePrefKey, true);

                // does the user have the premium upgrade?
                boolean appIsEnabled = inv.hasPurchase("de.bz.sprueche.upgrade50")
                        && inv.getPurchase("de.bz.sprueche.upgrade50").getSku().equals("de.bz.sprueche.upgrade50");
                // The package-2 flag becomes true only when the checked purchase is present with a
                // matching SKU. Failure and the no-purchase case both fall through and store
                // false.
                if (appIsEnabled) {
                    savePreference(upgradePackage2PrefKey, true);
                    return;
                }
            }

            // no upgrade found
            savePreference(upgradePackage2PrefKey, false);
        }
    };

    private void showUpgradeDialog() {
        // A user who already owns package 2 gets only a toast; without the stored flag, or with it
        // false, the dialog is built.
        if(prefs.contains(upgradePackage2PrefKey)){
            boolean hasPack2 = prefs.getBoolean(upgradePackage2PrefKey, false);
            if(hasPack2){
                // nothing to do anymore
                Toast.makeText(this, "already enabled", Toast.LENGTH_LONG).show();
                return;
            }
        }

        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.popup_package2);
        dialog.setTitle(R.string.pack_2_new_poems_popup_title);

        EditText editTextEmail = dialog.findViewById(R.id.editTextEmailField);
        Button save = dialog.findViewById(R.id.save_register_newsletter);
        TextView cancel = dialog.findViewById(R.id.cancel_signup);

        // Yes closes the dialog and opens the purchase screen; the cancel text, a back key press
        // and a cancel each try to show an interstitial instead.
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // open the in-app purchase screen
                EventTracker.logEvent("teaser_pack2_YesButtonClick");

                dialog.dismiss();

                Intent toPlay = new Intent(Main.this, InAppBilling.class);
                startActivity(toPlay);
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // feedback on cancel
                EventTracker.logEvent("teaser_pack2_CancelButtonClick");
                showInterstitial2();

                // close dialog
                dialog.dismiss();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener(){
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialog.dismiss();
                Log.e("hzm", "no dismiss");
            }
        });

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){//you can dismiss when user click outside the dialog e.g.
            @Override
            public void onCancel(DialogInterface dialog) {
                dialog.dismiss();
                showInterstitial2();
                Log.e("hzm", "cancel");
            }
        });

        // Returning true consumes every key, not just back, so other keys do nothing while the
        // dialog is open.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                    showInterstitial2();
                    Log.e("hzm", "key");
                }
                return true;
            }
        });

        dialog.show();

        // The show event is logged after dialog.show, so it is only recorded once the dialog is on
        // screen.
        EventTracker.logEvent("teaser_pack2_teaserDialogShow");

    }

    /**
     * Each share path bumps the shared share counter before acting, so copying, sending as text
     * and sending as SMS all count toward the same total. Returning true tells
     * onOptionsItemSelected that the item was handled.
     */
    private boolean copyToClipboard() {
        // count poem shares
        int poemShares = prefs.getInt(poemSharesPrefKey, 0);
        poemShares++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(poemSharesPrefKey, poemShares);
        editor.commit();

        ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(currentText);
        Toast toast = Toast.makeText(Main.this, getString(R.string.copy_to_clipboard_done), Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 40);
        toast.show();
        return true;
    }
    private boolean sendAsText() {
        // count poem shares
        int poemShares = prefs.getInt(poemSharesPrefKey, 0);
        poemShares++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(poemSharesPrefKey, poemShares);
        editor.commit();

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);

        sendIntent.setType("text/plain");

        sendIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        sendIntent.putExtra(Intent.EXTRA_TEXT, currentText);
        startActivity(Intent.createChooser(sendIntent, "Send..."));
        return true;
    }

    /**
     * The SMS intent sets the body extra and the SMS/MMS type, then goes through a chooser so the
     * user picks the app.
     */
    private boolean sendAsSms() {
        // count poem shares
        int poemShares = prefs.getInt(poemSharesPrefKey, 0);
        poemShares++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(poemSharesPrefKey, poemShares);
        editor.commit();

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        sendIntent.putExtra("sms_body", currentText);
        sendIntent.setType("vnd.android-dir/mms-sms");
        startActivity(Intent.createChooser(sendIntent, "als SMS senden..."));
        return true;
    }

    /**
     * Reads the current state from the database, flips it, writes it back through
     * updateFavoriteInDb, and sets the matching star icon and toast text.
     */
    private void toggleFavorite() {
        favoriteButton = findViewById(R.id.show_spruch_button_favorite);
        boolean isFav;
        int messageResourceId;
        isFav = !isFavorite(currentIndex);
        if (isFav) {
            updateFavoriteInDb(currentIndex, isFav);
            favoriteButton.setImageResource(R.drawable.star_full);
            messageResourceId = R.string.spruch_fav_on;
        } else {
            updateFavoriteInDb(currentIndex, isFav);
            favoriteButton.setImageResource(R.drawable.star_empty);
            messageResourceId = R.string.spruch_fav_off;
        }
        Toast toast = Toast.makeText(Main.this, getString(messageResourceId),
                Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 40);
        toast.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);

    Log.e("xyz", "onCreate Main: " + AppState.getInstance().active);

        // read strings from resources
        signupFormUrl = getResources().getString(R.string.APP_CONFIG_SIGNUP_FORM_URL);
        bannerAdKey = getResources().getString(R.string.APP_CONFIG_ADVERTISING_KEY);
        interstitialAdKey = getResources().getString(R.string.APP_CONFIG_ADVERTISING_KEY_INTERSTITIAL);
        mmBannerAdKey = getResources().getString(R.string.APP_CONFIG_ADVERTISING_KEY_MM_BANNER);
        mmInterstitialAdKey = getResources().getString(R.string.APP_CONFIG_ADVERTISING_KEY_MM_INTERSTITIAL);
        analyticsKey = getResources().getString(R.string.APP_CONFIG_ANALYTICS_KEY);

        // Keys are rebuilt from the package name so each app built on this library gets its own
        // preferences file and keys. This must come before getSharedPreferences and
        // checkUpgradeState, which both use these keys. upgradePackage1Key keeps its default, and
        // checkUpgradeState reads it next to the rebuilt package-1 key.
        String appPackageName = getApplication().getPackageName();
        prefsName = appPackageName + ".PREFERENCE_APP";
        appOpenCountPrefKey = appPackageName + ".PREF_APP_OPEN_COUNT";
        upgradePackage1PrefKey = appPackageName + ".PREF_ENABLED_UPGRADE_PACKAGE_1";
        upgradePackage2PrefKey = appPackageName + ".PREF_ENABLED_UPGRADE_PACKAGE_2";
        askedGoogleUpgradePrefKey = appPackageName + ".PREF_ASKED_GOOGLE_FOR_PRODUCT_UPGRADE_PACKAGE_2";


        context = this;
        adController = new AdController(context);

        prefs = getSharedPreferences(prefsName, MODE_PRIVATE);

        setContentView(R.layout.main);
        setTitle(R.string.app_name);

        this.startService(new Intent(this, TimerService.class));

        View adContainer = findViewById(R.id.adContainer);


        // analytics
        EventTracker.setLogEnabled(false);
        EventTracker.init(this, analyticsKey);


        // A missing key reads as -1 and the pre-increment stores 0, so the first launch stores 0
        // and the fifth stores 4, the first threshold that shows the dialog.
        int userAppOpenCount = prefs.getInt(appOpenCountPrefKey, -1);
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(appOpenCountPrefKey, ++userAppOpenCount);
        edit.commit();


        // Creates the favorites table if missing and closes the handle at once; isFavorite and
        // updateFavoriteInDb reopen it for each call.
        try {
            database = this.openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
            database.execSQL("CREATE TABLE IF NOT EXISTS " + tableName + " (spruchID INT(4), isFav INT(3));");
        } catch (Exception e) {
            Log.e("Error", "Error", e);
        } finally {
            if (database != null) {
                database.close();
            }
        }


        int spruchID = -1;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Bundle.getInt returns 0 when the key is absent, so extras without SPRUCH_ID show the
            // first saying rather than a random one.
            spruchID = extras.getInt("SPRUCH_ID");
            Log.e("Spruech.Main", "was started with SPRUCH_ID = " + spruchID);
        }

        currentText = "initialspruch";
        randomGenerator = new Random();

        // The base list is loaded and a saying is shown before checkUpgradeState may swap in an
        // upgrade list, so the first saying always comes from the base list.
        loadSpruchList(R.array.poem);

        // read the last saved spruch
        SharedPreferences sharedP = getSharedPreferences("mySharedPreferences", MODE_PRIVATE);
        savedText = sharedP.getString("txt", "");
        savedId = sharedP.getInt("id", -1);


        // This first display also advances progress and the view counter like any other showSpruch
        // call.
        if (spruchID != -1)
            showSpruch(spruchID);
        else
            showRandomSpruch();

        ///// AD HANDLING
        // create the banner ad view
        adView = new AdView(this);
        // The banner starts hidden and is only made visible by onAdLoaded, so the container stays
        // empty until an ad arrives.
        adView.setAdUnitId(bannerAdKey);
        adView.setAdSize(AdSize.BANNER);
        adView.setVisibility(View.GONE);
        adView.setId(R.id.adBannerElement);

        // The interstitial must exist before loadAdRequest runs, and its close listener reloads it
        // so the next showInterstitial2 call can find a loaded ad.
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(interstitialAdKey);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                loadAdRequest();
            }
        });

        loadAdRequest();


        // Add the adView to it
        ((RelativeLayout)adContainer).addView(adView);

        // Initiate a generic request to load it with an ad
        AdRequest adRequest = (new AdRequest.Builder()).build();
        adView.loadAd(adRequest);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
                Log.e("", "just fired adView.setAdListener.onloaded() ");
            }
        });



        randomButton = findViewById(R.id.show_spruch_button_prost);
        randomButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // update paging on log
                EventTracker.logEvent("zufallSpruchClick");

                // Same paging rule as the forward button, but with its own static counters.
                int thisPagSize = randomPageCount * randomPageSize;
                if(randomClickCount == thisPagSize){
                    randomClickCount = 0;
                    randomPageCount++;
                }
                randomClickCount++;

                generateSpruch(v);


            }
        });
        backButton = findViewById(R.id.show_spruch_button_back);
        backButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backSpruch(v);
                EventTracker.logEvent("backButtonClick");
            }
        });

        // button next spruch
        forwardButton = findViewById(R.id.show_spruch_button_forward);
        forwardButton.setOnClickListener( new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                EventTracker.logEvent("forwardButtonClick");
                // update paging on log
                int thisPagSize = forwardPageCount * forwardPageSize;
                if(forwardClickCount == thisPagSize){
                    forwardClickCount = 0;
                    forwardPageCount++;
                }
                forwardClickCount++;

                forwardSpruch(v);
            }

        });
        sendMailButton = findViewById(R.id.show_spruch_button_sendmail);
        sendMailButton.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                EventTracker.logEvent("sendAsTextButtonClick");
                sendAsText();
            }
        });

        favoriteButton = findViewById(R.id.show_spruch_button_favorite);
        favoriteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                EventTracker.logEvent("favButtonClick");
                toggleFavorite();
            }
        });

        // UPGRADE PREPARATION check prefs
        checkUpgradeState();

    }


    /**
     * Decides per launch what to do about upgrades. Until the billing query has stored its asked
     * flag, it only starts setupBilling and returns, so no upgrade list or dialog appears on that
     * launch.
     */
    public void checkUpgradeState(){

        // check app open count preference for state when to show upgrade dialog
        boolean hasPack1 = false;


        // Package 1 counts only if its rebuilt key exists; then either that key or the
        // default-named key being true is enough.
        if(prefs.contains(upgradePackage1PrefKey)){

            boolean hasPackage1Preference = prefs.getBoolean(upgradePackage1PrefKey, false);
            boolean hasPackage1BuiltInKey = prefs.getBoolean(upgradePackage1Key, false);

            // handle built in package
            if(hasPackage1Preference || hasPackage1BuiltInKey){
                hasPack1 = true;
            }
        }
        boolean hasPack2 = false;
        if(prefs.contains(upgradePackage2PrefKey)){
            hasPack2 = prefs.getBoolean(upgradePackage2PrefKey, false);
        }

        boolean askedGoogle = false;

        if(prefs.contains(askedGoogleUpgradePrefKey)){
            askedGoogle = prefs.getBoolean(askedGoogleUpgradePrefKey, false);
        }

        if(!askedGoogle) {

        setupBilling();
        return;

        }

        else {

            // When both packages are owned, package 2 is loaded second and replaces package 1,
            // because loadSpruchList does not append.
            if(hasPack1) {
                addUpgradePackage(1);
            }
            if(hasPack2 && askedGoogle) {
                addUpgradePackage(2);
            }

            // Owners of package 2 never reach the open-count check, so they are not offered the
            // dialog.
            if(hasPack2 && askedGoogle){
                return;
            }
        }

            // Example: a stored count of 9 is in the thresholds, so the dialog opens; a count of
            // 10 falls through with nothing shown.
            int userAppOpenCount = prefs.getInt(appOpenCountPrefKey, -1);

            Log.e("sprueche","is userAppOpenCount '"+userAppOpenCount+"' contained in '"+this.appOpenCountThresholds.toString()+"' ?");
            if(containsValue(appOpenCountThresholds, userAppOpenCount)){
                // show dialog (call method)
                showUpgradeDialog();
            }

        }


    /**
     * Maps 1 and 2 to their upgrade arrays; any other value returns and leaves the current list in
     * place.
     */
    public void addUpgradePackage(int i) {

        Log.e("sprueche", "adding upgrade package " + i);
            int resId = 0;
            switch (i){
                case 1:
                    resId = R.array.poem_upgrade1;
                    break;
                case 2:
                    resId = R.array.poem_upgrade2;
                    break;
                default:
                    return;
            }
            loadSpruchList(resId);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.contextmenu, menu);

        // Closes any handle still held in the field when the menu is built.
        if (database != null)
            database.close();

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The two clipboard ids and the two send-text ids lead to the same actions; unknown items
        // go to the superclass.
        if (item.getItemId() == R.id.send_sms) {
            return sendAsSms();
        } else if (item.getItemId() == R.id.send_txt_other || item.getItemId() == R.id.send_txt_other2) {
            return sendAsText();
        } else if (item.getItemId() == R.id.copy_clipboard || item.getItemId() == R.id.copy_clipboard2) {
            return copyToClipboard();
        } else if (item.getItemId() == R.id.show_fav) {
            return openFavorites();
        } else if (item.getItemId() == R.id.trigger_upgrade) {
            showUpgradeDialog();
            return true;
        } else {

            return super.onOptionsItemSelected(item);
        }
    }

    public boolean openFavorites() {
        Intent toFav = new Intent(Main.this, FavoriteList.class);
        startActivity(toFav);
        return true;
    }

    /**
     * Wraps from the first saying to the last: with 120 sayings and index 0 it shows index 119. An
     * empty list gives -1, which showSpruch treats as a blank text.
     */
    public void backSpruch(View v) {
        int nowId = currentIndex;
        int backId = nowId - 1;
        if (backId < 0)
            backId = spruchList.size() - 1;
        showSpruch(backId);
    }

    /**
     * Wraps past the end back to 0. With an empty list, index 0 makes the lookup in showSpruch
     * throw, which is caught and shows the start prompt.
     */
    public void forwardSpruch(View v) {
        int nowId = currentIndex;
        int nextId = nowId + 1;
        if (nextId >= spruchList.size())
            nextId = 0;
        showSpruch(nextId);
    }

    public void generateSpruch(View v) {
        showRandomSpruch();
    }

    private InterstitialAd interstitialAd;

    public void showRandomSpruch() {
        int numSprueche = spruchList.size();
        int nextId = -1;

        // Random.nextInt needs a positive bound, hence the size check; an empty list falls back to
        // 0.
        if (numSprueche != 0) {
            nextId = randomGenerator.nextInt(numSprueche);
        } else {
            nextId = 0;
        }

        showSpruch(nextId);
    }


    /**
     * Shows the interstitial only if more than 60000 ms have passed since the last one and an ad
     * is loaded. The timestamp is set only when an ad is actually shown, so an unloaded ad does
     * not start the wait.
     */
    public void showInterstitial2(){

        Log.e("", "showInterstitial()");

        // first, check if timer allows

        if(System.currentTimeMillis() > (lastInterstitialTime + 60000) ){

            if(interstitialAd.isLoaded()){
                Log.e("", "showInterstitial() - show.");
                lastInterstitialTime = System.currentTimeMillis();
                interstitialAd.show();
            }

        } else {
            Log.e("", "showInterstitial() - abort. was within time limit.");

        }
    }

    /**
     * Displays the saying at the given index and records it as current. The value -1 just blanks
     * the text and skips all counters.
     */
    public void showSpruch(int id) {


        TextView txt = findViewById(R.id.show_spruch_text_feld);
        TextView nr = findViewById(R.id.show_spruch_number);

        if (id == -1) {
            currentText = " ";
            txt.setText(currentText);
            return;
        }
        ProgressBar progressBar = findViewById(R.id.progressBar2);

        // Each call adds 10; the call that pushes progress past 100 resets it to 0, opens the
        // level-complete screen and returns without showing the requested saying. Example: from 0,
        // ten calls reach 100 and all display; the eleventh hits 110, resets and shows nothing
        // new, so currentIndex stays the same.
        progress += 10;

        if(progress > 100){
            progress = 0;
            progressBar.setProgress(progress);
            Intent intent = new Intent(Main.this, LevelCompleteActivitiy.class);
            startActivity(intent);
            return;
        }

        progressBar.setProgress(progress);


        // The view counter is raised only after the progress check, so the call that opens the
        // level-complete screen is not counted.
        int poemViews = prefs.getInt(poemViewsPrefKey, 0);
        poemViews++;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt(poemViewsPrefKey, poemViews);
        editor.commit();

        try {
            // currentIndex is assigned only after the lookup succeeds, so an out-of-range index
            // leaves the previous saying current and the catch shows the start prompt. The number
            // label is 1-based, so index 0 shows "#1".
            currentText = spruchList.get(id);
            txt.setText(currentText);
            currentIndex = id;
            boolean isFav = isFavorite(id);
            ImageButton favButton = findViewById(R.id.show_spruch_button_favorite);
            favButton.setImageResource(isFav ? R.drawable.star_full : R.drawable.star_empty);
            nr.setText("#"+(id+1));


        } catch (Exception e) {
            Log.e("ERROR", "spruch list override " + e.getMessage());
            txt.setText("Druecke 'Zufall' um zu starten...");
        }

    }

    /**
     * Level progress from 0 to 100 in steps of 10, advanced by showSpruch.
     */
    public int progress = 0;

    /**
     * Opens the database, selects rows for this index and returns true only if a row has isFav 1;
     * zero rows give false. The handle is closed on both paths.
     */
    public boolean isFavorite(int id) {
        // the id is the index within the loaded list
        database = this.openOrCreateDatabase(databaseName, MODE_PRIVATE, null);

        Cursor c = database.rawQuery("SELECT * FROM " + tableName+ " WHERE spruchID="+id, null);
        int nameColumn = c.getColumnIndex("spruchID");
        int isfavColumn = c.getColumnIndex("isFav");
        c.moveToFirst();
        if ((c != null) && (c.getCount() != -1) && (c.getCount() != 0)) {
            // the last matching row decides
            int isFav;
            do {
                c.getInt(nameColumn);
                isFav = c.getInt(isfavColumn);
            } while (c.moveToNext());
            c.close();
            database.close();
            return isFav == 1;
        }
        c.close();
        // search not successful
        if (database != null) {
            database.close();
        }
        return false;
    }

    /**
     * Interstitials on resume depend on AppState's active flag, and still go through the 60-second
     * gap in showInterstitial2.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();

        Log.e("xyz", "onPostResume Main: " + AppState.getInstance().active);

        if(AppState.getInstance().active) {
            // show an interstitial?
            showInterstitial2();
        }
    }

    /**
     * Marking adds one row with isFav 1; unmarking deletes every row for that index. SQL errors
     * are swallowed, and the favorite counter still moves by one either way, up for a mark and
     * down for an unmark.
     */
    public void updateFavoriteInDb(int id, boolean isFav) {
        try {
            if (isFav) {
                database = this.openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
                database.execSQL("INSERT INTO " + tableName + " (spruchID, isFav) VALUES ('" + id + "', '1');");
            } else {
                database = this.openOrCreateDatabase(databaseName, MODE_PRIVATE, null);
                database.execSQL("DELETE FROM " + tableName + " WHERE spruchID=" + id + ";");
            }
        } catch (Exception e) {
            // ignored
        }
        if (database != null)
            database.close();
        // count poem favs
        int poemFavs = prefs.getInt(poemFavsPrefKey, 0);
        if(isFav){
            poemFavs += 1;
        } else {
            poemFavs -= 1;
        }
        SharedPreferences.Editor edit = prefs.edit();
        edit.putInt(poemFavsPrefKey, poemFavs);
        edit.commit();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The analytics session spans the visible lifetime, starting in onStart and ending in
        // onStop.
        EventTracker.startSession(this, analyticsKey);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventTracker.endSession(this);
    }

    // Dispose of the helper when the activity is destroyed
    @Override
    public void onDestroy() {
        super.onDestroy();

        // Setting the helper to null after dispose lets a setup callback that finishes later see
        // null and skip the inventory query.
        if (billingHelper != null) {
            billingHelper.dispose();
        }
        billingHelper = null;
    }
}
