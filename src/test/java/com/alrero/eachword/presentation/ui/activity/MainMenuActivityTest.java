/*
 * Robolectric tests of the main menu's features, reusing GamePlayActivityTest's helpers to open,
 * play and give up rounds. They cover the resume button and the history dialog over GameDatabase,
 * the awards list derived from GamePrefs totals, and the sound and voice switches. They also cover
 * the language spinner, the speech prompt on a first start, the rating prompt on the fourth start,
 * and the about dialog. setUp installs the word list and marks the speech prompt as seen, so only
 * the test that clears that flag sees the prompt.
 */
package com.alrero.eachword.presentation.ui.activity;

import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.click;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.clickDialogButton;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.dialogShows;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.menu;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.giveUp;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.newGameIntent;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.startGame;
import static com.alrero.eachword.presentation.ui.activity.GamePlayActivityTest.submit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.database.WordListDatabase;
import com.alrero.eachword.en.R;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.util2.DictionaryAssets;
import com.eltaria.adnetwork.allapps.AllAppsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainMenuActivityTest {

    private Application app;
    private GamePrefs settings;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        settings = GamePlayActivityTest.installedSettings(app);
    }


    /**
     * -2 as the default, so a missing extra cannot pass for any id the tests expect, -1 included.
     */
    private static int gameIdOf(Intent intent) {
        return intent.getIntExtra("gameId", -2);
    }

    @Test
    public void resumeShowsWhileARoundIsUnfinishedAndReopensIt() {
        MainMenuActivity menu = menu();
        // With no unfinished round, resume is INVISIBLE, which keeps its space, rather than GONE.
        assertEquals(View.INVISIBLE, menu.mResumeButton.getVisibility());
        GamePlayActivity game = startGame(newGameIntent()).get();
        String word = game.wordPuzzle.getWords().get(0);
        submit(game, word);
        int id = game.wordPuzzle.getWordListId();

        // A fresh menu reflects the unfinished round the game saved.
        menu = menu();
        assertEquals(View.VISIBLE, menu.mResumeButton.getVisibility());
        menu.mResumeButton.performClick();
        Intent resume = shadowOf(menu).getNextStartedActivity();
        assertEquals(id, gameIdOf(resume));
        game = startGame(resume).get();
        assertEquals(List.of(word), game.wordPuzzle.getFilteredWords());
        giveUp(game);
        // Giving up ends the round, so a fresh menu hides resume again.
        assertEquals(View.INVISIBLE, menu().mResumeButton.getVisibility());
    }

    @Test
    public void historyListsOpensDeletesAndClearsRounds() {
        SQLiteDatabase games = new GameDatabase(app).getWritableDatabase();
        SQLiteDatabase wordList = new WordListDatabase(app).getReadableDatabase();
        List<String> keys = DictionaryAssets.readKeys(app);
        // Builds rounds 1 to 3 from keys 1 to 3 directly, without playing them.
        for (int id = 1; id <= 3; id++) {
            DictionaryAssets.buildWordList(id, keys.get(id), wordList, games);
        }
        // Marks round 3 as unfinished, so clearing the history has an id to reset.
        settings.setLastUnfinishedGameId(3);
        MainMenuActivity menu = menu();
        click(menu.mHistoryButton);
        Dialog history = ShadowDialog.getLatestDialog();
        ListView list = history.findViewById(R.id.historyListView);
        assertEquals(3, list.getAdapter().getCount());
        shadowOf(list).populateItems();
        // Rows are newest first: row 0 shows round 3's key, and row 1 is round 2.
        assertTrue(GamePlayActivityTest.showsText(list.getChildAt(0), keys.get(3)));

        // Clicking row 1 starts the game with gameId 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals(2, gameIdOf(shadowOf(menu).getNextStartedActivity()));

        // Deleting row 1 removes round 2 from the list and from the database at once.
        list.getChildAt(1).findViewById(R.id.deleteButton).performClick();
        assertEquals(2, list.getAdapter().getCount());
        assertNull(GameDatabase.getRound(2, games));
        assertEquals(2, GameDatabase.getAllRounds(games).size());

        history.findViewById(R.id.clearAllButton).performClick();
        assertTrue(dialogShows(app.getString(R.string.clear_history)));
        // In the clear-history confirmation, button2 is the one that clears.
        clickDialogButton(android.R.id.button2);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(0, GameDatabase.getAllRounds(games).size());
        // Clearing also resets the unfinished id and hides resume in the menu that is already
        // open.
        assertEquals(-1, settings.getLastUnfinishedGameId());
        assertEquals(View.INVISIBLE, menu.mResumeButton.getVisibility());
        history.findViewById(R.id.closeButton).performClick();
        assertFalse(history.isShowing());

        click(menu.mHistoryButton);
        // With no rounds left, the clear-all button is disabled when the history is reopened.
        assertFalse(ShadowDialog.getLatestDialog().findViewById(R.id.clearAllButton).isEnabled());
    }

    @Test
    public void awardsAreEarnedAtTheirThresholdsNotBelow() {
        // One finished round, 49999 points and a best of 10000 must give exactly the earned
        // pattern below across the five awards.
        settings.incrementTotalGamesFinished();
        settings.addPointsScored(49999);
        settings.updateMaxScore(10000);
        MainMenuActivity menu = menu();
        click(menu.mAwardsButton);
        ListView awards = ShadowDialog.getLatestDialog().findViewById(R.id.awardsListView);
        boolean[] earned = {true, false, false, true, false};
        assertEquals(earned.length, awards.getAdapter().getCount());
        for (int i = 0; i < earned.length; i++) {
            // A null convertView makes getView build each row fresh, and its CheckedTextView check
            // tells earned from not.
            assertEquals(earned[i], ((CheckedTextView) awards.getAdapter().getView(i, null, awards)).isChecked());
        }
    }

    @Test
    public void soundAndVoiceSwitchAreRememberedAndTheGameObeys() {
        MainMenuActivity menu = menu();
        // Each click toggles the setting; starting from on, both end up off and are saved in
        // GamePrefs.
        menu.mAudioButton.performClick();
        menu.mVoiceButton.performClick();
        assertFalse(settings.isSoundEnabled());
        assertFalse(settings.isVoiceEnabled());
        assertEquals(R.drawable.ic_volume_off, shadowOf(menu.mAudioButton.getDrawable()).getCreatedFromResId());
        // A freshly created menu also shows voice off, so the icon follows the saved setting, not
        // only the click.
        assertEquals(R.drawable.ic_voice_off, shadowOf(menu().mVoiceButton.getDrawable()).getCreatedFromResId());

        GamePlayActivity game = startGame(newGameIntent()).get();
        int tones = ShadowToneGenerator.getPlayedTones().size();
        // A rejected submission, which plays a tone only while sound is on; with sound off, no
        // tone is added.
        submit(game, "AB");
        assertEquals(tones, ShadowToneGenerator.getPlayedTones().size());

        // Turning sound back on in the menu takes effect in the running game, because SoundPlayer
        // checks isSoundEnabled on every play.
        menu.mAudioButton.performClick();
        assertEquals(R.drawable.ic_round_volume, shadowOf(menu.mAudioButton.getDrawable()).getCreatedFromResId());
        submit(game, "AB");
        assertEquals(tones + 1, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void languageSelectorOpensTheOtherLanguagesStorePageOnly() {
        MainMenuActivity menu = menu();
        Spinner selector = menu.findViewById(R.id.gameCardTypeSelector);
        // Six entries. Selecting position 1 starts nothing here, while position 2 opens a store
        // details page and the spinner returns to position 0.
        assertEquals(6, selector.getAdapter().getCount());
        selector.setSelection(1);
        // Selection listeners run through the main looper, hence the idle before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(menu).getNextStartedActivity());

        selector.setSelection(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(menu).getNextStartedActivity().getDataString().endsWith("details?id=com.alrero.eachword.de"));
        assertEquals(0, selector.getSelectedItemPosition());
    }

    @Test
    public void speechPromptOnTheFirstStartOnlyAndNotOnATv() {
        // Clears the flag setUp set, so this start counts as the first.
        settings.setTtsInfoDisplayed(false);
        MainMenuActivity menu = menu();
        assertTrue(dialogShows(app.getString(R.string.tts_info_title)));
        clickDialogButton(android.R.id.button1);
        // The positive button opens the system text-to-speech settings.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(menu).getNextStartedActivity().getAction());
        // After a reset, a null latest dialog proves that no dialog was shown.
        ShadowDialog.reset();
        menu();
        assertNull(ShadowDialog.getLatestDialog());

        settings.setTtsInfoDisplayed(false);
        // In TV mode, the prompt is skipped even though it has not been seen.
        shadowOf(app.getSystemService(UiModeManager.class)).setCurrentModeType(Configuration.UI_MODE_TYPE_TELEVISION);
        menu();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private Dialog ratingPromptOfFourthStart() {
        // Starts one to three show no dialog, and the fourth shows the rating prompt.
        for (int start = 1; start < 4; start++) {
            menu();
            assertNull(ShadowDialog.getLatestDialog());
        }
        menu();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void ratingAtTheThresholdOpensTheStorePage() {
        Dialog rating = ratingPromptOfFourthStart();
        ((RatingBar) rating.findViewById(android.R.id.progress)).setRating(4);
        // A rating of 4 meets the threshold, so the positive button opens this app's store page,
        // started from the application, and dismisses the prompt.
        rating.findViewById(android.R.id.button1).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().endsWith("details?id=" + app.getPackageName()));
        assertFalse(rating.isShowing());
    }

    @Test
    public void ratingBelowTheThresholdSendsTheFeedbackOn() throws Exception {
        Dialog rating = ratingPromptOfFourthStart();
        ((RatingBar) rating.findViewById(android.R.id.progress)).setRating(3.5f);
        // At 3.5, the first press opens no store page; the second press, with text typed in, sends
        // it and closes the prompt.
        rating.findViewById(android.R.id.button1).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        ((EditText) rating.findViewById(android.R.id.edit)).setText("more words please");
        rating.findViewById(android.R.id.button1).performClick();
        assertFalse(rating.isShowing());
        // the analytics keep it until they upload it
        Field store = AmplitudeClient.class.getDeclaredField("dbHelper");
        store.setAccessible(true);
        Object events = store.get(Amplitude.getInstance());
        Method stored = events.getClass().getDeclaredMethod("getEvents", long.class, long.class);
        stored.setAccessible(true);
        String logged = "";
        // Polls up to 100 times at 100 ms, about ten seconds, because the event may be stored
        // after the click returns.
        for (int wait = 0; wait < 100 && !logged.contains("more words please"); wait++) {
            Thread.sleep(100);
            logged = stored.invoke(events, -1L, -1L).toString();
        }
        // On failure, the message is the whole event dump.
        assertTrue(logged, logged.contains("OnFeedback"));
    }

    @Test
    public void aboutDialogFromItsButtonAndTheMenuKeyWithGoProOnlyWhenSomethingToBuy() {
        MainMenuActivity menu = menu();
        // The instructions entry is found by child position 5, so reordering that layout breaks
        // this lookup.
        View instructions = ((android.view.ViewGroup) menu.findViewById(R.id.new_game_content_layout)).getChildAt(5);
        instructions.performClick();
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(about).getMessage().toString().contains("Example Games"));
        // With nothing cached for purchase, the negative go-pro button is GONE.
        assertEquals(View.GONE, about.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        // The neutral button opens the developer's app list, with the developer name passed as an
        // extra.
        about.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent allApps = shadowOf(menu).getNextStartedActivity();
        assertEquals(AllAppsActivity.class.getName(), allApps.getComponent().getClassName());
        assertEquals("Example Games", allApps.getStringExtra("DEVELOPER_NAME"));

        // product details cached by the store: go pro shows, and starts the purchase
        app.getSharedPreferences("ELTARIA_BILLING", Context.MODE_PRIVATE).edit().putBoolean("eachword_pro", false)
                .putString("ELTARIA_TITLE_eachword_pro", "EachWord Pro").putString("ELTARIA_PRICE_eachword_pro", "1.99").apply();
        menu = menu();
        // A fresh menu reads the cached product; the menu key opens the about dialog, now with the
        // go-pro button visible.
        menu.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, about.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
    }
}
