/*
 * Callbacks through which the billing manager reports product details, owned purchases and
 * purchase results.
 */
package app.billing;

import java.util.List;

public interface BillingListener {

    void onSkuDetailsResult(List<SkuDetail> skuDetails);

    void onPurchasesQueried(List<PurchasedItem> purchasedItems);

    void onPurchasesUpdated(int responseCode, List<PurchasedItem> purchasedItems);
}
