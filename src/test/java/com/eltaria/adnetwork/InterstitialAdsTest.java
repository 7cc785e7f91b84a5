/*
 * Checks how ads are opened and shown. AdLauncher.openAd turns an AdItem parsed from JSON into an
 * activity start chosen by the ad's type. InterstitialAds.show starts a full-screen activity that
 * lays out the item and its banner. Heard records each listener call as a string, so the tests can
 * assert the exact order of callbacks across several ads. Started intents are read back from the
 * application's shadow right after the call that should have started them.
 */
package com.eltaria.adnetwork;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.eltaria.adnetwork.launcher.AdLauncher;
import com.eltaria.adnetwork.listener.AdListener;
import com.eltaria.adnetwork.model.AdItem;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest {

    // what an ad's listener heard
    public static class Heard implements AdListener {
        /**
         * Calls are kept in order. onAdClicked keeps the ad type, so clicks on different kinds of
         * ads can be told apart.
         */
        public final List<String> calls = new ArrayList<>();

        public void onAdClicked(String adType) { calls.add("clicked " + adType); }

        public void onAdError(String errorLog) { calls.add("error"); }

        public void onAdClosed() { calls.add("closed"); }

        public void onAdLeftApplication() { calls.add("left"); }

        public void onAdShown() { calls.add("shown"); }

        public void onAdsLoaded() { calls.add("loaded"); }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds an AdItem through its fromJson. It is public so AllAppsActivityTest can build ads the
     * same way.
     */
    public static AdItem ad(String json) throws Exception {
        return new AdItem().fromJson(new JSONObject(json));
    }

    /**
     * Opens the ad and returns the intent it started, or null if none was started.
     */
    private Intent opened(AdItem ad, Heard heard) {
        AdLauncher.openAd(app, ad, heard);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void openingAnAdFollowsItsType() throws Exception {
        Heard heard = new Heard();
        // A dev ad ignores its empty link and searches the store by publisher, with the space in
        // the developer name encoded as %20.
        Intent dev = opened(ad("{\"type\":\"dev\",\"link\":\"\",\"developerName\":\"Example Games\"}"), heard);
        assertTrue(dev.getDataString(), dev.getDataString().endsWith("search?q=pub:Example%20Games"));
        // An iap ad starts no activity but still reports its click. Neither of these first two ads
        // reports leaving the app.
        assertEquals(null, opened(ad("{\"type\":\"iap\",\"link\":\"eachword_pro\"}"), heard));
        assertEquals(List.of("clicked dev", "clicked iap"), heard.calls);

        // A web ad opens its link with no package set.
        Intent web = opened(ad("{\"type\":\"web\",\"link\":\"https://example.com/games\"}"), heard);
        assertEquals("https://example.com/games", web.getDataString());
        assertEquals(null, web.getPackage());
        // Once the package manager resolves the market link to that package, an app ad with that
        // link targets it.
        Intent chromeLink = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("market://details?id=x")).setPackage("com.android.chrome");
        android.content.pm.ResolveInfo chrome = new android.content.pm.ResolveInfo();
        chrome.activityInfo = new android.content.pm.ActivityInfo();
        chrome.activityInfo.packageName = "com.android.chrome";
        chrome.activityInfo.name = "Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(chromeLink, chrome);
        assertEquals("com.android.chrome", opened(ad("{\"type\":\"app\",\"link\":\"market://details?id=x\"}"), heard).getPackage());

        // An app ad whose link is a bare package name opens the store's details page when the
        // package has no launcher activity.
        Intent store = opened(ad("{\"type\":\"app\",\"link\":\"com.alrero.eachword.de\"}"), heard);
        assertTrue(store.getDataString().endsWith("details?id=com.alrero.eachword.de"));
        // When the package has a launcher activity, the ad starts that activity directly.
        ComponentName installed = new ComponentName("com.alrero.eachword.fr", "com.alrero.eachword.fr.Main");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installed);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installed, launcher);
        assertEquals(installed, opened(ad("{\"type\":\"app\",\"link\":\"com.alrero.eachword.fr\"}"), heard).getComponent());
        // From the web ad on, each opening reports its click and then leaving the application,
        // four pairs in all.
        assertEquals(List.of("clicked web", "left", "clicked app", "left", "clicked app", "left", "clicked app", "left"), heard.calls.subList(2, 10));
    }

    @Test
    public void interstitialShowsTheAdAndTellsItsListener() throws Exception {
        Heard heard = new Heard();
        // A small bitmap; the test checks that this same object reaches the banner ImageView.
        Bitmap banner = Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888);
        AdItem item = ad("{\"type\":\"web\",\"title\":\"EachWord\",\"description\":\"Seven letters\",\"footerText\":\"Free\","
                + "\"actionText\":\"Install\",\"rating\":0,\"link\":\"https://example.com/games\"}");
        // show only starts the activity. The test builds it from the started intent and reuses
        // that intent for three openings.
        InterstitialAds.show(app, item, banner, heard);
        Intent started = shadowOf(app).getNextStartedActivity();
        InterstitialAds.InterstitialActivity activity = Robolectric.buildActivity(InterstitialAds.InterstitialActivity.class, started).setup().get();
        assertEquals("EachWord", ((TextView) activity.findViewById(R.id.adTitle)).getText().toString());
        assertEquals("Seven letters", ((TextView) activity.findViewById(R.id.subtitleText)).getText().toString());
        assertEquals("Free", ((TextView) activity.findViewById(R.id.footerText)).getText().toString());
        // The action text is shown in upper case.
        assertEquals("INSTALL", ((TextView) activity.findViewById(R.id.actionButton)).getText().toString());
        // A rating of 0 hides the rating bar.
        assertEquals(View.GONE, activity.findViewById(R.id.ratingBar).getVisibility());
        assertEquals(banner, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.bannerImage)).getDrawable()).getBitmap());
        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());

        // Back and the action button each end a fresh screen, and the action button also opens the
        // ad's link.
        activity = Robolectric.buildActivity(InterstitialAds.InterstitialActivity.class, started).setup().get();
        activity.onBackPressed();
        activity = Robolectric.buildActivity(InterstitialAds.InterstitialActivity.class, started).setup().get();
        activity.findViewById(R.id.actionButton).performClick();
        assertTrue(activity.isFinishing());
        assertEquals("https://example.com/games", shadowOf(app).getNextStartedActivity().getDataString());
        // Each opening reports shown. Close and back report closed, while the action button
        // reports the click and leaving instead of closed.
        assertEquals(List.of("shown", "closed", "shown", "closed", "shown", "clicked web", "left"), heard.calls);
    }
}
