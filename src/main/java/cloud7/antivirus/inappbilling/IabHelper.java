/*
 * Wraps the in-app billing service binder in callback-style operations. startSetup must bind and
 * succeed first, because the other calls use the service it stores and the subscription support it
 * records. queryInventoryAsync and launchPurchaseFlow share the asyncInProgress flag, so only one
 * of them runs at a time, and the flag is cleared just before each listener hears the outcome. A
 * purchase started by launchPurchaseFlow ends only when the activity passes its onActivityResult
 * values to handleActivityResult, which matches them by the stored request code.
 */
package cloud7.antivirus.inappbilling;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;

/**
 * Talks to Google Play's in-app billing service (version 3) through IInAppBillingService: setup,
 * the inventory of owned subscriptions and products, and the purchase flow. Every operation ends
 * in a call to its listener.
 */
public class IabHelper {
    /**
     * Codes 0 and above come from the billing service; the negative IABHELPER codes are defined
     * here for failures detected on this side.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final String ITEM_TYPE_INAPP = "inapp";
    public static final String ITEM_TYPE_SUBS = "subs";

    private final Context context;
    private IInAppBillingService service;
    private ServiceConnection serviceConnection;
    private boolean subscriptionsSupported;
    private boolean asyncInProgress;
    private int requestCode;
    private OnIabPurchaseFinishedListener purchaseListener;

    public IabHelper(Context context, String base64PublicKey) {
        // Keeping the application context means the helper holds no reference to the activity that
        // created it.
        this.context = context.getApplicationContext();
    }

    public void startSetup(final OnIabSetupFinishedListener listener) {
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Binding callbacks arrive on the main thread, so the setup listener is called
                // from there too.
                service = IInAppBillingService.Stub.asInterface(binder);
                String packageName = context.getPackageName();
                try {
                    // Version 3 with the inapp type is required. Any other code ends setup with
                    // that code, and subscription support is then never checked and stays false.
                    int response = service.isBillingSupported(3, packageName, ITEM_TYPE_INAPP);
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        listener.onIabSetupFinished(new IabResult(response, "Billing v3 is not supported."));
                        return;
                    }
                    // Subscriptions are optional: an unsupported answer still reports setup
                    // success but makes queryInventoryAsync skip the subs query.
                    subscriptionsSupported = service.isBillingSupported(3, packageName, ITEM_TYPE_SUBS) == BILLING_RESPONSE_RESULT_OK;
                    listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
                } catch (RemoteException e) {
                    listener.onIabSetupFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing."));
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                service = null;
            }
        };

        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // The || short-circuits, so bindService is tried only when the billing service resolves.
        // On either failure the connection is dropped so dispose will not unbind it, and the
        // listener hears code 3 at once.
        if (context.getPackageManager().queryIntentServices(serviceIntent, 0).isEmpty()
                || !context.bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE)) {
            serviceConnection = null;
            listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device."));
        }
    }

    public boolean subscriptionsSupported() {
        return subscriptionsSupported;
    }

    /**
     * A second call finds serviceConnection null and unbinds nothing.
     */
    public void dispose() {
        if (serviceConnection != null) {
            context.unbindService(serviceConnection);
        }
        serviceConnection = null;
        service = null;
        purchaseListener = null;
    }

