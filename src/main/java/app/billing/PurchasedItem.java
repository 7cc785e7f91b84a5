/*
 * Holds the product id, purchase time and numeric type of one owned purchase, as the billing
 * manager's purchase handlers build it; only toString reads these values.
 */
package app.billing;

public class PurchasedItem {


    private String sku;
    private String description;
    private long purchaseDate;
    private int productType;

    public PurchasedItem(String id, String sku, int p, long d) {
        this.sku = sku;
        this.productType = p;
        this.purchaseDate = d;
    }

    @Override
    public String toString() {
        return "PurchasedItem{" +
                "sku='" + sku + '\'' +
                ", desc='" + description + '\'' +
                ", purchaseDate=" + purchaseDate +
                ", productType=" + productType +
                '}';
    }
}
