package com.alrero.eachword.presentation.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.widget.TextView;

import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.en.R;
import com.alrero.eachword.game.model.GameRound;
import com.alrero.eachword.util2.DictionaryAssets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

@RunWith(RobolectricTestRunner.class)
public class GamePlayActivityTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DictionaryAssets.copyAssetIfStale(app, "wordlist.db");
    }

    static GamePlayActivity startGame(Intent intent) {
        ActivityController<GamePlayActivity> controller = Robolectric.buildActivity(GamePlayActivity.class, intent);
        shadowOf(controller.get()).setIsTaskRoot(false);
        return controller.setup().get();
    }

    static GamePlayActivity newGameFromMenu() {
        MainMenuActivity menu = Robolectric.buildActivity(MainMenuActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        menu.findViewById(R.id.new_game).performClick();
        return startGame(shadowOf(menu).getNextStartedActivity());
    }

    static void type(GamePlayActivity game, String word) {
        List<FancyButton> tiles = new ArrayList<>(List.of(game.mInputText0, game.mInputText1, game.mInputText2,
                game.mInputText3, game.mInputText4, game.mInputText5, game.mInputText6));
        for (char letter : word.toCharArray()) {
            for (FancyButton tile : tiles) {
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

    private static int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        return tones.get(tones.size() - 1).type();
    }

    @Test
    public void playsARoundFromTheMenu() {
        GamePlayActivity game = newGameFromMenu();
        List<String> words = game.wordPuzzle.getWords();
        assertEquals(String.valueOf(words.size()), game.mWordsCount.getText().toString());
        String word = words.get(words.size() - 1);

        submit(game, word);
        assertEquals("1", game.mAnsweredTextCount.getText().toString());
        assertEquals(ToneGenerator.TONE_PROP_ACK, lastTone());
        GameRound saved = GameDatabase.getRound(game.wordPuzzle.getWordListId(), new GameDatabase(app).getReadableDatabase());
        assertEquals(List.of(word), saved.getUserWords());

        submit(game, word);
        assertEquals(app.getString(R.string.status_already_found), game.mTextSelection.getText().toString());
        assertEquals(ToneGenerator.TONE_PROP_NACK, lastTone());
        submit(game, word.substring(0, 2));
        assertEquals(app.getString(R.string.status_3_letters), game.mTextSelection.getText().toString());
        submit(game, game.wordPuzzle.getSavedSession().getTiles());
        // the seven tiles in their sorted order spell no word
        assertEquals(app.getString(R.string.status_not_found), game.mTextSelection.getText().toString());

        game.mGiveUpButton.performClick();
        // the warning's cancel button is the one that finishes
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertEquals(words.size(), game.mFlowLayout.getChildCount());
        assertEquals(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, lastTone());
        saved = GameDatabase.getRound(game.wordPuzzle.getWordListId(), new GameDatabase(app).getReadableDatabase());
        assertEquals(1, (int) saved.getFinished());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }
}
