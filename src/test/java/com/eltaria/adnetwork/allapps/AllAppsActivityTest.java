/*
 * Checks the screen that lists one developer's apps, read either from a bundled local list or from
 * the ad server through Volley. allApps builds the screen from extras naming the developer and the
 * mode. await polls with main-looper idling for about ten seconds while replies arrive. The server
 * test runs a JDK HttpServer on the port and path taken from adBaseUrl, records each query and
 * answers with a one-app list. It later stops the server to force a failure, checking what the
 * screen's listener hears along the way.
 */
package com.eltaria.adnetwork.allapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.eltaria.adnetwork.InterstitialAdsTest;
import com.eltaria.adnetwork.R;
import com.eltaria.adnetwork.launcher.AdLauncher;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class AllAppsActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    private AllAppsActivity allApps(String developer, boolean local) {
        Intent intent = new Intent(app, AllAppsActivity.class).putExtra("DEVELOPER_NAME", developer).putExtra("LOCAL", local);
        return Robolectric.buildActivity(AllAppsActivity.class, intent).setup().get();
    }

    // Volley answers on the main thread
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Allows 200 rounds of 50 ms, twice the word list tests' wait, since replies travel over a
        // real socket.
        for (int wait = 0; wait < 200 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void localListsShowTheirAppsAndOpenThem() {
        // The local lists hold 3 apps for one developer and 5 for the other, and the title bar
        // shows the developer's name.
        assertEquals(3, allApps("DemoStudio", true).ads.size());
        AllAppsActivity activity = allApps("Example Games", true);
        assertEquals(5, activity.ads.size());
        assertEquals("Example Games", activity.getSupportActionBar().getTitle());
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        // A measure and layout pass in a 480 by 1600 box makes the RecyclerView create the rows
        // the test clicks.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1600);
        View row = list.getChildAt(0);
        assertEquals("EachWord Deutsch", ((TextView) row.findViewById(R.id.appTitle)).getText().toString());
        assertEquals("Word", ((TextView) row.findViewById(R.id.categoryText)).getText().toString());
        // Tapping a row opens the store details for its package.
        row.performClick();
        assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("details?id=com.alrero.eachword.de"));
        // The install button of the third row opens that ad's web link.
        list.getChildAt(2).findViewById(R.id.installButton).performClick();
        assertEquals("https://example.com/games", shadowOf(app).getNextStartedActivity().getDataString());

        for (View child = null; child == null; ) {
            // Clicks the toolbar's image button, which finishes the screen.
            for (int i = 0; i < activity.toolbar.getChildCount(); i++) {
                if (activity.toolbar.getChildAt(i) instanceof ImageButton) child = activity.toolbar.getChildAt(i);
            }
            child.performClick();
        }
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theAdServerAnswersFallsBackAndFails() throws Exception {
        Uri base = Uri.parse(app.getString(R.string.adBaseUrl));
        // Listens on localhost at the configured port, so the screen's requests reach this server.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", base.getPort()), 0);
        StringBuilder asked = new StringBuilder();
        // Logs each query, then answers 200 with a one-app JSON body whose length is sent first.
        server.createContext(base.getPath(), exchange -> {
            asked.append(exchange.getRequestURI().getQuery()).append('\n');
            byte[] body = "{\"apps\":[{\"type\":\"app\",\"title\":\"Remote\",\"link\":\"com.example.remote\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // Remote mode fetches the named developer's list. The query carries the developer
            // name, a key and the play store marker.
            AllAppsActivity activity = allApps("DemoStudio", false);
            await(() -> activity.ads.size() == 1);
            assertEquals("Remote", activity.ads.get(0).getTitle());
            assertTrue(asked.toString(), asked.toString().contains("devName=DemoStudio&key="));
            assertTrue(asked.toString(), asked.toString().contains("store=play"));
            // another developer's list leaves the default developer to the ads that name none
            allApps("Example Games", false);
            // The search URL still ends with the first developer's name after the second screen
            // has opened.
            AdLauncher.openAd(app, InterstitialAdsTest.ad("{\"type\":\"dev\",\"link\":\"\",\"developerName\":\"\"}"), null);
            assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("pub:DemoStudio"));

            InterstitialAdsTest.Heard heard = new InterstitialAdsTest.Heard();
            // The private listener is swapped by reflection for one that records callbacks.
            Field listener = AllAppsActivity.class.getDeclaredField("listener");
            listener.setAccessible(true);
            listener.set(activity, heard);
            // a local list that can't be read: the server's instead
            activity.ads.clear();
            // With a null developer the local list can't be read: the listener hears an error,
            // then loaded once the server's single app arrives.
            activity.developerName = null;
            activity.localMode = true;
            activity.loadAds();
            await(() -> activity.ads.size() == 1);
            assertEquals(List.of("error", "loaded"), heard.calls);

            // With the server stopped, a remote load fails, and the third call heard is an error.
            server.stop(0);
            activity.localMode = false;
            activity.developerName = "DemoStudio";
            activity.loadAds();
            await(() -> heard.calls.size() == 3);
            assertEquals("error", heard.calls.get(2));
        } finally {
            // Stopped again in finally so that a failed assertion does not leave the port held.
            server.stop(0);
        }
    }
}
