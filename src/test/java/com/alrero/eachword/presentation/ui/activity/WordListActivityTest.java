/*
 * Checks the word list screen, the definition screen and the game's word pages under Robolectric,
 * starting each test from a main menu built by GamePlayActivityTest. Filtering and page building
 * run off the main thread, so await waits for them. It sleeps and drains the main looper until a
 * condition holds or about five seconds pass. Definition pages are read back from the dialog's
 * WebView or from the html files written under the app's external "temp" folder. Speech is checked
 * through Robolectric's TextToSpeech shadow once passSpeechCheck has answered the voice-data
 * check.
 */
package com.alrero.eachword.presentation.ui.activity;

import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.click;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.dialogShows;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.newGameIntent;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.startGame;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.submit;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.alrero.eachword.en.R;
import com.alrero.eachword.presentation.ui.adapter.WordListAdapter;
import com.alrero.eachword.util2.DictionaryAssets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class WordListActivityTest {

    private Application app;
    private MainMenuActivity menu;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Copies the word list database out of the assets when its copy is stale, before the menu
        // is built.
        DictionaryAssets.copyAssetIfStale(app, "wordlist.db");
        // the main menu joins the dictionary's pieces
        menu = GamePlayActivityTest.menu();
    }

    /**
     * Opens the list the way a user does, by clicking the menu's button and building the activity
     * from the intent that click started. The screen is marked as not the task root, as when it is
     * opened over the menu.
     */
    private WordListActivity wordList() {
        click(menu.findViewById(R.id.wordListButton));
        ActivityController<WordListActivity> controller = Robolectric.buildActivity(WordListActivity.class, shadowOf(menu).getNextStartedActivity());
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    // waits for a background task and the main thread to finish with it
    private static void await(java.util.function.BooleanSupplier done) throws InterruptedException {
        // Polls at most 100 times, 50 ms apart, idling the main looper each round so results
        // posted by background work are delivered. The final assert fails the test if the
        // condition never held.
        for (int wait = 0; wait < 100 && !done.getAsBoolean(); wait++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Needs a dialog already showing. Waits until its WebView has loaded something and returns
     * that URL.
     */
    private static String pageShown() throws InterruptedException {
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webview);
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        return shadowOf(page).getLastLoadedUrl();
    }

    private static void open(WordListActivity activity, String word) {
        ListView list = activity.findViewById(R.id.wordItemList);
        // Clicks the row at the word's index in the adapter's words list. indexOf gives -1 for a
        // word the list lacks.
        list.performItemClick(null, ((WordListAdapter) list.getAdapter()).words.indexOf(word), 0);
    }

    private static void passSpeechCheck(Activity activity) {
        // Answers the voice-data check the activity started for a result with code 1,
        // TextToSpeech's check-passed value, and no data.
        Intent check = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(check, 1, null);
    }

    @Test
    public void theMenuJoinsTheDictionaryPiecesInNameOrder() throws Exception {
        // Concatenates the asset pieces in name order, .0 then .1, and expects the menu's dict.db
        // in the external english folder to match byte for byte.
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        for (String piece : new String[]{"dict.db.0", "dict.db.1"}) {
            try (InputStream in = app.getAssets().open(piece)) {
                in.transferTo(joined);
            }
        }
        assertArrayEquals(joined.toByteArray(), Files.readAllBytes(new File(app.getExternalFilesDir("english"), "dict.db").toPath()));
    }

    @Test
    public void wordListFiltersClearsAndCloses() throws Exception {
        WordListActivity activity = wordList();
        ListView list = activity.findViewById(R.id.wordItemList);
        // Unfiltered, the list holds every dictionary word.
        int all = DictionaryAssets.readDictionary(app).size();
        assertEquals(all, list.getAdapter().getCount());
        EditText search = activity.findViewById(R.id.inputSearch);
        // Filtering finishes in the background, so the test waits for the count to drop. The
        // lowercase query matches the uppercase words by prefix.
        search.setText("ab");
        await(() -> list.getAdapter().getCount() < all);
        for (String word : ((WordListAdapter) list.getAdapter()).words) {
            assertTrue(word, word.startsWith("AB"));
        }
        // Clearing empties the box, and the whole list comes back.
        activity.findViewById(R.id.clearSearchButton).performClick();
        assertEquals("", search.getText().toString());
        await(() -> list.getAdapter().getCount() == all);
        search.setText("ab");
        // The fast-forward media key also clears the search text.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_FAST_FORWARD));
        assertEquals("", search.getText().toString());

        activity.findViewById(R.id.closeButton).performClick();
        assertTrue(activity.isFinishing());
        // opened on its own, back leads to the main menu
        activity = Robolectric.buildActivity(WordListActivity.class).setup().get();
        activity.onBackPressed();
        assertEquals(MainMenuActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void definitionsAreLocalDirectOrThroughRefElseOnlineOrOffline() throws Exception {
        WordListActivity activity = wordList();
        // A word with its own entry is written to temp/ABED.html and loaded from that file. The
        // body starts with the numbered sense and its italic part of speech.
        open(activity, "ABED");
        File page = new File(activity.getExternalFilesDir("temp"), "ABED.html");
        assertEquals("file:///" + page, pageShown());
        assertTrue(new String(Files.readAllBytes(page.toPath())).contains("<body>\n1. <i>adverb</i> in bed"));

        // ACES also gets a local page, whose text carries the playing-card sense.
        open(activity, "ACES");
        assertTrue(pageShown().endsWith("/ACES.html"));
        String aces = new String(Files.readAllBytes(new File(activity.getExternalFilesDir("temp"), "ACES.html").toPath()));
        assertTrue(aces.contains("playing cards"));

        // A word with no local page loads the online dictionary URL plus the lowercase word while
        // a network is active. With no active network, the bundled network.html asset is shown
        // instead.
        open(activity, "BAH");
        assertEquals(app.getString(R.string.online_dict_url) + "bah", pageShown());
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        open(activity, "BAH");
        assertEquals("file:///android_asset/network.html", pageShown());
    }

    @Test
    public void listenSpeaksTheWordOnceSpeechDataPassed() throws Exception {
        WordListActivity activity = wordList();
        open(activity, "ABED");
        // Before the voice check passes, the dialog's speaker button is hidden. After it passes, a
        // new dialog's button speaks the word in lowercase.
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(R.id.speakerButton).getVisibility());
        passSpeechCheck(activity);
        open(activity, "ABED");
        pageShown();
        ShadowDialog.getLatestDialog().findViewById(R.id.speakerButton).performClick();
        assertEquals("abed", shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
    }

    @Test
    public void definitionActivityShowsTheWordsPage() throws Exception {
        wordList();
        ActivityController<DefinitionActivity> controller = Robolectric.buildActivity(DefinitionActivity.class,
                new Intent(app, DefinitionActivity.class).putExtra("word", "ACES")).setup();
        DefinitionActivity activity = controller.get();
        WebView page = activity.findViewById(R.id.webview);
        // The page is written in the background, so the test waits until the WebView has loaded
        // the ACES file from temp.
        await(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertEquals("file:///" + new File(activity.getExternalFilesDir("temp"), "ACES.html"), shadowOf(page).getLastLoadedUrl());
        // closing the screen lets its speech engine go
        controller.pause().stop().destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void theScreensOpenOnADeviceWithNoSpeechEngine() {
        // no activity answers the speech data check
        shadowOf(app).checkActivities(true);
        // Every screen must still open: the list, the definition screen, and a new game whose
        // answered count starts at 0.
        wordList();
        Robolectric.buildActivity(DefinitionActivity.class, new Intent(app, DefinitionActivity.class).putExtra("word", "ACES")).setup();
        assertEquals("0", startGame(newGameIntent()).get().mAnsweredTextCount.getText().toString());
    }

    @Test
    public void aGameCachesItsPagesSpeaksFoundWordsAndFreesThreeDefinitions() throws Exception {
        GamePlayActivity game = startGame(newGameIntent()).get();
        File temp = game.getExternalFilesDir("temp");
        // Starting a game writes pages in the background, and each file in temp must be named
        // after one of the puzzle's words.
        await(() -> temp.list().length > 0);
        for (String page : temp.list()) {
            assertTrue(page, game.wordPuzzle.getWords().contains(page.replace(".html", "")));
        }
        passSpeechCheck(game);
        // For each of the first three words, the test submits it and taps its chip in the flow
        // layout. It expects the word spoken in lowercase and a definition dialog holding a
        // WebView.
        for (int definitions = 1; definitions <= 3; definitions++) {
            String word = game.wordPuzzle.getWords().get(definitions - 1);
            submit(game, word);
            game.mFlowLayout.getChildAt(definitions - 1).performClick();
            assertEquals(word.toLowerCase(), shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText());
            assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.webview) != null);
        }
        // A fourth request, even for a word already opened, brings up the message that the three
        // free definitions are used.
        game.mFlowLayout.getChildAt(0).performClick();
        assertTrue(dialogShows(app.getString(R.string.exceed_def_message, 3)));
    }
}
