/*
 * Wraps the Play Billing client around one in-app product id. Construction opens a connection, and
 * on success it queries owned purchases and product details. The private response handlers record
 * ownership and product text in a private SharedPreferences file, acknowledge unacknowledged
 * purchases and report to the BillingListener. A purchase starts from showPurchaseDialog or
 * purchase, which launch the flow with the first cached ProductDetails and rebuild and reconnect
 * the client if it is not ready. The connected flag lets the WhenReady methods run a query at once
 * or after a fresh connection, and getCachedSkuDetails serves stored text without waiting on the
 * store.
 */
package app.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.alrero.eachword.en.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class BillingManager2 {

    private final Context context;
    /**
     * The one product id that the purchase handlers match against and that keys its owned flag and
     * cached strings in prefs.
     */
    private final String productId;
    private final BillingListener listener;
    /**
     * Set true only after a successful setup in connectThen and cleared by that connection's
     * disconnect callback; runWhenReady reads it to decide whether to connect first.
     */
    private boolean connected;
    private final AcknowledgePurchaseResponseListener acknowledgeListener;
    /**
     * Not final because purchase swaps in a new client when the current one is not ready, and
     * endConnection sets it to null.
     */
    private BillingClient billingClient;
    private final PurchasesUpdatedListener purchasesListener;
    /**
     * Filled by onProductDetailsResponse through addAll and never cleared, so purchase always uses
     * the first entry received.
     */
    List<ProductDetails> productDetails;
    /**
     * Holds a boolean owned flag per product id plus title, price and description strings under
     * prefixed keys; StoreUtils.isPurchased reads the same file.
     */
    private final SharedPreferences prefs;
    /**
     * Shared editor that each handler reassigns from prefs.edit() before writing.
     */
    private SharedPreferences.Editor editor;

    /**
     * Order matters: purchasesListener must exist before buildBillingClient passes it to
     * setListener, and the client must exist before connectBilling starts the connection.
     */
    public BillingManager2(Context context, String productId, BillingListener responder) {
        this.context = context;
        this.productId = productId;
        // Same file name that StoreUtils.isPurchased opens, so both see the same flags.
        prefs = context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE);
        Handler handler = new Handler();
        productDetails = new ArrayList<>();
        purchasesListener = createPurchasesListener();
        billingClient = buildBillingClient();
        connectBilling();
        listener = responder;
        acknowledgeListener = createAcknowledgeListener();
    }

    /**
     * Closes the dialog first, then starts the purchase of this manager's product as an in-app
     * item.
     */
    private void purchaseFromDialog(Activity activity, SweetAlertDialog s) {
        s.closeDialog();
        purchase(activity, productId, "inapp");

    }


    /**
     * Opens a new connection and runs callback only when setup returns 0, the library's OK code;
     * on any other code the callback is dropped and connected keeps its old value.
     */
    private void connectThen(Runnable callback) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                String responseCode = "onBillingSetupFinished: " + billingResult.getResponseCode();
                if (billingResult.getResponseCode() == 0) {
                    connected = true;
                    if (callback != null) {
                        callback.run();
                    }
                }
            }
            @Override
            public void onBillingServiceDisconnected() {
                connected = false;
            }
        });
    }

    /**
     * Initial connection. On OK it queries owned in-app purchases, requests details to fill
     * productDetails and queries details again for the listener. It does not set connected, so the
     * two WhenReady calls inside it each go through connectThen.
     */
    private void connectBilling() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == 0) {
                    queryPurchasesWhenReady("inapp", productId);
                    requestProductDetails();
                    queryProductDetailsWhenReady();
                }

            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });

    }

    /**
     * Pending purchases are enabled, and purchasesListener receives the results of every billing
     * flow this client launches.
     */
    private BillingClient buildBillingClient() {
        BillingClient.Builder billingClient = BillingClient.newBuilder(context);
        billingClient.setListener(purchasesListener);
        billingClient.enablePendingPurchases();
        return billingClient.build();
    }

    /**
     * If a connection is already up the callback runs at once; otherwise it runs only after
     * connectThen's setup succeeds, and a failed setup drops it.
     */
    private void runWhenReady(Runnable callback) {
        if (connected) {
            callback.run();
        } else {
            connectThen(callback);
        }
    }

    /**
     * Unlike queryProductDetailsAsync, this sends its result to onProductDetailsResponse, which
     * keeps the ProductDetails objects that purchase needs instead of notifying the listener.
     */
    private void requestProductDetails() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productsBuilder = QueryProductDetailsParams.Product.newBuilder();
        productsBuilder.setProductId(productId);
        productsBuilder.setProductType("inapp");
        products.add(productsBuilder.build());
        QueryProductDetailsParams.Builder productDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductList(products);
        QueryProductDetailsParams queryProductDetailsParams = productDetailsParamsBuilder.build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            onProductDetailsResponse(billingResult, productDetailsList);
        });
    }

    private PurchasesUpdatedListener createPurchasesListener() {
        return (billingResult, purchases) -> {
            onPurchasesUpdated(billingResult, purchases);
        };
    }

    private void onAcknowledgeResponse(BillingResult result) {
        String responseCode = "onAcknowledgePurchaseResponse: " + result;
    }

    /**
     * Appends whatever list arrives without checking the response code, so any returned entry
     * becomes the purchasable one.
     */
    private void onProductDetailsResponse(BillingResult result, List<ProductDetails> details) {
        String responseCode = "onProductDetailsResponse: " + result.getDebugMessage();
        productDetails.addAll(details);
        String mess = "onProductDetailsResponse: " + details;
    }

    /**
     * Each purchase whose product list contains productId sets the owned flag, yields a
     * PurchasedItem with type 0 and is acknowledged if needed. The listener always gets the
     * response code and the matched items, an empty list when purchases is null or empty. Example:
     * two purchases, only the second for productId, give one item and a true flag.
     */
    private void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        List<PurchasedItem> skus = new ArrayList<>();
        if (purchases != null && purchases.size() > 0) {
            editor = prefs.edit();
            for (Purchase purchase : purchases) {
                if (purchase.getProducts().contains(productId)) {
                    editor.putBoolean(productId, true).apply();
                    PurchasedItem purchasedItem = new PurchasedItem(purchase.getOrderId(), productId, 0, purchase.getPurchaseTime());
                    // Play Billing requires acknowledging a purchase, or the store refunds it, so
                    // only unacknowledged purchases are sent; the result goes to
                    // onAcknowledgeResponse.
                    if (!purchase.isAcknowledged()) {
                        AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                        builder.setPurchaseToken(purchase.getPurchaseToken());
                        AcknowledgePurchaseParams acknowledgeParams = builder.build();
                        billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);
                    }
                    skus.add(purchasedItem);
                }

            }
            if (purchases.size() == 0) {
                editor.putBoolean(productId, false).apply();
            }
            editor.apply();
        }
        if (listener != null) {
            listener.onPurchasesUpdated(result.getResponseCode(), skus);
        }
    }

    /**
     * Lists all owned purchases of the given product type; sku passes through so onQueryPurchases
     * can filter them.
     */
    private void queryPurchasesByType(String productType, String sku) {
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build(), (billingResult, purchases) -> {
            onQueryPurchases(sku, billingResult, purchases);
        });
    }

    /**
     * The result goes to onSkuDetailsResponse, which stores display text and notifies the
     * listener.
     */
    private void queryProductDetailsAsync(List<QueryProductDetailsParams.Product> products) {
        QueryProductDetailsParams.Builder productDetailsParamsBuilder = QueryProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductList(products);
        QueryProductDetailsParams queryProductDetailsParams = productDetailsParamsBuilder.build();
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (billingResult, productDetailsList) -> {
            onSkuDetailsResponse(billingResult, productDetailsList);
        });
    }

    /**
     * Does nothing, not even calling the listener, unless the result is OK, at least one purchase
     * exists and a listener is set. Example: owned purchases for products A and B with sku B give
     * one PurchasedItem and a true flag for B.
     */
    private void onQueryPurchases(String sku, BillingResult result, List<Purchase> purchases) {
        String responseCode = "onQueryPurchasesResponse: " + result + "; " + purchases;
        if (result.getResponseCode() == 0 && !purchases.isEmpty() && listener != null) {
            editor = prefs.edit();
            // Creating the key as false makes later contains checks, such as in
            // getCachedSkuDetails, treat the product as known even when it is not owned.
            if (!prefs.contains(sku)) {
                editor.putBoolean(sku, false).apply();
            }
            List<PurchasedItem> purchasedItems = new ArrayList<>();
            if (purchases.size() > 0) {
                for (Purchase purchase : purchases) {
                    // Purchases for other products are skipped, so the listener can get an empty
                    // list even though purchases was not empty.
                    if (purchase.getProducts().contains(sku)) {
                        editor.putBoolean(sku, true).apply();
                        String mess = "getPurchasedItems: " + sku;
                        purchasedItems.add(new PurchasedItem(purchase.getOrderId(), sku, 0, purchase.getPurchaseTime()));
                        if (!purchase.isAcknowledged()) {
                            String mess2 = "onQueryPurchasesResponse: " + result + "; " + purchases;
                            AcknowledgePurchaseParams.Builder builder = AcknowledgePurchaseParams.newBuilder();
                            builder.setPurchaseToken(purchase.getPurchaseToken());
                            AcknowledgePurchaseParams acknowledgeParams = builder.build();
                            billingClient.acknowledgePurchase(acknowledgeParams, acknowledgeListener);

                        }
                    }

                }
                editor.apply();
            }
            listener.onPurchasesQueried(purchasedItems);
        }
    }

    private void onSkuDetailsResponse(BillingResult result, List<ProductDetails> list) {
        String responseCode = "getSkuDetails: " + result.getResponseCode();
        // Only an OK result with a non-empty list is processed; otherwise the listener hears
        // nothing.
        if (result.getResponseCode() == 0 && !list.isEmpty()) {
            List<SkuDetail> skuDetails = new ArrayList<>();
            for (ProductDetails details : list) {
                String id = details.getProductId();
                String title = details.getTitle();
                ProductDetails.OneTimePurchaseOfferDetails priceDetails = details.getOneTimePurchaseOfferDetails();
                // Throws NullPointerException for a product with no one-time offer, such as a
                // subscription, which aborts the whole response.
                Objects.requireNonNull(priceDetails);
                String price = priceDetails.getFormattedPrice();
                String desc = details.getDescription();
                SkuDetail detail = new SkuDetail(id, title, price, desc);
                skuDetails.add(detail);
                String mess = "getSkuDetails: " + detail;

                editor = prefs.edit();
                // Rewrites the owned flag with its current value, default false, so the key exists
                // without turning an existing true into false.
                editor.putBoolean(details.getProductId(), context.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).getBoolean(details.getProductId(), false));
                editor.putString("ELTARIA_DESC_" + details.getProductId(), details.getDescription());
                // Keeps only the text before the first " (", so "Premium (Word App)" is stored as
                // "Premium"; a title without it is stored whole.
                editor.putString("ELTARIA_TITLE_" + details.getProductId(), details.getTitle().split(" \\(")[0]);
                ProductDetails.OneTimePurchaseOfferDetails price_details = details.getOneTimePurchaseOfferDetails();
                Objects.requireNonNull(price_details);
                editor.putString("ELTARIA_PRICE_" + details.getProductId(), price_details.getFormattedPrice());
                editor.apply();

            }
            if (list.isEmpty()) {
                String sku = StoreUtils.getSku(context);
                if (!prefs.contains(StoreUtils.getSku(context))) {
                    editor = prefs.edit();
                    editor.putBoolean(sku, false).apply();
                }
            }
            if (listener != null) {
                listener.onSkuDetailsResult(skuDetails);
            }
        }
    }

    /**
     * Wraps one ProductDetails in flow params and launches it. Any non-OK launch result, including
     * a user cancel, ends in the same long toast. A successful launch's outcome arrives later
     * through purchasesListener, not through this return value.
     */
    public void launchBillingFlow(Activity activity, ProductDetails productDetails) {
        List<BillingFlowParams.ProductDetailsParams> params = new ArrayList<>();
        BillingFlowParams.ProductDetailsParams.Builder productDetailsParamsBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
        productDetailsParamsBuilder.setProductDetails(productDetails);
        params.add(productDetailsParamsBuilder.build());
        BillingFlowParams.Builder billingFlowParamsBuilder = BillingFlowParams.newBuilder();
        billingFlowParamsBuilder.setProductDetailsParamsList(params);
        BillingFlowParams billingFlowParams = billingFlowParamsBuilder.build();
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        if (responseCode != BillingClient.BillingResponseCode.OK) {
            if (responseCode != BillingClient.BillingResponseCode.USER_CANCELED
                    && responseCode != BillingClient.BillingResponseCode.SERVICE_DISCONNECTED
                    && responseCode != BillingClient.BillingResponseCode.BILLING_UNAVAILABLE) {
                if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    String mess = "Product " + productId + " already owned, launching restore flow";
                } else {
                    String message = "BillingFlowError: Error " + responseCode + " during launch billing flow: " + billingResult.getDebugMessage();
                }
            }
            Toast.makeText(activity, "An error occurred. Make sure you are connected to the internet and logged in to Google Play Store and try again.", Toast.LENGTH_LONG).show();
        }
    }




    /**
     * The confirm button closes the dialog and starts the purchase; the cancel button only closes
     * it.
     */
    public void showPurchaseDialog(Activity activity, SkuDetail s) {
        SweetAlertDialog dialog = new SweetAlertDialog(context, 4);
        dialog.setCustomImage(R.drawable.eltaria_premium);
        dialog.setTitleText(s.getSkuTitle());
        dialog.setContentText(s.getSkuDesc());
        dialog.setConfirmText(context.getString(R.string.iap_dialog_get_it));
        dialog.setConfirmClickListener(s1 -> purchaseFromDialog(activity, s1));
        dialog.setCancelText(context.getString(R.string.rating_dialog_maybe_later));
        dialog.setCancelClickListener(SweetAlertDialog::closeDialog);
        dialog.show();
    }

    /**
     * Needs productDetails filled by an earlier details response; with none cached it only shows
     * the toast. With a ready client it launches at once. Otherwise it builds a replacement client
     * from activity and launches after that client's setup returns OK.
     */
    public void purchase(Activity activity, String productId, String purchaseType) {

        if (productDetails != null && !productDetails.isEmpty()) {

            if (billingClient.isReady()) {
                launchBillingFlow(activity, productDetails.get(0));
            } else {
                // The new client keeps purchasesListener and pending purchases, so this flow's
                // result still reaches onPurchasesUpdated.
                BillingClient.Builder billingClient = BillingClient.newBuilder(activity);
                billingClient.enablePendingPurchases();
                billingClient.setListener(purchasesListener);
                this.billingClient = billingClient.build();
                this.billingClient.startConnection(new BillingClientStateListener() {
                    @Override
                    public void onBillingSetupFinished(BillingResult billingResult) {
                        if (billingResult.getResponseCode() == 0) {
                            launchBillingFlow(activity, productDetails.get(0));
                        } else {
                            Toast.makeText(activity, "An error occurred. Make sure you are connected to the internet and logged in to Google Play Store and try again.", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onBillingServiceDisconnected() {
                    }
                });
            }

        } else {
            Toast.makeText(activity, "An error occurred. Make sure you are connected to the internet and logged in to Google Play Store and try again.", Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Closes and drops the client only when it is ready. Afterwards queries and purchases
     * dereference a null client, so the manager must not be used again.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    public AcknowledgePurchaseResponseListener createAcknowledgeListener() {
        return billingResult1 -> onAcknowledgeResponse(billingResult1);
    }

    public void queryPurchasesWhenReady(String productType, String sku) {
        // The query is deferred through runWhenReady, so it runs after a connection exists and is
        // lost if setup fails.
        runWhenReady(() -> queryPurchasesByType(productType, sku));
    }

    /**
     * Builds the one-product list now and runs the query once connected; results reach the
     * listener through onSkuDetailsResult.
     */
    public void queryProductDetailsWhenReady() {
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        QueryProductDetailsParams.Product.Builder productsBuilder = QueryProductDetailsParams.Product.newBuilder();
        productsBuilder.setProductId(productId);
        productsBuilder.setProductType("inapp");
        products.add(productsBuilder.build());
        runWhenReady(() -> queryProductDetailsAsync(products));
    }

    /**
     * Returns stored details only when the owned-flag key exists and the stored title and price
     * are non-empty, otherwise null. If the key is absent it also starts a details query that
     * fills the cache later. If the key exists but the strings are missing, for example when only
     * onQueryPurchases seeded the flag, it returns null without querying.
     */
    public SkuDetail getCachedSkuDetails(String sku) {

        if (prefs.contains(sku)) {
            SkuDetail skuDetail = new SkuDetail(
                    sku,
                    prefs.getString("ELTARIA_TITLE_" + sku, ""),
                    prefs.getString("ELTARIA_PRICE_" + sku, ""),
                    prefs.getString("ELTARIA_DESC_" + sku, "")
            );
            if (skuDetail.isValid()) {
                return skuDetail;
            }
        } else {
            queryProductDetailsWhenReady();
        }
        return null;
    }

}
