/*
 * Hosts the app's single-activity shell: a navigation drawer whose entries open fragments through
 * a shared FragmentNavigator, a trial banner with an upgrade path, and in-app subscription
 * billing. On a fresh start onCreate resets the warning flag and starts billing setup, and the
 * setup and inventory callbacks then call prepareAndStart. prepareAndStart requests storage
 * permissions if needed and shows InitializeFragment. When the activity is recreated and the
 * stored top fragment is "null", it clears the navigator's back stack and calls prepareAndStart
 * directly. Static fields such as iabHelper, resumed, deepLinkTarget and the subscription flags
 * hold state that other code reads. onDestroy records the top fragment's name, detaches from the
 * navigator and disposes billing.
 */
package cloud7.antivirus;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import cloud7.antivirus.dialogs.BuyNowDialog;
import cloud7.antivirus.dialogs.HandTutorialDialog;
import cloud7.antivirus.inappbilling.IabHelper;
import cloud7.antivirus.inappbilling.IabResult;
import cloud7.antivirus.inappbilling.ListenerReceiver;
import cloud7.antivirus.inappbilling.Purchase;
import cloud7.antivirus.inappbilling.PurchaseInventory;
import cloud7.antivirus.initialize.InitializeFragment;
import cloud7.antivirus.main.MainPagerFragment;
import cloud7.antivirus.model.ActivationState;
import cloud7.antivirus.navigation.MenuBuilder;
import cloud7.antivirus.navigation.MenuEntry;
import cloud7.antivirus.navigation.DrawerItem;
import cloud7.antivirus.navigation.NavigationAdapter;
import cloud7.antivirus.scanreport.ScanReportFragment;
import cloud7.antivirus.utilities.SwipeTouchListener;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

/**
 * Serves as the Refreshable whose refresh shows a tutorial dialog, and as the ReceiverListener
 * that re-queries the purchase inventory when a purchases-updated broadcast arrives.
 */
