/*
 * Drives the main menu and the game screen under Robolectric to check how the pro upgrade is sold
 * and unlocked through Google Play billing or the Amazon in-app purchasing library. Each test
 * builds a fresh menu with helpers shared from GamePlayActivityTest. It then feeds a store answer
 * straight into the billing object: through the private purchase listener, reached by reflection,
 * for Google Play, or through the response callbacks for Amazon. The tests then check the pro
 * button, the daily free-game limit and the purchase dialog. setUp fetches the application and the
 * installed settings that limitInForce and the round setup change.
 */
package com.alrero.eachword.presentation.ui.activity;

import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.click;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.clickDialogButton;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.dialogShows;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.menu;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.amazon.device.iap.internal.model.ProductBuilder;
import com.amazon.device.iap.internal.model.ProductDataResponseBuilder;
import com.amazon.device.iap.internal.model.PurchaseResponseBuilder;
import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.internal.model.UserDataBuilder;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.RequestId;
import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.database.WordListDatabase;
import com.alrero.eachword.en.R;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.util2.DictionaryAssets;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Date;
import java.util.List;
import java.util.Map;

import app.billing.BillingManager2;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    /**
     * One product id per store: the Google Play id goes into the order JSON and the cached
     * details, and the Amazon id into receipts and product data.
     */
    private static final String GOOGLE_SKU = "eachword_pro";
    private static final String AMAZON_SKU = "com.alrero.eachword.en.pro";

    private Application app;
    /**
     * limitInForce raises the day's game count through this object, and the Amazon round setup
     * does the same.
     */
    private GamePrefs settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = GamePlayActivityTest.installedSettings(app);
    }


    /**
     * Marks the sku as not owned (false) and stores a title and price under keys prefixed by the
     * sku. The pro button then opens a purchase dialog with that title instead of the error toast.
     * apply writes to disk later, but the in-memory preferences change at once.
     */
    private void cacheProductDetails(String sku) {
        app.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).edit().putBoolean(sku, false)
                .putString("ELTARIA_TITLE_" + sku, "EachWord Pro").putString("ELTARIA_PRICE_" + sku, "1.99").apply();
    }

    // the free limit of the menu: the day's fourth new game
    private boolean limitInForce(MainMenuActivity menu) {
        // Tops the count up to three from wherever it stands: with one game played, only two
        // increments run, and a count already at three or more is left as it is.
        for (int i = settings.getGamesPlayedToday(); i < 3; i++) {
            settings.incrementGamesPlayedToday();
        }
        click(menu.mEasyButton);
        // The limit holds only if no activity was started and the over-limit dialog is showing. A
        // started game means the click went through.
        Intent started = shadowOf(menu).getNextStartedActivity();
        return started == null && dialogShows(app.getString(R.string.exceed_count));
    }

    /**
     * Calls the private purchasesListener the way the billing library would, with a BillingResult
     * carrying the given response code and a purchase list that may be null.
     */
    private static void answerGooglePlay(BillingManager2 billing, int code, List<Purchase> purchases) throws Exception {
        Field listener = BillingManager2.class.getDeclaredField("purchasesListener");
        listener.setAccessible(true);
        ((PurchasesUpdatedListener) listener.get(billing)).onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(code).build(), purchases);
    }

    /**
     * Builds a complete Amazon purchase response for the pro sku, with user data and an entitled
     * receipt, so the FAILED and SUCCESSFUL answers in the tests differ only in status.
     */
    private static PurchaseResponse amazonAnswer(PurchaseResponse.RequestStatus status) {
        return new PurchaseResponseBuilder().setRequestId(new RequestId()).setRequestStatus(status)
                .setUserData(new UserDataBuilder().setUserId("user").setMarketplace("US").build())
                .setReceipt(new ReceiptBuilder().setReceiptId("receipt").setSku(AMAZON_SKU).setProductType(ProductType.ENTITLED)
                        .setPurchaseDate(new Date()).build()).build();
    }

    @Test
    public void googlePlayOnAnOrdinaryDeviceAnswersUnpaid() {
        MainMenuActivity menu = menu();
        // A device neither made by Amazon nor installed from the Amazon store gets only the Google
        // Play billing object, and the pro button shows.
        assertNotNull(menu.inAppBilling);
        assertNull(menu.subscriptionBilling);
        assertEquals(View.VISIBLE, menu.goProButton.getVisibility());
        // no product details: the store's error message
        menu.goProButton.performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred"));
        // Without a purchase, the fourth game of the day is still refused.
        assertTrue(limitInForce(menu));
    }

    @Test
    public void amazonWhereTheMakerOrTheInstallerIsAmazon() {
        // The Amazon maker alone makes the menu create the Amazon billing object and hide the ad
        // icon, while the free limit still applies.
        ShadowBuild.setManufacturer("Amazon");
        MainMenuActivity menu = menu();
        assertNotNull(menu.subscriptionBilling);
        assertEquals(View.GONE, menu.findViewById(R.id.ad_icon).getVisibility());
        assertEquals(View.VISIBLE, menu.goProButton.getVisibility());
        assertTrue(limitInForce(menu));

        // With a Google maker the installer package decides: the Play store installer gives no
        // Amazon billing, and the Amazon store installer brings it back. Each check builds a new
        // menu to see the choice.
        ShadowBuild.setManufacturer("Google");
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.android.vending");
        assertNull(menu().subscriptionBilling);
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        assertNotNull(menu().subscriptionBilling);
    }

    @Test
    public void googlePlaysPurchasedAnswerUnlocksAndAFailedOneDoesNot() throws Exception {
        MainMenuActivity menu = menu();
        // An error code with no purchases changes nothing: the button stays and the limit still
        // holds.
        answerGooglePlay(menu.inAppBilling, 6, null);
        assertEquals(View.VISIBLE, menu.goProButton.getVisibility());
        assertTrue(limitInForce(menu));

        // A purchased, acknowledged order for the pro product, parsed by the billing library from
        // the order JSON and its signature.
        Purchase purchase = new Purchase("{\"orderId\":\"GPA.1\",\"productId\":\"" + GOOGLE_SKU
                + "\",\"purchaseTime\":1,\"purchaseState\":0,\"purchaseToken\":\"token\",\"acknowledged\":true}", "signature");
        // Code 0 is the library's OK. With the purchase in the list, the menu hides the pro button
        // at once.
        answerGooglePlay(menu.inAppBilling, 0, List.of(purchase));
        assertEquals(View.GONE, menu.goProButton.getVisibility());
        // the button's word goes with it
        assertEquals(View.GONE, menu.findViewById(R.id.goProLabel).getVisibility());
        // The count is still at the limit, yet the click now starts a game, and a fresh menu also
        // hides the button, so the unlock outlasts this menu.
        click(menu.mEasyButton);
        assertNotNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(View.GONE, menu().goProButton.getVisibility());
    }

    @Test
    public void amazonsPurchasedAnswerToTheLimitDialogUnlocksTheGame() {
        ShadowBuild.setManufacturer("Amazon");
        // Caches the Amazon pro product's details before the game screen and its billing manager
        // are created.
        cacheProductDetails(AMAZON_SKU);
        // the day's three rounds, saved as the game saves them
        for (int id = 1; id <= 3; id++) {
            // Each round builds word list id 1, 2 or 3 from the dictionary keys into the game
            // database and counts as a played game, so the count ends at three.
            DictionaryAssets.buildWordList(id, DictionaryAssets.readKeys(app).get(id), new WordListDatabase(app).getReadableDatabase(),
                    new GameDatabase(app).getWritableDatabase());
            settings.incrementGamesPlayedToday();
        }
        settings.setLastGameId(3);
        // The game screen starts with gameId -1 and the last game set to 3. A count of three
        // brings up the over-limit message formatted with 3.
        GamePlayActivity game = startGame(new Intent(app, GamePlayActivity.class).putExtra("gameId", -1)).get();
        assertTrue(dialogShows(app.getString(R.string.exceed_message, 3)));
        // The positive button keeps the game screen open rather than finishing it.
        clickDialogButton(android.R.id.button1);
        assertFalse(game.isFinishing());

        // A failed answer leaves the puzzle on list 3. A successful one moves it to list 4, a new
        // round whose filtered word list is empty.
        game.billingManager.onPurchaseResponse(amazonAnswer(PurchaseResponse.RequestStatus.FAILED));
        assertEquals(3, game.wordPuzzle.getWordListId());
        game.billingManager.onPurchaseResponse(amazonAnswer(PurchaseResponse.RequestStatus.SUCCESSFUL));
        assertEquals(4, game.wordPuzzle.getWordListId());
        assertEquals(0, game.wordPuzzle.getFilteredWords().size());
    }

    @Test
    public void cachedProductDetailsOpenThePurchaseDialog() {
        // With cached Google details, the pro button opens a dialog titled from the cache, and
        // confirming then shows the store's error toast.
        cacheProductDetails(GOOGLE_SKU);
        MainMenuActivity menu = menu();
        menu.goProButton.performClick();
        assertTrue(dialogShows("EachWord Pro"));
        clickDialogButton(android.R.id.button1);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("An error occurred"));

        ShadowBuild.setManufacturer("Amazon");
        menu = menu();
        // On an Amazon device, a successful product data answer fills the Amazon billing's sku
        // details. The pro button of a new menu then shows a dialog with the product description,
        // so the details outlast the menu that received them.
        menu.subscriptionBilling.onProductDataResponse(new ProductDataResponseBuilder().setRequestId(new RequestId())
                .setRequestStatus(ProductDataResponse.RequestStatus.SUCCESSFUL)
                .setProductData(Map.of(AMAZON_SKU, new ProductBuilder().setSku(AMAZON_SKU).setProductType(ProductType.ENTITLED)
                        .setTitle("EachWord Pro").setPrice("1.99").setDescription("Unlimited").setSmallIconUrl("").build())).build());
        assertEquals("EachWord Pro", menu.subscriptionBilling.getSkuDetail(AMAZON_SKU).getSkuTitle());
        menu().goProButton.performClick();
        assertTrue(dialogShows("Unlimited"));
    }
}
