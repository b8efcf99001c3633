/*
 * Parses the service's purchase JSON once in the constructor, keeping the item type given by the
 * caller and the raw text for toString. productId is required, and its absence throws
 * JSONException. autoRenewing is optional and reads false when absent.
 */
package cloud7.antivirus.inappbilling;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the billing service reports it, in its JSON form. */
public class Purchase {
    private final String itemType;
    private final String originalJson;
    private final String sku;
    private final boolean autoRenewing;

    Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
        JSONObject json = new JSONObject(jsonPurchaseInfo);
        this.itemType = itemType;
        this.originalJson = jsonPurchaseInfo;
        this.sku = json.getString("productId");
        this.autoRenewing = json.optBoolean("autoRenewing");
    }

    public String getItemType() {
        return itemType;
    }

    public String getSku() {
        return sku;
    }

    public boolean isAutoRenewing() {
        return autoRenewing;
    }

    @Override
    public String toString() {
        return "Purchase(type:" + itemType + "): " + originalJson;
    }
}
