/*
 * Connects the Amazon Appstore purchasing service to the app's BillingListener. initialize
 * registers this object as the PurchasingListener and then sends the product-data and
 * purchase-updates requests, whose answers arrive later in the on...Response callbacks. Product
 * title, price and description are cached in preferences under ELTARIA_TITLE_, ELTARIA_PRICE_ and
 * ELTARIA_DESC_ plus the SKU, so getSkuDetail can answer without a request. Ownership is stored as
 * a boolean under the bare SKU as key. launchPurchase shows a confirm dialog whose button starts
 * purchase, and onPurchaseResponse reports the outcome.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.alrero.eachword.en.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * In-app purchase through the Amazon Appstore: the counterpart of {@link BillingManager2}
 * <br>
 * Keeps the same ELTARIA_BILLING preferences and reports through the same {@link BillingListener}
 */
public class BillingManager implements PurchasingListener {

    private final Context context;
    /**
     * Only receipts whose SKU is in this list are saved or reported. The first entry is the one
     * marked owned on ALREADY_PURCHASED.
     */
    private final List<String> skus;
    private final BillingListener listener;
    private final SharedPreferences prefs;

    public BillingManager(Context context, List<String> skus, BillingListener listener) {
        this.context = context;
        this.skus = skus;
        this.listener = listener;
        prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
    }

    public void initialize() {
        // Registration has to come first so that the responses to the two requests below reach
        // this object.
        PurchasingService.registerListener(context, this);
        PurchasingService.getProductData(new HashSet<>(skus));
        // true asks for the whole purchase history rather than only the changes since the last
        // call, so ownership is rebuilt on every start.
        PurchasingService.getPurchaseUpdates(true);
    }

    public void refreshPurchases() {
        PurchasingService.getPurchaseUpdates(false);
    }

    public SkuDetail getSkuDetail(String sku) {
        // The strings come from the cache that the last successful onProductDataResponse wrote.
        SkuDetail skuDetail = new SkuDetail(sku,
                prefs.getString("ELTARIA_TITLE_" + sku, ""),
                prefs.getString("ELTARIA_PRICE_" + sku, ""),
                prefs.getString("ELTARIA_DESC_" + sku, ""));
        return skuDetail.isValid() ? skuDetail : null;
    }

    public void purchase(String sku) {
        PurchasingService.purchase(sku);
    }

    public void launchPurchase(Activity activity, SkuDetail s) {
        SweetAlertDialog dialog = new SweetAlertDialog(activity, 4);
        dialog.setCustomImage(R.drawable.eltaria_premium);
        dialog.setTitleText(s.getSkuTitle());
        dialog.setContentText(s.getSkuDesc());
        dialog.setConfirmText(context.getString(R.string.iap_dialog_get_it));
        // The purchase result does not come back here; it arrives later in onPurchaseResponse.
        dialog.setConfirmClickListener(s1 -> {
            s1.closeDialog();
            purchase(s.getSkuId());
        });
        dialog.setCancelText(context.getString(R.string.rating_dialog_maybe_later));
        dialog.setCancelClickListener(SweetAlertDialog::closeDialog);
        dialog.show();
    }

    private PurchasedItem savePurchase(Receipt receipt) {
        // A canceled receipt stores false, so a refund seen in a later update clears ownership of
        // that SKU.
        prefs.edit().putBoolean(receipt.getSku(), !receipt.isCanceled()).apply();
        // The purchase date is passed as epoch milliseconds.
        return new PurchasedItem(receipt.getReceiptId(), receipt.getSku(), 0, receipt.getPurchaseDate().getTime());
    }

    @Override
    public void onUserDataResponse(UserDataResponse response) {
    }

    @Override
    public void onProductDataResponse(ProductDataResponse response) {
        // On any other status the listener is not called at all.
        if (response.getRequestStatus() == ProductDataResponse.RequestStatus.SUCCESSFUL) {
            List<SkuDetail> skuDetails = new ArrayList<>();
            SharedPreferences.Editor editor = prefs.edit();
            for (Product product : response.getProductData().values()) {
                skuDetails.add(new SkuDetail(product.getSku(), product.getTitle(), product.getPrice(), product.getDescription()));
                editor.putString("ELTARIA_DESC_" + product.getSku(), product.getDescription());
                editor.putString("ELTARIA_TITLE_" + product.getSku(), product.getTitle());
                editor.putString("ELTARIA_PRICE_" + product.getSku(), product.getPrice());
            }
            // One editor is applied once after the loop, so all cached strings are written
            // together and asynchronously.
            editor.apply();
            listener.onSkuDetailsResult(skuDetails);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
        if (response.getRequestStatus() == PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL) {
            List<PurchasedItem> purchasedItems = new ArrayList<>();
            for (Receipt receipt : response.getReceipts()) {
                // Receipts for SKUs outside the list are skipped.
                if (skus.contains(receipt.getSku())) {
                    purchasedItems.add(savePurchase(receipt));
                }
            }
            // The listener is called once per page of receipts, so it can receive several batches
            // for one query.
            listener.onPurchasesQueried(purchasedItems);
            if (response.hasMore()) {
                // Fetches the next page with reset false, which brings this callback back with the
                // following receipts.
                PurchasingService.getPurchaseUpdates(false);
            }
        }
    }

    @Override
    public void onPurchaseResponse(PurchaseResponse response) {
        // reported as Google Play does: 0 = purchase succeeded, 7 = item already owned, 6 = error
        List<PurchasedItem> purchasedItems = new ArrayList<>();
        switch (response.getRequestStatus()) {
            case SUCCESSFUL:
                purchasedItems.add(savePurchase(response.getReceipt()));
                // Tells Amazon the item was delivered, after ownership has been saved locally.
                PurchasingService.notifyFulfillment(response.getReceipt().getReceiptId(), FulfillmentResult.FULFILLED);
                listener.onPurchasesUpdated(0, purchasedItems);
                break;
            case ALREADY_PURCHASED:
                // No receipt comes with this status, so the first listed SKU is marked owned and
                // an empty list is reported. skus must not be empty here, or get(0) throws.
                prefs.edit().putBoolean(skus.get(0), true).apply();
                listener.onPurchasesUpdated(7, purchasedItems);
                break;
            default:
                // Covers every other status, such as FAILED, INVALID_SKU and NOT_SUPPORTED. The
                // list passed is null, so the listener must accept null.
                listener.onPurchasesUpdated(6, null);
        }
    }
}
