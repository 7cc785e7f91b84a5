/*
 * Robolectric tests that drive the game screen as a player would. Rounds are opened from the
 * intent the main menu produces, letters are typed by clicking tiles, and results are checked on
 * screen, in the tones played, in the rounds saved by GameDatabase and in the GamePrefs
 * statistics. The static helpers are shared with MainMenuActivityTest. The tests also cover the
 * word list builder, the daily limit on new games and the round clock, which must stop at the end
 * and resume from its saved value.
 */
package com.alrero.eachword.presentation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.database.WordListDatabase;
import com.alrero.eachword.en.R;
import com.alrero.eachword.game.model.GameRound;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.util2.DictionaryAssets;
import com.alrero.eachword.util2.SessionTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mehdi.sakout.fancybuttons.FancyButton;

@RunWith(RobolectricTestRunner.class)
public class GamePlayActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Copies wordlist.db from the assets, as the splash would, so puzzles can be built without
        // running the splash.
        DictionaryAssets.copyAssetIfStale(app, "wordlist.db");
    }

    // the word list installed as the splash screen does, and the first start's speech prompt past
    static GamePrefs installedSettings(Application app) {
        DictionaryAssets.copyAssetIfStale(app, "wordlist.db");
        // Uses the shared preferences file named GamePrefs.GAME_NAME, so flags set here are read
        // back through GamePrefs in the activities.
        GamePrefs settings = new GamePrefs(app, app.getSharedPreferences(GamePrefs.GAME_NAME, Context.MODE_PRIVATE));
        settings.setTtsInfoDisplayed(true);
        return settings;
    }

    // a view bound by ButterKnife takes one click per main looper turn
    static void click(View view) {
        shadowOf(Looper.getMainLooper()).idle();
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void clickDialogButton(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    // a game that the main menu opened: not the task root
    static ActivityController<GamePlayActivity> startGame(Intent intent) {
        ActivityController<GamePlayActivity> controller = Robolectric.buildActivity(GamePlayActivity.class, intent);
        // Set before setup, so the activity already counts as not being the task root while it is
        // created.
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup();
    }

    // the main menu, with what it started on its own passed over
    static MainMenuActivity menu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        while (shadowOf(menu).getNextStartedActivity() != null) ;
        return menu;
    }

    static Intent newGameIntent() {
        MainMenuActivity menu = menu();
        click(menu.findViewById(R.id.new_game));
        // Null when the menu declines to start a game, which the daily limit test relies on.
        return shadowOf(menu).getNextStartedActivity();
    }

    /**
     * Each letter clicks the first unused tile showing it, then drops that tile, so repeated
     * letters land on distinct tiles. Typing "EEL" over tiles E, L, E clicks tile 0, then tile 2,
     * then tile 1. A letter with no tile left is skipped silently.
     */
    static void type(GamePlayActivity game, String word) {
        List<FancyButton> tiles = new ArrayList<>(List.of(game.mInputText0, game.mInputText1, game.mInputText2,
                game.mInputText3, game.mInputText4, game.mInputText5, game.mInputText6));
        for (char letter : word.toCharArray()) {
            for (FancyButton tile : tiles) {
                // Assumes every tile shows at least one character.
                if (tile.getText().charAt(0) == letter) {
                    tile.performClick();
                    tiles.remove(tile);
                    break;
                }
            }
        }
    }

    static void submit(GamePlayActivity game, String word) {
        type(game, word);
        game.mDoneButton.performClick();
    }

    static void giveUp(GamePlayActivity game) {
        game.mGiveUpButton.performClick();
        // the warning's cancel button is the one that finishes
        clickDialogButton(android.R.id.button2);
    }

    static boolean dialogShows(String text) {
        return showsText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    static boolean showsText(View view, String text) {
        // Matches whole texts only, depth first, and visibility is not checked, so hidden views
        // match too.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                if (showsText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
            }
        }
        return false;
    }

    private static int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        // Type of the most recent tone played; throws if no tone has been played yet.
        return tones.get(tones.size() - 1).type();
    }

    private GameRound savedRound(GamePlayActivity game) {
        GameDatabase games = new GameDatabase(app);
        // Reads the round straight from the database under the puzzle's id, so the assertions see
        // what was stored.
        GameRound round = GameDatabase.getRound(game.wordPuzzle.getWordListId(), games.getReadableDatabase());
        games.close();
        return round;
    }

    private static String tiles(GamePlayActivity game) {
        // Concatenates the seven tiles in field order, 0 to 6.
        return "" + game.mInputText0.getText() + game.mInputText1.getText() + game.mInputText2.getText()
                + game.mInputText3.getText() + game.mInputText4.getText() + game.mInputText5.getText() + game.mInputText6.getText();
    }

    @Test
    public void playsARoundFromTheMenu() {
        GamePlayActivity game = startGame(newGameIntent()).get();
        // the seventh letter tile lies within the laid-out screen
        int[] tile = new int[2];
        game.mInputText6.getLocationOnScreen(tile);
        assertTrue(tile[0] + game.mInputText6.getWidth() <= game.getWindow().getDecorView().getWidth());
        List<String> words = game.wordPuzzle.getWords();
        // The counter caps its display: more than 50 words shows "50+", otherwise the exact count,
        // so 12 words show "12".
        assertEquals(words.size() > 50 ? "50+" : String.valueOf(words.size()), game.mWordsCount.getText().toString());
        String word = words.get(words.size() - 1);

        submit(game, word);
        assertEquals("1", game.mAnsweredTextCount.getText().toString());
        assertEquals(word, ((TextView) game.mFlowLayout.getChildAt(0)).getText().toString());
        // Score is length squared times 100: a 7-letter word gives 7 * 7 * 100 = 4900.
        assertTrue(showsText(game.mFinishedText, String.valueOf(word.length() * word.length() * 100)));
        assertEquals(ToneGenerator.TONE_PROP_ACK, lastTone());
        assertEquals(List.of(word), savedRound(game).getUserWords());

        // Resubmitting a found word is rejected with a status text and the negative tone.
        submit(game, word);
        assertEquals(app.getString(R.string.status_already_found), game.mTextSelection.getText().toString());
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        // Two letters are under the minimum reported by status_3_letters.
        submit(game, word.substring(0, 2));
        assertEquals(app.getString(R.string.status_3_letters), game.mTextSelection.getText().toString());
        // the seven tiles in their sorted order spell no word
        submit(game, game.wordPuzzle.getSavedSession().getTiles());
        assertEquals(app.getString(R.string.status_not_found), game.mTextSelection.getText().toString());
        // After three rejected submissions, only the one found word is listed.
        assertEquals(1, game.wordPuzzle.getFilteredWords().size());

        // Two seconds of play before giving up, which the clock must later show as 0:02.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        giveUp(game);
        // Giving up reveals every word of the round in the flow layout.
        assertEquals(words.size(), game.mFlowLayout.getChildCount());
        assertEquals(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, lastTone());
        assertEquals(1, (int) savedRound(game).getFinished());
        // -1 marks that no round is left unfinished.
        assertEquals(-1, game.gameStats.getLastUnfinishedGameId());
        assertEquals(word.length() * word.length() * 100, game.gameStats.getMaxScore());
        // the clock stops with the round
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:02", game.mTextDuration.getText().toString());
        assertEquals(2, (int) savedRound(game).getDuration());

        // the end dialog's button starts a new round
        int finishedId = game.wordPuzzle.getWordListId();
        clickDialogButton(android.R.id.button1);
        // The new round takes the id after the finished one.
        assertEquals(finishedId + 1, game.wordPuzzle.getWordListId());
        assertEquals("0", game.mAnsweredTextCount.getText().toString());
        assertTrue(game.mDoneButton.isEnabled());
    }

    @Test
    public void findingEveryWordFinishesTheRoundAndCountsIt() {
        GamePlayActivity game = startGame(newGameIntent()).get();
        List<String> words = game.wordPuzzle.getWords();
        for (String word : words) {
            submit(game, word);
        }
        assertEquals(1, (int) savedRound(game).getFinished());
        assertEquals(words, savedRound(game).getUserWords());
        assertTrue(dialogShows(app.getString(R.string.congratulations)));
        // DictionaryAssets.scoreWords, given 0 as its second argument, is the expected total for
        // finding every word.
        int score = DictionaryAssets.scoreWords(words, 0);
        assertEquals(1, game.gameStats.getTotalGamesFinished());
        assertEquals(score, game.gameStats.getPointsScored());
        assertEquals(score, game.gameStats.getMaxScore());
        // Once every word is found, the done button reads new game, and clicking it below opens
        // the next round.
        assertEquals(app.getString(R.string.new_game), game.mDoneButton.getText().toString());

        // the next round, given up at once, is neither counted as finished nor congratulated
        game.mDoneButton.performClick();
        // In the new round, the give-up button reads give up again.
        assertEquals(app.getString(R.string.give_up), game.mGiveUpButton.getText().toString());
        giveUp(game);
        assertTrue(dialogShows(app.getString(R.string.gave_up)));
        // Both totals are unchanged from the first round.
        assertEquals(1, game.gameStats.getTotalGamesFinished());
        assertEquals(score, game.gameStats.getPointsScored());
    }

    @Test
    public void shuffleClearAndTheirKeys() {
        GamePlayActivity game = startGame(newGameIntent()).get();
        // The tiles start in sorted order, which the shuffle check below relies on when it sorts
        // the shuffled tiles back.
        String letters = tiles(game);
        type(game, letters.substring(0, 2));
        assertEquals(letters.substring(0, 2), game.mTextSelection.getText().toString());
        game.mClearButton.performClick();
        assertEquals("", game.mTextSelection.getText().toString());
        type(game, letters.substring(0, 2));
        // The R1 key clears the selection, as the clear button does.
        game.onKeyDown(KeyEvent.KEYCODE_BUTTON_R1, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_R1));
        assertEquals("", game.mTextSelection.getText().toString());

        // The tiles are shuffled by the button and then by the menu key. Either way they stay a
        // permutation of the same letters, and the new order is saved with the round.
        game.mShuffleButton.performClick();
        game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
        char[] shuffled = tiles(game).toCharArray();
        java.util.Arrays.sort(shuffled);
        assertEquals(letters, new String(shuffled));
        assertEquals(tiles(game), savedRound(game).getTiles());

        String word = game.wordPuzzle.getWords().get(0);
        type(game, word);
        // The play/pause key submits the typed word, as the done button does.
        game.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        assertEquals(List.of(word), game.wordPuzzle.getFilteredWords());
    }

    /**
     * True when the word uses only letters of the key, each no more often than the key has it.
     * "tea" against "eatr" removes t, e and a, leaving "r", so it passes. "tee" fails on its
     * second e.
     */
    private static boolean madeOf(String word, String key) {
        StringBuilder left = new StringBuilder(key);
        for (char letter : word.toCharArray()) {
            int at = left.indexOf(String.valueOf(letter));
            if (at < 0) return false;
            left.deleteCharAt(at);
        }
        return true;
    }

    @Test
    public void aKeysWordsAreEveryListedWordMadeOfItsLetters() {
        SQLiteDatabase wordList = new WordListDatabase(app).getReadableDatabase();
        SQLiteDatabase games = new GameDatabase(app).getWritableDatabase();
        String key = DictionaryAssets.readKeys(app).get(0);
        // Builds the first asset key as round 7, so the list is also stored in the games database
        // under that id.
        List<String> words = DictionaryAssets.buildWordList(7, key, wordList, games);

        // The expected set is found by brute force over the whole word list, independently of how
        // buildWordList queries it.
        Set<String> expected = new HashSet<>();
        Cursor all = wordList.rawQuery("select word from words", null);
        while (all.moveToNext()) {
            if (madeOf(all.getString(0), key)) expected.add(all.getString(0));
        }
        all.close();
        // More than ten words keeps the comparison meaningful.
        assertTrue(expected.size() > 10);
        assertEquals(expected, new HashSet<>(words));
        // Words come out in non-decreasing length.
        for (int i = 1; i < words.size(); i++) {
            assertTrue(words.get(i - 1).length() <= words.get(i).length());
        }
        // The same list, in the same order, is stored for round 7.
        assertEquals(words, GameDatabase.getRound(7, games).getAllWords());
    }

    @Test
    public void threeNewGamesADayThenTheLimitUntilANewDay() {
        GamePlayActivity game = startGame(newGameIntent()).get();
        // Two rounds are given up and replaced through the end dialog's button; then a third is
        // given up.
        for (int played = 1; played < 3; played++) {
            giveUp(game);
            clickDialogButton(android.R.id.button1);
        }
        int third = game.wordPuzzle.getWordListId();
        giveUp(game);
        clickDialogButton(android.R.id.button1);
        // The fourth start is refused, so the last game id stays at the third round.
        assertEquals(third, game.gameStats.getLastGameId());
        assertTrue(dialogShows(app.getString(R.string.exceed_count)));
        // button2 on the limit dialog closes the game.
        clickDialogButton(android.R.id.button2);
        assertTrue(game.isFinishing());

        assertNull(newGameIntent());
        // Moving the last play date to one day (86,400,000 ms) before the start of today lifts the
        // limit.
        game.gameStats.setLastGamePlayDate(SessionTracker.startOfTodayMillis() - 24 * 3600 * 1000L);
        assertEquals(GamePlayActivity.class.getName(), newGameIntent().getComponent().getClassName());
    }

    @Test
    public void aReopenedRoundHasItsWordsAndGoesOnFromItsSavedTime() {
        ActivityController<GamePlayActivity> controller = startGame(newGameIntent());
        GamePlayActivity game = controller.get();
        String word = game.wordPuzzle.getWords().get(0);
        submit(game, word);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("0:03", game.mTextDuration.getText().toString());
        int id = game.wordPuzzle.getWordListId();
        // The activity is fully destroyed and five seconds then pass, which the reopened clock
        // must not count.
        controller.pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));

        // Reopens by passing the gameId extra, as resume and history do.
        game = startGame(new Intent(app, GamePlayActivity.class).putExtra("gameId", id)).get();
        assertEquals(id, game.wordPuzzle.getWordListId());
        assertEquals("1", game.mAnsweredTextCount.getText().toString());
        assertEquals(word, ((TextView) game.mFlowLayout.getChildAt(0)).getText().toString());
        // The clock resumes from the saved 0:03 and reaches 0:04 after one more second.
        assertEquals("0:03", game.mTextDuration.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0:04", game.mTextDuration.getText().toString());
    }
}