    /** Queries owned products and subscriptions on a worker thread and answers on the caller's thread. */
    public void queryInventoryAsync(final QueryInventoryFinishedListener listener) throws IabAsyncInProgressException {
        // Throws before any thread starts if another operation still holds the flag.
        flagStartAsync();
        // Created on the calling thread, so that thread needs a Looper; the result is posted back
        // to it.
        final Handler handler = new Handler();
        new Thread(new Runnable() {
            @Override
            public void run() {
                final PurchaseInventory inventory = new PurchaseInventory();
                IabResult result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful.");
                try {
                    // In-app items are queried first; subscriptions follow only when that
                    // succeeded and setup found them supported. After a failure the inventory
                    // keeps whatever was added before it.
                    int response = queryPurchases(inventory, ITEM_TYPE_INAPP);
                    if (response == BILLING_RESPONSE_RESULT_OK && subscriptionsSupported) {
                        response = queryPurchases(inventory, ITEM_TYPE_SUBS);
                    }
                    if (response != BILLING_RESPONSE_RESULT_OK) {
                        result = new IabResult(response, "Error refreshing inventory (querying owned items).");
                    }
                } catch (RemoteException e) {
                    result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while refreshing inventory.");
                } catch (JSONException e) {
                    result = new IabResult(IABHELPER_BAD_RESPONSE, "Error parsing JSON response while refreshing inventory.");
                }

                final IabResult finalResult = result;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared on the caller's thread before the listener runs, so the listener
                        // may start another operation.
                        asyncInProgress = false;
                        listener.onQueryInventoryFinished(finalResult, inventory);
                    }
                });
            }
        }).start();
    }

    private int queryPurchases(PurchaseInventory inventory, String itemType) throws RemoteException, JSONException {
        Bundle owned = service.getPurchases(3, context.getPackageName(), itemType, null);
        // Items are added only when the response is 0; any other code is returned with nothing
        // added.
        int response = owned.getInt("RESPONSE_CODE");
        if (response == BILLING_RESPONSE_RESULT_OK) {
            ArrayList<String> purchases = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            for (String purchaseData : purchases) {
                inventory.addPurchase(new Purchase(itemType, purchaseData));
            }
        }
        return response;
    }

    /** Asks the service for a subscription's buy intent and starts it; handleActivityResult ends the flow. */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData)
            throws IabAsyncInProgressException {
        flagStartAsync();
        try {
            // The item type is always subs, so this flow buys only subscriptions; extraData goes
            // to the service as the developer payload.
            Bundle buyIntentBundle = service.getBuyIntent(3, context.getPackageName(), sku, ITEM_TYPE_SUBS, extraData);
            int response = buyIntentBundle.getInt("RESPONSE_CODE");
            if (response != BILLING_RESPONSE_RESULT_OK) {
                // Each early exit clears the flag itself, because handleActivityResult will not
                // run for a flow that never started.
                asyncInProgress = false;
                listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item."), null);
                return;
            }
            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
            // Stored before the activity starts so that handleActivityResult can recognise the
            // returning result.
            this.requestCode = requestCode;
            this.purchaseListener = listener;
            activity.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
        } catch (RemoteException e) {
            asyncInProgress = false;
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow."), null);
        }
    }

    /** True when the result belongs to the purchase flow; the purchase listener then has its answer. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // A different request code, or no pending purchase, leaves the result to the caller and
        // returns false.
        if (requestCode != this.requestCode || purchaseListener == null) {
            return false;
        }
        OnIabPurchaseFinishedListener listener = purchaseListener;
        // The listener is taken and cleared first, so a repeated result with the same code returns
        // false and the listener is called only once.
        purchaseListener = null;
        asyncInProgress = false;

        if (resultCode != Activity.RESULT_OK || data == null) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "Purchase cancelled."), null);
            return true;
        }
        // A missing RESPONSE_CODE extra counts as 0.
        int response = data.getIntExtra("RESPONSE_CODE", BILLING_RESPONSE_RESULT_OK);
        if (response != BILLING_RESPONSE_RESULT_OK) {
            listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
            return true;
        }
        try {
            // A missing INAPP_PURCHASE_DATA extra reaches JSONObject as null and throws the caught
            // NullPointerException, which gives code -1002.
            Purchase purchase = new Purchase(ITEM_TYPE_SUBS, data.getStringExtra("INAPP_PURCHASE_DATA"));
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (JSONException | NullPointerException e) {
            listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
        }
        return true;
    }

    /**
     * The flag is a plain field read and written without locking, so operations must be started
     * from one thread.
     */
    private void flagStartAsync() throws IabAsyncInProgressException {
        if (asyncInProgress) {
            throw new IabAsyncInProgressException("Another billing operation is in progress.");
        }
        asyncInProgress = true;
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        /**
         * On failure the inventory still arrives, holding any items gathered before the error.
         */
        void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        /**
         * purchase is non-null only when the result is a success.
         */
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }
}