public class MainActivity extends AppCompatActivity implements Refreshable, ListenerReceiver.ReceiverListener {
    // The helper object
    public static IabHelper iabHelper;
    /**
     * True only between onResume and onPause; showIabError checks it, so billing errors that
     * arrive while the activity is in the background are dropped without an alert or a log line.
     */
    public static boolean resumed;
    /**
     * Taken from the "deeplink" int extra in onCreate and onNewIntent, with 0 meaning none; in
     * onNewIntent any non-zero value opens ScanReportFragment.
     */
    public static int deepLinkTarget = 0;
    /**
     * Holds the navigator singleton weakly; the activity attaches itself in onCreate and detaches
     * with setActivity(null) in onDestroy, and every navigator call goes through get().
     */
    private static WeakReference<FragmentNavigator> navigatorRef;
    /**
     * Holds the product id of the auto-renewing subscription from the last inventory query or
     * purchase, and is empty when none auto-renews. startPurchase launches no flow when the
     * requested sku equals this value. Its initial value matches neither sku, so before the first
     * query either sku can be bought.
     */
    public static String subscriptionSku = "no_subscription";
    public static boolean autoRenewing = false;
    /**
     * Set true when either subscription purchase exists and passes verifyPurchase, whether or not
     * it auto-renews, and by a finished subscription purchase.
     */
    public static boolean hasActiveSubscription = false;
    /**
     * Created and registered only after billing setup succeeds, which is why onDestroy unregisters
     * it only when non-null.
     */
    ListenerReceiver billingReceiver;
    private final String logTag = getClass().getSimpleName();
    @BindView(R.id.lst_menu_items)
    ListView navigationViewList;
    @BindView(R.id.contentFrame)
    FrameLayout contentFrame;
    @BindView(R.id.drawer_layout)
    DrawerLayout drawer;
    @BindView(R.id.nav_view)
    NavigationView navigationView;
    @BindView(R.id.trial_view)
    LinearLayout trialView;
    @BindView(R.id.close_trial_dialog)
    ImageView closeTrialDialog;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.days_remaining_view)
    TextView remainingDaysView;
    @BindView(R.id.upgrade_button)
    TextView upgradeButton;
    private Unbinder unbinder;
    /**
     * Checked only on API 23 and above before InitializeFragment is shown; if the first result in
     * the grant response is not granted, the activity finishes.
     */
    String[] requiredPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };
    private NavigationAdapter navigationAdapter;
    /**
     * Drawer position restored from the saved Bundle in onCreate before initNavigationDrawer
     * applies it to the adapter.
     */
    private int selectedMenuItem = 0;

    String publicKey = "";
    /**
     * Header entries do nothing. Tapping an unselected entry activates it, and tapping the already
     * selected entry only closes the drawer.
     */
    private AdapterView.OnItemClickListener navigationItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            DrawerItem menuItem = navigationAdapter.getMenuItem(position);
            MenuEntry entry = menuItem.getEntry();
            if (!entry.isHeader && !menuItem.isSelected()) {
                activateItem(entry, position);
            } else if (!entry.isHeader && menuItem.isSelected()) {
                closeDrawerIfOpen();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(logTag, "onCreate:");
        Fabric.with(this, new Crashlytics());
        setContentView(R.layout.activity_main);
        unbinder = ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        setTitle("");
        // The toggle links the toolbar's drawer button to the drawer; on close it asks the adapter
        // to redraw so the list matches the current selection.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                Log.e(logTag, "onDrawerClosed: ");
                if (navigationAdapter != null)
                    navigationAdapter.notifyDataSetChanged();
            }
            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View view) {
                Log.e(logTag, "onDrawerOpened: ");
            }
        };
        drawer.setDrawerListener(toggle);

        // syncState sets the toggle indicator to the drawer's current open or closed state, which
        // matters after recreation with the drawer open.
        toggle.syncState();
        if (savedInstanceState != null) {
            selectedMenuItem = savedInstanceState.getInt("selectedMenuItem");
        }
        deepLinkTarget = getIntent().getIntExtra("deeplink", 0);
        // Runs after selectedMenuItem is restored so that a recreated activity highlights the same
        // drawer entry.
        initNavigationDrawer();

        // The navigator must hold this activity before any show call, including those made by the
        // billing callbacks started below.
        navigatorRef = new WeakReference<>(FragmentNavigator.getInstance());
        navigatorRef.get().setActivity(this);
        Log.d(logTag, "Starting setup.");
        SharedPreferences sharedPreferences = getApplicationContext().getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        // Only on a fresh start: clears "issued_warning" and starts billing. The first screen
        // therefore appears only when the billing callback reaches prepareAndStart, on success or
        // on failure.
        if (savedInstanceState == null) {
            SharedPreferences.Editor sharedPreferencesEditor = sharedPreferences.edit();
            sharedPreferencesEditor.putBoolean("issued_warning", false);
            sharedPreferencesEditor.commit();
            setupBilling();
        }

        // onDestroy writes this key as the simple class name of the top fragment, or "null" when
        // the content frame was empty; "firstStart" is returned when the key was never written.
        String top = sharedPreferences.getString("saved_top_fragment", "firstStart");
        // Without saved state the billing setup's callback starts the app.
        if (top.equalsIgnoreCase("null") && savedInstanceState != null) {
            // When a saved state exists but a fragment name was stored, nothing is started here.
            navigatorRef.get().backStack.clear();
            prepareAndStart();
        }
    }

    /**
     * Replaces the navigator's stack with the given fragment via resetTo; onNewIntent uses it for
     * scan-report deep links.
     */
    public void addDeepLink(BaseFragment baseFragment) {
        Log.e(logTag, "addDeepLink: ");
        navigatorRef.get().resetTo(baseFragment);

    }

    /**
     * Closing an open drawer does not consume the press: the current fragment still gets it, and
     * the navigator handles back when there is no BaseFragment or the fragment returns false.
     */
    @Override
    public void onBackPressed() {
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        }
        BaseFragment baseFragment = getCurrentFragment();
        if (baseFragment == null) {
            navigatorRef.get().handleBack();
        } else if (!baseFragment.onBackPressed()) {
            navigatorRef.get().handleBack();
        }

    }

    //navigation drawer menu>> start
    private void initNavigationDrawer() {
        // Built from MenuBuilder items with the application instance as context;
        // refreshNavigationAdapter rebuilds it the same way.
        navigationAdapter = new NavigationAdapter(AVApplication.getInstance(), new MenuBuilder(this).getItems());
        navigationViewList.setAdapter(navigationAdapter);
        navigationViewList.setOnItemClickListener(navigationItemClickListener);
        Log.i(logTag, "initNavigationDrawerMenu: " + selectedMenuItem);
        setNavigationSelectedItem(selectedMenuItem);

    }


    /**
     * An entry with a fragment gets a new instance whose "tag" argument is the entry id, shown
     * with animation, and the drawer is dismissed. An entry with only an action runs it and
     * dismisses the drawer only when execute returns true.
     */
    private void activateItem(final MenuEntry menuItem, int position) {
        if (menuItem.fragment != null) {
            Log.i(logTag, "activateItem: " + position);
            BaseFragment fragment = menuItem.createFragment();
            Bundle data = new Bundle();
            data.putInt("tag", menuItem.id);
            fragment.setArguments(data);
            navigatorRef.get().showAnimated(fragment);
            dismissNavigation();
        } else if (menuItem.action != null) {
            if (menuItem.action.execute(this))
                dismissNavigation();
        }

    }

    public void setNavigationSelectedItem(int position) {
        Log.e(logTag, "setNavigationSelectedItem: " + position);
        navigationAdapter.setSelectedPosition(position);
    }

    /**
     * Returns true only when the drawer was open and a close was requested, so callers can tell
     * whether the event was consumed.
     */
    public boolean closeDrawerIfOpen() {
        boolean closed = false;
        if (drawer != null && drawer.isDrawerOpen(navigationView)) {
            drawer.closeDrawer(navigationView);
            closed = true;
        }
        return closed;
    }

    public void dismissNavigation() {
        // Trims the navigator's stack before the drawer closes, so each menu activation also trims
        // the stack.
        navigatorRef.get().trimStack();
        drawer.closeDrawer(navigationView);
    }



