/*
 * Holds only the product id, fixed when package code constructs it.
 */
package cloud7.antivirus.inappbilling;

/** The store's description of a product. */
public class SkuDetails {
    private final String sku;

    SkuDetails(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
