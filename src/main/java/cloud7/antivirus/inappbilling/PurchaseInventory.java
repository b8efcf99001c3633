/*
 * Holds SKU details and purchases in two hash maps keyed by SKU, so adding an entry for an
 * existing SKU replaces the old one. getSkusOfType looks only at purchases and returns the SKUs
 * whose item type equals the argument, in no fixed order.
 */
package cloud7.antivirus.inappbilling;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PurchaseInventory {

    Map<String, SkuDetails> details = new HashMap();
    Map<String, Purchase> purchases = new HashMap();

    PurchaseInventory() {
    }

    public Purchase getPurchase(String sku) {
        return this.purchases.get(sku);
    }

    List<String> getSkusOfType(String itemType) {
        List<String> result = new ArrayList();
        for (Purchase p : purchases.values()) {
            if (p.getItemType().equals(itemType)) {
                result.add(p.getSku());
            }
        }
        return result;
    }

    void addDetails(SkuDetails d) {
        this.details.put(d.getSku(), d);
    }

    void addPurchase(Purchase p) {
        this.purchases.put(p.getSku(), p);
    }

}
