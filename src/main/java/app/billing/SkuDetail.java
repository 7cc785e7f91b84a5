/*
 * Holds a product's id, display title, formatted price and description, built from live store
 * details or from cached preferences, with getters but no setters; the cache reader uses isValid
 * to reject entries missing a title or price.
 */
package app.billing;

public class SkuDetail {
    private String skuId;
    private String skuTitle;
    /**
     * Formatted price text as the store returns it; it has no getter, so only isValid and toString
     * read it.
     */
    private String skuPrice;
    private String skuDesc;

    public SkuDetail(String id, String title, String price, String desc) {
        this.skuId = id;
        this.skuTitle = title;
        this.skuPrice = price;
        this.skuDesc = desc;
    }

    public String getSkuDesc() {
        return skuDesc;
    }

    public String getSkuId() {
        return skuId;
    }

    public String getSkuTitle() {
        return skuTitle;
    }

    // True when both title and price are present
    public boolean isValid() {
        return skuTitle != null  && !skuTitle.isEmpty() && skuPrice != null && !skuPrice.isEmpty();
    }

    @Override
    public String toString() {
        return "SkuDetailForAd{" +
                "skuId='" + skuId + '\'' +
                ", skuTitle='" + skuTitle + '\'' +
                ", skuPrice='" + skuPrice + '\'' +
                ", skuDesc='" + skuDesc + '\'' +
                '}';
    }
}
