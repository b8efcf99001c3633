package cloud7.stubs;

import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;

/**
 * Stand-in for Google Play's billing service: billing is supported, nothing is owned, and every
 * purchase request ends unpaid. Only a test's own call to own() makes it report a purchase.
 */
public class BillingStandIn extends IInAppBillingService.Stub {
    private final ArrayList<String> owned = new ArrayList<>();

    public void own(String sku) {
        owned.add("{\"productId\":\"" + sku + "\",\"autoRenewing\":true}");
    }

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return 0;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 1);
        return result;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        Bundle result = new Bundle();
        result.putInt("RESPONSE_CODE", 0);
        // Only the data list here; Play's service also returns INAPP_PURCHASE_ITEM_LIST and
        // INAPP_DATA_SIGNATURE_LIST.
        result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", "subs".equals(type) ? owned : new ArrayList<String>());
        return result;
    }
}