//navigation drawer menu>> end

    public ViewGroup getContentFrame() {
        return contentFrame;
    }

    public FragmentNavigator getNavigator() {
        return navigatorRef.get();
    }

    public BaseFragment getCurrentFragment() {
        // Returns null before views are bound or after unbind, when the frame is empty, or when
        // the fragment in it is not a BaseFragment.
        if (contentFrame != null) {
            Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.contentFrame);
            if (fragment != null && fragment instanceof BaseFragment) {
                return (BaseFragment) fragment;
            }
        }
        return null;
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        SharedPreferences sharedPreferences;
        String savedLang;
        sharedPreferences = newBase.getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
        savedLang = sharedPreferences.getString("saved_locale", "en");

        Locale locale = new Locale(savedLang);
        Locale.setDefault(locale);
        Configuration configuration = newBase.getResources().getConfiguration();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocale(locale);
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N) {
                super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase.createConfigurationContext(configuration)));
                return;
            }
        } else {
            configuration.locale = locale;
        }
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
        // getResources() is only usable after super.attachBaseContext, so the in-place update must
        // follow it.
        getResources().updateConfiguration(configuration, getResources().getDisplayMetrics());
    }

    private void prepareAndStart() {
        Log.i(logTag, "prepareAndStart: ");
        // On API 23 and above, missing permissions are requested with request code 1, and the
        // start continues in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!hasPermissions(this, requiredPermissions)) {
                ActivityCompat.requestPermissions(this, requiredPermissions, 1);
            } else {
                navigatorRef.get().show(InitializeFragment.newInstance());
            }
        } else {
            navigatorRef.get().show(InitializeFragment.newInstance());
        }


    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result decides. An empty array, which the platform returns for a
        // cancelled request, finishes the activity just like a denial.
        if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            navigatorRef.get().show(InitializeFragment.newInstance());
        } else {
            finish();
        }
    }

    /**
     * Returns true below API 23 or when context or permissions is null; otherwise it returns false
     * at the first permission not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    public void showToolbar() {
        if (toolbar != null)
            toolbar.setVisibility(View.VISIBLE);

    }

    public void hideToolbar() {
        if (toolbar != null)
            toolbar.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        resumed = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.i(logTag, "onDestroy:");
        // Both the log and the saved name depend on contentFrame, so they must run before unbind
        // nulls the bound fields.
        if (getCurrentFragment() != null)
            Log.i(logTag, "onDestroy: current fragment : " + getCurrentFragment().getClass().getSimpleName());
        else
            Log.i(logTag, "onDestroy: current fragment : " + "null");
        SharedPreferences.Editor editor = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
        if (getCurrentFragment() != null)
            editor.putString("saved_top_fragment", getCurrentFragment().getClass().getSimpleName());
        else
            editor.putString("saved_top_fragment", "null");
        // commit writes synchronously, so the value is stored before the process can go away after
        // destruction.
        editor.commit();

        unbinder.unbind();
        // Detaches from the navigator so it stops using this activity; a new activity re-attaches
        // in onCreate.
        navigatorRef.get().setActivity(null);
        if (billingReceiver != null) {
            unregisterReceiver(billingReceiver);
        }
        Log.d(logTag, "Destroying helper.");
        if (iabHelper != null) {
            try {
                // If dispose throws, the exception is printed and iabHelper keeps its old
                // reference, because the assignment to null is skipped.
                iabHelper.dispose();
                iabHelper = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (navigationAdapter != null) {
            outState.putInt("selectedMenuItem", navigationAdapter.getSelectedPosition());
        }
    }

    @Override
    public void refresh() {
        // Adds HandTutorialDialog under the tag "sdcard_dialog_fragment" without a back-stack
        // entry.
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        // Create and show the dialog.
        HandTutorialDialog newFragment = HandTutorialDialog.newInstance();
        FragmentTransaction ft = supportFragmentManager.beginTransaction();
        ft.add(newFragment, "sdcard_dialog_fragment");
        ft.commit();
    }

    public void openDocumentTree() {
        // Request code 1 here is separate from the permission request with the same code, because
        // permission results go to onRequestPermissionsResult.
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // The billing helper gets the result first; a result it handles, such as the purchase flow
        // with code 10001, returns before super and before the document-tree check.
        boolean handled = iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data);
        if (handled)

        {
            Log.d(logTag, "onActivityResult handled by IABUtil.");
            return;
        }


        super.onActivityResult(requestCode, resultCode, data);
        // Stores the chosen tree URI as a string under "selected_document_tree" for later reads of
        // that preference.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            SharedPreferences.Editor editor = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
            editor.putString("selected_document_tree", data.getData().toString());
            editor.commit();
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        // Replaces the stored intent so that later getIntent calls see the new extras.
        setIntent(intent);
        Log.e(logTag, "onNewIntent: " + getIntent().getIntExtra("deeplink", 0));
        deepLinkTarget = getIntent().getIntExtra("deeplink", 0);
        if (deepLinkTarget != 0) {
            addDeepLink(ScanReportFragment.newInstance());
        } else {
            // The main pager is rebuilt only when InitializeFragment reports the main screen as
            // shown, a fragment is present and the toolbar is visible. In that case the back stack
            // is cleared, MainPagerFragment is shown with tag 0 and the drawer is unlocked.
            // Otherwise InitializeFragment is committed under its class name.
            if (InitializeFragment.mainShown && getCurrentFragment() != null && toolbar.getVisibility() == View.VISIBLE) {
                BaseFragment fragment = MainPagerFragment.newInstance();
                Bundle data = new Bundle();
                data.putInt("tag", 0);
                fragment.setArguments(data);
                getNavigator().backStack.clear();
                getNavigator().show(fragment);
                drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            } else {
                getNavigator().commit(InitializeFragment.newInstance(), "InitializeFragment", true, 0, 0);
            }
        }

    }

    private void setupBilling() {
        publicKey = "YOUR_PLAY_LICENSE_KEY";
        // Creates the helper on every fresh start; onDestroy disposes it and nulls the static
        // field.
        iabHelper = new IabHelper(this, publicKey);

        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(logTag, "Setup finished.");
                // A setup failure still calls prepareAndStart, so the app starts without billing
                // and shows the error only when resumed.
                if (!result.isSuccess()) {
                    // Oh noes, there was a problem.
                    showIabError("Problem setting up in-app billing: " + result);
                    prepareAndStart();
                    return;
                }
                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) {
                    prepareAndStart();
                    return;
                }
                // BroadcastReceiver notified when purchases are updated
                billingReceiver = new ListenerReceiver(MainActivity.this);
                IntentFilter filter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                // Registered only after a successful setup, so onBroadcastReceived can rely on a
                // set-up helper while the activity lives.
                registerReceiver(billingReceiver, filter);
                // IAB is fully set up. Now, let's get an inventory of stuff we own.
                Log.d(logTag, "Setup successful. Querying inventory.");
                try {
                    // The inventory listener calls prepareAndStart on success. If the query cannot
                    // start because another async operation is running, only the error is shown on
                    // this path.
                    iabHelper.queryInventoryAsync(inventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    showIabError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener inventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory) {
            // Returns without starting the app when the helper has been disposed or the query
            // failed; otherwise it records the subscription state and calls prepareAndStart.
            Log.d(logTag, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (iabHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                showIabError("Failed to query inventory: " + result);
                return;
            }
            Purchase monthlySubscription = inventory.getPurchase("monthly_subscription");
            Purchase yearlySubscription = inventory.getPurchase("yearly_subscription");
            // Monthly wins when both auto-renew. For example, a yearly purchase that no longer
            // auto-renews gives an empty sku and autoRenewing false, even though that purchase
            // still counts toward hasActiveSubscription.
            if (monthlySubscription != null && monthlySubscription.isAutoRenewing()) {
                subscriptionSku = "monthly_subscription";
                autoRenewing = true;
            } else if (yearlySubscription != null && yearlySubscription.isAutoRenewing()) {
                subscriptionSku = "yearly_subscription";
                autoRenewing = true;
            } else {
                subscriptionSku = "";
                autoRenewing = false;
            }


            hasActiveSubscription = (monthlySubscription != null && verifyPurchase(monthlySubscription)) || (yearlySubscription != null && verifyPurchase(yearlySubscription));
            Log.d(logTag, "User " + (hasActiveSubscription ? "HAS" : "DOES NOT HAVE") + " active subscription.");
            // Only promotes the activation state to subscribed; a query that finds nothing leaves
            // the current state as it is.
            if (hasActiveSubscription) {
                ActivationState state = new ActivationState();
                state.setOption(ActivationState.STATE_SUBSCRIBED);
                AVApplication.setActivationState(state);
            }
            // Also runs for re-queries triggered by onBroadcastReceived, so every successful query
            // goes through prepareAndStart again.
            prepareAndStart();
            Log.d(logTag, "Query inventory was successful.");
        }
    };

     /* security recommendation: We recommend that you perform signature verification on your own secure server.  If the request
     * comes back from the server certifying that the purchase is legitimate, the user can be provisioned subscription
     * Be very careful not to use any verification scheme that does not incorporate a secure server. Using
     * client-side verification will make it possible for malicious developers to "spoof"
             * transactions and provision subscriptions inappropriately.*/

    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            // Ignores results silently after disposal or on failure. A purchase that fails
            // verifyPurchase shows an authentication error. A monthly or yearly sku updates the
            // static state, stores STATE_SUBSCRIBED under "current_active_option", rebuilds the
            // drawer menu and leaves trial mode.
            Log.d(logTag, "Purchase finished: " + result + ", purchase: " + purchase);
            if (iabHelper == null) return;

            if (result.isFailure()) {
                return;
            }

            if (!verifyPurchase(purchase)) {
                showIabError(getString(R.string.error_authentication));
                return;
            }
            Log.d(logTag, "Purchase successful.");
            if (purchase.getSku().equals("monthly_subscription") || purchase.getSku().equals("yearly_subscription")) {
                // bought the subscription
                Log.d(logTag, "subscription purchased.");
                showAlert(getString(R.string.thank_you_for_subscription));
                hasActiveSubscription = true;
                autoRenewing = purchase.isAutoRenewing();
                subscriptionSku = purchase.getSku();//returns Product Id
                SharedPreferences.Editor sharedPreferencesEditor = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE).edit();
                // startPurchase reads this key to block purchases when a code activation is stored
                // instead.
                sharedPreferencesEditor.putInt("current_active_option", ActivationState.STATE_SUBSCRIBED);
                initNavigationDrawer();
                sharedPreferencesEditor.commit();
                refreshNavigationAdapter();
                AVApplication.setTrialMode(false);
            }

        }
    };


    void showIabError(String message) {
        // Dropped entirely when not resumed, so alerts are never built for a paused activity.
        if (resumed) {
            Log.e(logTag, "**** IAB Error: " + message);
            showAlert("Error: " + message);
        }
    }

    // Shows a simple alert dialog with the given message.
    void showAlert(String message) {
        AlertDialog.Builder bld = new AlertDialog.Builder(this);
        bld.setMessage(message);
        // Passing a null listener to the neutral button just dismisses the dialog.
        bld.setNeutralButton("OK", null);
        Log.d(logTag, "Showing alert dialog: " + message);
        bld.create().show();
    }

    @Override
    public void onBroadcastReceived() {
        // Received a broadcast notification that the inventory of items has changed
        Log.d(logTag, "Received broadcast notification. Querying inventory.");
        try {
            // Each purchases-updated broadcast starts a fresh query whose listener updates the
            // static subscription state and calls prepareAndStart.
            iabHelper.queryInventoryAsync(inventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            showIabError("Error querying inventory. Another async operation in progress.");
        }
    }

    public void startPurchase(String skuType) {
        // Does nothing without a helper. It shows an error when subscriptions are unsupported and
        // a toast when a code activation is stored. Otherwise it launches a flow with request code
        // 10001 and an empty payload, and the result returns through onActivityResult to
        // purchaseListener.
        if (iabHelper != null) {
            if (!iabHelper.subscriptionsSupported()) {
                showIabError(getString(R.string.no_subscriptions));
            } else {
                SharedPreferences sharedPreferences = getSharedPreferences("state_shared_preferences", Context.MODE_PRIVATE);
                int currentSelectedState = sharedPreferences.getInt("current_active_option", ActivationState.STATE_NONE);
                if (currentSelectedState == ActivationState.STATE_CODE_ACTIVATED) {
                    Toast.makeText(this, R.string.code_already_activated, Toast.LENGTH_SHORT).show();
                } else {
                    // Avoids rebuying the current plan. For example, with subscriptionSku
                    // "monthly_subscription", choosing monthly does nothing and choosing yearly
                    // opens the flow.
                    if (!TextUtils.equals(subscriptionSku, skuType)) {
                        String payload = "";
                        try {
                            iabHelper.launchPurchaseFlow(this, skuType, 10001,
                                    purchaseListener, payload);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // A purchase flow that is already in progress is only printed, and the
                            // user sees no message.
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    boolean verifyPurchase(Purchase purchase) {
        return true;
    }

    public void showTrialBanner(int remainingDays) {
        // Of the four swipe directions, only swipe up dismisses the banner, using the same
        // slide-out as the close button.
        SwipeTouchListener swipeTouchListener = new SwipeTouchListener(this) {
            @Override
            public void onSwipeRight() {


            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeUp() {
                if (trialView != null) {
                    Animation dialogOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
                    trialView.clearAnimation();
                    trialView.setAnimation(dialogOut);
                    trialView.animate();
                    trialView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onSwipeDown() {

            }
        };
        trialView.setOnTouchListener(swipeTouchListener);
        String text = "";
        // A value of -1 means the trial has expired. For example, 5 becomes "(5" followed by the
        // days-remaining string and ")".
        if (remainingDays != -1) {
            text = "(" + remainingDays + getString(R.string.days_of_trial_remaining) + ")";
        } else {
            text = "(" + getString(R.string.your_free_trial_has_expired) + ")";
        }
        remainingDaysView.setText(text);
        // The banner is made visible before the slide-in animation is attached so the animation
        // plays on a shown view.
        Animation dialogIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_in);
        trialView.setVisibility(View.VISIBLE);
        trialView.clearAnimation();
        trialView.setAnimation(dialogIn);
        trialView.animate();

    }

    @OnClick(R.id.close_trial_dialog)
    public void closeTrialDialog(View view) {
        if (trialView != null) {
            Animation dialogOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(dialogOut);
            trialView.animate();
            trialView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.upgrade_button)
    public void goToUpgrade(View view) {

        // Maps the two dialog choices to the yearly and monthly skus, which pass through
        // startPurchase's checks, and hides the trial banner while the dialog is open.
        new BuyNowDialog(this, new BuyNowDialog.BuyNowListener() {
            @Override
            public void onYearlyChosen() {
                startPurchase("yearly_subscription");
            }

            @Override
            public void onMonthlyChosen() {
                startPurchase("monthly_subscription");
            }
        }).show();
        if (trialView != null) {
            Animation dialogOut = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.dialog_out);
            trialView.clearAnimation();
            trialView.setAnimation(dialogOut);
            trialView.animate();
            trialView.setVisibility(View.GONE);
        }
    }

    public void refreshNavigationAdapter() {
        Log.e(logTag, "refreshNavigationAdapter: ");
        // Rebuilds the menu items from MenuBuilder, which the purchase listener calls after a
        // subscription is bought.
        navigationAdapter = new NavigationAdapter(AVApplication.getInstance(), new MenuBuilder(this).getItems());
        navigationViewList.setAdapter(navigationAdapter);
    }

    public DrawerLayout getDrawerLayout() {
        return drawer;
    }
}
