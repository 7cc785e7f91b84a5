/*
 * Runs one word-puzzle round on screen: seven letter tiles are tapped to build a word, which is
 * checked against the puzzle's word list and saved to the game database. Lifecycle callbacks open
 * the databases and billing clients, then start or resume a puzzle through the injected
 * WordSessionPresenter, which calls back into the WordSessionView methods here to draw tiles,
 * found words, score and time. A round ends in finishRound either when every word is found or when
 * the player gives up. Daily game and per-game definition limits lead to a purchase dialog unless
 * the stored SKU counts as purchased. Found words open a definition dialog backed by a local HTML
 * file or an online dictionary, with optional text-to-speech.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TableRow;
import android.widget.TextSwitcher;
import android.widget.TextView;

import butterknife.BindColor;
import butterknife.BindView;
import butterknife.ButterKnife;

import javax.inject.Inject;

import com.amplitude.api.Amplitude;
import com.eltaria.apputils.AppUtils;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.eltaria.widgets.web.CustomWebView;
import com.eltaria.widgets.web.PageFinishedWebClient;
import com.alrero.eachword.EachWordApp;
import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.database.WordListDatabase;
import com.alrero.eachword.dictionary.DictionaryDatabase;
import com.alrero.eachword.dictionary.WordInsertTask;
import com.alrero.eachword.dictionary.WordLookupTask;
import com.alrero.eachword.en.R;
import com.alrero.eachword.view.WordSessionView;
import com.alrero.eachword.wordsession.BasePresenter;
import com.alrero.eachword.wordsession.WordSessionPresenter;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.preferences.SoundPlayer;
import com.alrero.eachword.presentation.custom.layout.FlowLayout;
import com.alrero.eachword.util.AppHelper;
import com.alrero.eachword.util.TimeFormat;
import com.alrero.eachword.util2.DictionaryAssets;

import app.billing.BillingListener;
import app.billing.BillingManager;
import app.billing.BillingManager2;
import app.billing.PurchasedItem;
import app.billing.SkuDetail;
import app.billing.StoreUtils;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import mehdi.sakout.fancybuttons.FancyButton;

public class GamePlayActivity extends BaseActivity implements WordSessionView, TextToSpeech.OnInitListener {
    private Context appContext;
    private GameDatabase wordDbHelper;
    private WordListDatabase statsDbHelper;
    private DictionaryDatabase dictionaryDbHelper;
    private SQLiteDatabase statsDb;
    private SQLiteDatabase wordDb;
    private SQLiteDatabase dictionaryDb;
    private ArrayList<String> dictionaryWords;
    @Inject
    GamePrefs gameStats;

    @Inject
    BasePresenter puzzleHistory;
    @Inject
    WordSessionPresenter wordPuzzle;
    @Inject
    SoundPlayer soundPlayer;

    /**
     * Seven tile buttons hold one letter each (see setTiles); the other buttons shuffle, clear,
     * give up and submit or restart.
     */
    FancyButton mDoneButton, mInputText0, mInputText1, mInputText2, mInputText3, mInputText4, mInputText5, mInputText6, mShuffleButton, mClearButton, mGiveUpButton;
    TextView mInfoView, mWordsCount, mTextDuration, mTextSelection, mAnsweredTextCount;
    TableRow mInputLettersRow;
    FlowLayout mFlowLayout;
    int mGrayColor;
    View mLoading, mContentLayout;
    ScrollView mScrollView;
    TextSwitcher mFinishedText;
    BillingManager2 inAppBilling;
    BillingManager billingManager;
    SkuDetail skuDetails;
    /**
     * Letters tapped so far in the current attempt, reset after every submit, clear or shuffle.
     */
    private String typedWord = "";
    /**
     * Feedback shown in the selection text after a submit; empty after an accepted word.
     */
    private String statusMessage = "";
    private int score = 0;
    /**
     * True once a round has ended; mDoneButton then restarts instead of submitting.
     */
    private boolean finished = false;
    /**
     * Set by checkGoal and reset only by resetGameUi; decides the congrats title and whether the
     * finished-games counter grows.
     */
    private boolean goalReached = false;
    private boolean useTvText = false;
    /**
     * Static, so the engine and the data-check result outlive a single activity instance.
     */
    private static TextToSpeech tts = null;
    private static boolean ttsAvailable;
    /**
     * Definitions opened in the current game, reset to zero by startNewGame and compared against
     * the free limit in showDefinition.
     */
    private int definitionCount = 0;
    /**
     * False while a WordInsertTask started by startNewGame is running; onDestroy closes the word
     * and dictionary databases only when this is true.
     */
    private boolean databasesOpen = true;
    /**
     * Chosen from the store check in onCreate; picks BillingManager over BillingManager2 for
     * purchases.
     */
    private boolean usesSubscriptionBilling = false;
    private static String purchaseSku;
    /**
     * Static purchase flag, refreshed from StoreUtils in onCreate and by the billing listener;
     * bypasses both free limits when true.
     */
    private static boolean purchased;

    // UI Colors
    private int focusBackgroundColor = Color.parseColor("#f6f7f9");
    private int typedTextColor = Color.parseColor("#bec2c9");
    private int enabledTextColor = Color.parseColor("#6ab04c");
    private int selectedBackgroundColor = Color.parseColor("#badc58");

    /**
     * Disabling keeps the tile's current text color, so a typed tile stays in the typed color
     * until re-enabled; clearing the focus listener undoes the lock set by appendLetter.
     */
    private void setInputButtonEnabled(FancyButton button, boolean enabled) {
        if (enabled) {
            button.setTextColor(enabledTextColor);
        }
        button.setFocusBackgroundColor(selectedBackgroundColor);
        button.setClickable(enabled);
        button.setOnFocusChangeListener(null);
        button.setEnabled(enabled);
    }

    private void setAllInputButtonsEnabled(boolean enabled) {
        setInputButtonEnabled(mInputText0, enabled);
        setInputButtonEnabled(mInputText1, enabled);
        setInputButtonEnabled(mInputText2, enabled);
        setInputButtonEnabled(mInputText3, enabled);
        setInputButtonEnabled(mInputText4, enabled);
        setInputButtonEnabled(mInputText5, enabled);
        setInputButtonEnabled(mInputText6, enabled);
    }

    /**
     * Shows the end-of-round summary; the title depends on goalReached, so it must run after
     * finishRound and checkGoal have set that flag.
     */
    private void showCongratsDialog() {
        soundPlayer.playSound(2);

        String congratulationsText = getString(R.string.congratulations);
        String titleText = goalReached ? congratulationsText : getString(R.string.gave_up);
        String duration = TimeFormat.formatTime(wordPuzzle.getProgress());
        // The found-word count comes from the filtered list and the time from the presenter's
        // progress, formatted by TimeFormat.
        String contentText = getString(R.string.each_word_congrats, wordPuzzle.getFilteredWords().size(), duration, score);

        SweetAlertDialog alertDialog = new SweetAlertDialog(this, 2);
        alertDialog.setTitleText(titleText).setContentText(contentText);
        alertDialog.setConfirmText(getString(R.string.new_game));

        // Confirming starts a fresh game; cancelling only moves focus back to the done button,
        // which now reads "new game".
        alertDialog.setConfirmClickListener(sweetAlertDialog -> {
            sweetAlertDialog.dismissWithAnimation();
            Amplitude.getInstance().logEvent("OnCongratsGameReplay");
            restartGame();
        });
        alertDialog.setCancelText(getString(R.string.close));
        alertDialog.setCancelClickListener(sweetAlertDialog -> {
            mDoneButton.requestFocus();
            sweetAlertDialog.dismissWithAnimation();
        });
        alertDialog.show();
    }

    /**
     * Lollipop and later take an utterance id string, built here from the activity's hash code.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakUtterance(String word) {
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, hashCode() + "");
    }

    /**
     * Older platforms pass the utterance id in a parameter map instead.
     */
    private void speakLegacy(String word) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, params);
    }

    /**
     * Swaps each position with a random index anywhere in the array, so the result always holds
     * the same letters; an empty string comes back empty. For "abc", i=0 with j=2 gives "cba",
     * then i=1 with j=1 leaves it unchanged.
     */
    public static String shuffleString(String s) {
        Random rand = new Random();
        char[] word = s.toCharArray();
        for (int i = 0; i < word.length; i++) {
            int j = rand.nextInt(word.length);
            char tmp = word[i];
            word[i] = word[j];
            word[j] = tmp;
        }

        return new String(word);
    }

    /**
     * Marks the tile as used: it stops taking clicks and, through the focus lock listener,
     * disables itself on its next focus change, so each tile adds its letter at most once per
     * attempt.
     */
    private void appendLetter(FancyButton button) {
        typedWord += button.getText();
        mTextSelection.setText(typedWord);
        button.requestFocus();
        button.setClickable(false);
        button.setTextColor(typedTextColor);
        button.setFocusBackgroundColor(focusBackgroundColor);
        button.setOnFocusChangeListener(createFocusLockListener());
    }

    /**
     * Runs the lookup task on the thread pool; the databasesOpen flag is set back to true when it
     * finishes.
     */
    private void logWordLookup(String word) {
        new WordLookupTask(GamePlayActivity.this, dictionaryDb) {
            @Override
            public void onPostExecute(Boolean result) {
                databasesOpen = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
    }

    /**
     * Builds one entry for the found-word list; clicking it opens the definition dialog and speaks
     * the word only when the voice preference is on (forceSpeak false).
     */
    private TextView createWordView(final String word, boolean highlight) {
        final TextView wordView = new TextView(this);
        wordView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        wordView.setFocusable(true);
        // Focus coloring lets the list be browsed with a remote or keypad.
        wordView.setOnFocusChangeListener((view, hasFocus) -> {
            if (hasFocus) {
                wordView.setTextColor(Color.BLUE);
            } else {
                wordView.setTextColor(Color.BLACK);
            }
        });
        wordView.setOnClickListener(v -> {
            showDefinition(word);
            // Words are spoken in lowercase with TTS
            speakWord(word.toLowerCase(), false);
        });
        wordView.setPadding(10, 5, 10, 5);
        // Found words get a random background color, while words revealed by giving up keep the
        // default background.
        if (highlight) {
            int color = AppHelper.randomColor(170);
            wordView.setBackgroundColor(color);
        }
        wordView.setText(word);
        return wordView;
    }

    /**
     * Runs once: on the first focus change the view disables itself and removes this listener.
     */
    private View.OnFocusChangeListener createFocusLockListener() {
        return (buttonView, isChecked) -> {
            buttonView.setEnabled(false);
            buttonView.setOnFocusChangeListener(null);
        };
    }

    /**
     * The activity is its own OnInitListener, so onInit receives the engine's status.
     */
    private void initTextToSpeech() {
        tts = new TextToSpeech(this, this);
        tts.setSpeechRate(1.0f);
    }

    /**
     * Request code 0 is matched in onActivityResult, which sets ttsAvailable only on a passing
     * check.
     */
    private void checkTtsData() {
        Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            startActivityForResult(checkIntent, 0);
        } catch (ActivityNotFoundException e) {
            // no speech engine: the words are not spoken
        }
    }

    /**
     * Only relabels the done button and sets finished; submitWord reads the flag to restart rather
     * than submit.
     */
    private void showNewGameButton() {
        mDoneButton.setText(getString(R.string.new_game));
        finished = true;
    }

    /**
     * Mode 0 is the daily game limit and mode 1 the definition limit; leaving the mode 0 dialog
     * without buying closes the activity, since no new game can start.
     */
    private void showLimitDialog(final int mode) {
        final Integer FREE_LIMIT=3;

        SweetAlertDialog confirmDialog = new SweetAlertDialog(this, 3);
        confirmDialog.setTitleText(getString(R.string.exceed_count));
        // Both messages are formatted with the same limit of 3 used by startNewGame and
        // showDefinition.
        String messageText = mode == 0 ? getString(R.string.exceed_message, FREE_LIMIT) : getString(R.string.exceed_def_message, FREE_LIMIT);
        confirmDialog.setContentText(messageText);

        confirmDialog.setCancelText(getString(R.string.cancel));
        confirmDialog.setCancelClickListener(sweetAlertDialog -> {
            sweetAlertDialog.dismissWithAnimation();
            if (mode == 0) {
                GamePlayActivity.this.finish();
            }
        });

        confirmDialog.setConfirmText(getString(R.string.iap_dialog_get_it));
        confirmDialog.setConfirmClickListener(clickListener -> {
            clickListener.dismissWithAnimation();
            GamePlayActivity.this.startPurchase(mode);
        });

        confirmDialog.setCanceledOnTouchOutside(false);
        // Back closes the activity in mode 0 and just the dialog in mode 1; returning false still
        // lets the dialog process the key itself.
        confirmDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
            if (i == KeyEvent.KEYCODE_BACK) {
                if (mode == 0) {
                    GamePlayActivity.this.finish();
                } else {
                    confirmDialog.dismissWithAnimation();
                }
            }
            return false;
        });
        confirmDialog.show();
    }

    /**
     * Re-enabling every tile also removes the focus locks set while typing.
     */
    private void clearSelection() {
        typedWord = "";
        mTextSelection.setText("");
        setAllInputButtonsEnabled(true);
    }

    /**
     * Attempts shorter than 3 letters, words outside the puzzle and repeats are rejected with a
     * sound and a status message; an accepted word is stored, scored and may end the round.
     */
    private void submitWord() {
        if (finished) {
            restartGame();
        } else {
            if (typedWord.length() < 3) {
                statusMessage = getString(R.string.status_3_letters);
                soundPlayer.playSound(1);
            } else if (wordPuzzle.getWords().contains(typedWord)) {
                if (wordPuzzle.getFilteredWords().contains(typedWord)) {
                    statusMessage = getString(R.string.status_already_found);
                    soundPlayer.playSound(1);
                } else {
                    // A fresh copy is extended and then handed to the presenter and the database,
                    // so both hold the same list.
                    List<String> updatedWords = new ArrayList<>(wordPuzzle.getFilteredWords());
                    updatedWords.add(typedWord);

                    // Ensures the found-word list is visible before the new entry is added.
                    setLoading(false);
                    wordPuzzle.setFilteredWords(updatedWords);
                    GameDatabase.updateUserWords(wordPuzzle.getWordListId(), updatedWords, wordDb);

                    addWord(typedWord, true);

                    setFoundWordCount(updatedWords.size());
                    // point status
                    setScore(DictionaryAssets.scoreWords(updatedWords, 0));

                    // With all answers found the round ends here, and markFinished stores the
                    // final list; otherwise only the found sound plays.
                    if (updatedWords.size() >= wordPuzzle.getWords().size()) {
                        GameDatabase.markFinished(wordPuzzle.getWordListId(), updatedWords, wordDb);
                        wordPuzzle.setFilteredWords(updatedWords);
                        onGameCompleted();
                    } else {
                        soundPlayer.playSound(0);
                    }

                    statusMessage = "";
                    // checkGoal only runs until the goal is met once, so later words do not redo
                    // the scan.
                    if (!goalReached) {
                        checkGoal(updatedWords);
                    }
                    // Starts a background dictionary lookup for the word, which may download its
                    // definition for later.
                    logWordLookup(typedWord);
                }
            } else {
                statusMessage = getString(R.string.status_not_found);
                soundPlayer.playSound(1);
            }
            // Runs for every outcome, so each submit starts a new attempt with all tiles usable.
            typedWord = "";
            setAllInputButtonsEnabled(true);
            mTextSelection.setText(statusMessage);
        }
    }

    /**
     * Ends the round early after confirmation, revealing all unfound words.
     */
    private void confirmGiveUp() {
        SweetAlertDialog alertDialog = new SweetAlertDialog(this, 3);
        alertDialog.setTitleText(getString(R.string.confirm_finish_title));
        alertDialog.setContentText(getString(R.string.confirm_finish_message));
        // The dialog's cancel slot carries the finish action and its confirm slot only dismisses,
        // so the labels are swapped on purpose.
        alertDialog.setCancelText(getString(R.string.finish));
        alertDialog.setCancelClickListener(sweetAlertDialog -> {
            sweetAlertDialog.dismissWithAnimation();
            wordPuzzle.getTimer().stop();
            setLoading(false);

            // Both lists are copied so the loop reads stable snapshots.
            List<String> words = new ArrayList<>(wordPuzzle.getWords());
            List<String> correctWords = new ArrayList<>(wordPuzzle.getFilteredWords());

            // Unfound words are added without highlight, so they stand apart from the player's own
            // finds.
            for (String word : words) {
                // words discovered by user previously are already in the list
                if (!correctWords.contains(word)) {
                    addWord(word, false);
                }
            }

            wordPuzzle.setWordsPrepared(true);
            // Only the words actually found are saved as the finished list.
            GameDatabase.markFinished(wordPuzzle.getWordListId(), correctWords, wordDb);
            onGameCompleted();
        });

        alertDialog.setConfirmText(getString(R.string.cancel));
        alertDialog.setConfirmClickListener(sweetAlertDialog -> sweetAlertDialog.dismissWithAnimation());
        alertDialog.show();
    }

    /**
     * Reorders the tiles in the saved session, redraws them and drops any partly typed word, since
     * tile positions no longer match it.
     */
    private void shuffleLetters() {
        String letters = wordPuzzle.getSavedSession().getTiles();
        wordPuzzle.getSavedSession().setTiles(shuffleString(letters));
        setTiles(wordPuzzle.getSavedSession().getTiles());

        typedWord = "";
        mTextSelection.setText("");
        setAllInputButtonsEnabled(true);

        // Persisting the new order makes a resumed game show the same tile layout.
        GameDatabase.updateTiles(wordPuzzle.getWordListId(), wordPuzzle.getSavedSession().getTiles(), wordDb);
    }

    /**
     * Starts a purchase only when SKU details were loaded in onCreate; with no details, mode 0
     * closes the activity because the daily limit still blocks play.
     */
    private void startPurchase(final int mode) {
        Amplitude.getInstance().logEvent("IAP_Started");
        if (skuDetails != null) {
            if (usesSubscriptionBilling) {
                // buy subscriptions
                billingManager.purchase(purchaseSku);
            } else {
                // buy inapp billing item
                inAppBilling.purchase(this, "inapp", purchaseSku);
            }
        } else {
            if (mode == 0) {
                finish();
            }
        }
    }

    /**
     * Brings the screen back to a playable state after restartGame has started the next puzzle:
     * timer reset, buttons enabled, found-word list emptied and both flags cleared.
     */
    public void resetGameUi() {
        wordPuzzle.getTimer().reset();
        setWordCountLabel(Integer.toString(wordPuzzle.getWords().size()));
        setAllInputButtonsEnabled(true);
        mDoneButton.setText(getString(R.string.done_button));
        mGiveUpButton.setText(getString(R.string.give_up));

        mShuffleButton.setEnabled(true);
        mClearButton.setEnabled(true);
        mGiveUpButton.setEnabled(true);

        mFlowLayout.removeAllViews();
        mTextSelection.setText("");

        finished = false;
        goalReached = false;
    }

    /**
     * Shared end of a round for full completion and for giving up; stats are stored before the
     * summary appears.
     */
    public void onGameCompleted() {
        finishRound();
        showCongratsDialog();
    }

    /**
     * Does nothing until the data check has passed; forceSpeak lets the definition dialog speak
     * even when the voice preference is off.
     */
    public void speakWord(String word, boolean forceSpeak) {
        if (!ttsAvailable) {
            return;
        }
        if (forceSpeak || gameStats.isVoiceEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                speakUtterance(word);
            } else {
                speakLegacy(word);
            }
        }
    }

    @Override
    public void addWord(String word, boolean found) {
        mFlowLayout.addView(createWordView(word, found));
    }

    @Override
    public void setScore(int points) {
        score = points;
        mFinishedText.setText(score + "");
    }

    @Override
    public void finishRound() {
        wordPuzzle.getTimer().stop();
        setWordCountLabel(Integer.toString(wordPuzzle.getWords().size()));
        setAllInputButtonsEnabled(false);

        mShuffleButton.setEnabled(false);
        mClearButton.setEnabled(false);
        mGiveUpButton.setEnabled(false);

        mTextSelection.setText(getString(R.string.finished));
        showNewGameButton();

        gameStats.setLastUnfinishedGameId(-1);

        // Rounds ended without meeting the goal do not count as finished games, but their points
        // are still added.
        if (goalReached) {
            gameStats.incrementTotalGamesFinished();
        }
        gameStats.addPointsScored(score);
        // store high score
        gameStats.updateMaxScore(score);
    }

    @Override
    public void setLoading(boolean v) {
        if (v) {
            mInfoView.setVisibility(View.VISIBLE);
            mScrollView.setVisibility(View.GONE);
        } else {
            mInfoView.setVisibility(View.GONE);
            mScrollView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setTitle(String title) {
        mTextSelection.setText(title);
    }

    @Override
    public void setTiles(String tiles) {
        char[] letters = tiles.toCharArray();
        mInputText0.setText(Character.toString(letters[0]));
        mInputText1.setText(Character.toString(letters[1]));
        mInputText2.setText(Character.toString(letters[2]));
        mInputText3.setText(Character.toString(letters[3]));
        mInputText4.setText(Character.toString(letters[4]));
        mInputText5.setText(Character.toString(letters[5]));
        mInputText6.setText(Character.toString(letters[6]));
    }

    /**
     * Creates the next puzzle: checks the daily limit, takes a new game id, picks a random root
     * word and builds its word list into the databases. dictionaryWords must not be empty, since
     * Random.nextInt rejects a bound of zero.
     */
    public void startNewGame() {
        final int FREE_LIMIT = 3;
        
        // Unpurchased users get 3 games per day; the fourth attempt shows the limit dialog and
        // nothing else here runs.
        if (!purchased && gameStats.getGamesPlayedToday() >= FREE_LIMIT) {
            showLimitDialog(0);
            return;
        }
        gameStats.incrementGamesPlayedToday();
        definitionCount = 0;
        // Stays false until the insert task below finishes, which keeps onDestroy from closing
        // databases it still uses.
        databasesOpen = false;
        setLoading(true);
        // Create a new puzzle
        gameStats.setLastGameId(gameStats.getLastGameId() + 1);
        Random random = new Random();
        String rootWord = dictionaryWords.get(random.nextInt(dictionaryWords.size()));
        ArrayList<String> puzzleWords = DictionaryAssets.buildWordList(gameStats.getLastGameId(), rootWord, statsDb, wordDb);
        // Reopen the dictionary database if it has been closed
        if (!dictionaryDb.isOpen()) {
            dictionaryDbHelper = new DictionaryDatabase(this);
            dictionaryDb = dictionaryDbHelper.getReadableDatabase();
        }
        new WordInsertTask(appContext, dictionaryDb) {
            @Override
            protected void onPostExecute(Boolean ret) {
                databasesOpen = true;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, puzzleWords);

        // Recording the id as unfinished lets it be resumed until finishRound clears it.
        gameStats.incrementSaveGameDataCount();
        gameStats.setLastUnfinishedGameId(gameStats.getLastGameId());
    }

    @Override
    public void checkGoal(List<String> foundWords) {
        if (foundWords.size() >= 10 || score >= 10000) {
            goalReached = true;
        }
        for (String foundWord : foundWords) {
            if (foundWord.length() >= 6) {
                goalReached = true;
            }
        }
        // Once met, the give-up button reads "finish" instead.
        if (goalReached) {
            mGiveUpButton.setText(getString(R.string.finish));
        }
    }

    /**
     * The same listener type serves both billing clients; its callbacks update the static
     * purchased flag.
     */
    public BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onSkuDetailsResult(List<SkuDetail> skuDetailList) {
                String message = "onSkuQueryResponse: " + skuDetailList.toString();
            }

            @Override
            public void onPurchasesQueried(List<PurchasedItem> purchases) {
                // Rechecks ownership through StoreUtils after the store query.
                purchased = StoreUtils.isPurchased(appContext, purchaseSku);
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<PurchasedItem> purchases) {
                String message = "onPurchasesUpdated: " + responseCode;

                // Response codes 0 and 7 with a non-null purchase list count as success, which
                // unlocks play and starts a new game at once.
                boolean success = (responseCode == 0 || responseCode == 7)
                        && purchases != null;
                if (success) {
                    Amplitude.getInstance().logEvent("IAP_Purchased");
                    purchased = true;
                    restartGame();
                } else {
                    purchased = false;
                    // Without a saved session there is no game to return to, so a failed purchase
                    // closes the activity.
                    if (wordPuzzle.getSavedSession() == null) {
                        finish();
                    }
                }
            }
        };
    }

    @Override
    public void setBusy(boolean busy) {
        if (busy) {
            mLoading.setVisibility(View.VISIBLE);
            mContentLayout.setVisibility(View.GONE);
        } else {
            mLoading.setVisibility(View.GONE);
            mContentLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the TTS data check started by checkTtsData.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                ttsAvailable = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_right);
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainMenuActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        tts.setLanguage(Locale.getDefault());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_play);
        AppHelper.lockOrientation(this);

        appContext = getApplicationContext();
        useTvText = AppUtils.isTvDevice(appContext);

        ButterKnife.bind(this);

        ((EachWordApp) getApplication()).getAppComponent().inject(this);
        // The word keys read from assets are where startNewGame draws its root words from.
        if (dictionaryWords == null || dictionaryWords.size() == 0) {
            // Load the internal dictionary if it isn't loaded yet
            dictionaryWords = DictionaryAssets.readKeys(this);
        }

        // The SKU and its purchased state are kept in static fields so the billing listener and
        // the limit checks can read them.
        final String sku = StoreUtils.getSku(appContext);
        purchaseSku = sku;

        purchased = StoreUtils.isPurchased(appContext, sku);

        usesSubscriptionBilling = StoreUtils.isInstalledFromAmazon(appContext);

        // Each branch also tries to get SKU details, which startPurchase needs before it can buy.
        if (usesSubscriptionBilling) {
            billingManager = new BillingManager(this, Collections.singletonList(purchaseSku), createBillingListener());
            billingManager.initialize();
            skuDetails = billingManager.getSkuDetail(purchaseSku);
        } else {
            inAppBilling = new BillingManager2(this, purchaseSku, createBillingListener());
            skuDetails = inAppBilling.getCachedSkuDetails(purchaseSku);
        }

        // The game and word-list databases are opened writable for saving progress, the dictionary
        // read-only.
        wordDbHelper = new GameDatabase(appContext);
        wordDb = wordDbHelper.getWritableDatabase();
        statsDbHelper = new WordListDatabase(appContext);
        statsDb = statsDbHelper.getWritableDatabase();
        dictionaryDbHelper = new DictionaryDatabase(this);
        dictionaryDb = dictionaryDbHelper.getReadableDatabase();

        checkTtsData();
        // The check result arrives later through onActivityResult, so clearing the flag here does
        // not undo a passing result.
        ttsAvailable = false;
        initTextToSpeech();

        Animation in =
                AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
        Animation out =
                AnimationUtils.loadAnimation(this, android.R.anim.slide_out_right);

        mFinishedText.setInAnimation(in);
        mFinishedText.setOutAnimation(out);
        // Builds each view the TextSwitcher shows for the score: white text with a coins icon.
        mFinishedText.setFactory(() -> {
            final TextView finishedTextView = new TextView(GamePlayActivity.this);
            finishedTextView.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            finishedTextView.setTextSize(24);
            finishedTextView.setTextColor(Color.WHITE);
            finishedTextView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.coins, 0, 0, 0);
            finishedTextView.setCompoundDrawablePadding(20);
            return finishedTextView;
        });

        // The presenter must know its view before start, since start calls back into the view
        // methods.
        wordPuzzle.setView(this);

        // With no extras the id is -1; when extras exist but lack the key, getInt returns 0.
        int gameId = getIntent().getExtras() == null ? -1 : getIntent().getExtras().getInt("gameId");
        // A launch with no valid id, or as the task root, always starts a fresh game and uses its
        // new id.
        if (gameId < 0 || isTaskRoot()) {
            startNewGame();
            gameId = gameStats.getLastGameId();
        }

        // Loads the chosen game into the presenter, which draws its tiles and any saved found
        // words.
        wordPuzzle.start(gameId, wordDb);

        // button listeners
        bindInputListeners();

        // finished may have been set during start by the presenter ending an already completed
        // game.
        if (finished) {
            showNewGameButton();
        }
    }

    @Override
    protected void onDestroy() {
        // The word and dictionary databases are closed only when no insert or lookup task is still
        // marked as running.
        if (databasesOpen) {
            dictionaryDb.close();
            dictionaryDbHelper.close();
            wordDb.close();
            wordDbHelper.close();
        }
        statsDb.close();
        statsDbHelper.close();
        soundPlayer.release();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(int statusCode) {
        if (tts == null) {
            tts = new TextToSpeech(this, this);
        }
        if (statusCode == TextToSpeech.SUCCESS) {
            tts.setLanguage(Locale.ENGLISH);
            tts.setLanguage(Locale.getDefault());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                shuffleLetters();
                handled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_BUTTON_R1:
                clearSelection();
                handled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                submitWord();
                handled = true;
                break;
        }
        return handled || super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the summary dialog with the current round's numbers.
     */
    public void onMenuTipsClick(View view) {
        showCongratsDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        wordPuzzle.startTimer();
        if (billingManager != null) {
            billingManager.refreshPurchases();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        wordPuzzle.stopTimer();
    }

    @Override
    public void setElapsedTime(int seconds) {
        mTextDuration.setText(TimeFormat.formatTime(seconds));
    }

    /**
     * Order matters: a new id is created first, then the presenter loads it, then the screen is
     * reset for play.
     */
    public void restartGame() {
        startNewGame();
        wordPuzzle.start(gameStats.getLastGameId(), wordDb);
        resetGameUi();
    }

    @Override
    public void setFilteredWordList(List<String> words) {
        // An empty list leaves the loading view in place; otherwise each word is shown highlighted
        // as found.
        if (words.size() > 0) {
            setLoading(false);
            for (String word : words) {
                mFlowLayout.addView(createWordView(word, true));
            }
        }
    }

    @Override
    public void setFoundWordCount(int count) {
        mAnsweredTextCount.setText(String.valueOf(count));
    }

    @Override
    public void setWordCountLabel(String label) {
        mWordsCount.setText(label);
    }

    /**
     * Opens a dialog with the word's definition and speak controls; each opening counts toward the
     * per-game limit of 3 for users who have not purchased.
     */
    public void showDefinition(final String word) {
        final int DEFINITION_LIMIT = 3;

        if (!purchased && definitionCount >= DEFINITION_LIMIT) {
            showLimitDialog(1);
            return;
        }
        // The counter grows before loading, so a failed load still uses one of the free views.
        definitionCount += 1;
        View layout = View.inflate(this, R.layout.definition_dialog_html, null);
        final LinearLayout txtName = layout.findViewById(R.id.dialogNameView);
        final Button closeButton = layout.findViewById(R.id.closeButton);
        closeButton.setText(useTvText ? R.string.close_tv : R.string.close);
        final Button speakerButton = layout.findViewById(R.id.speakerButton);
        speakerButton.setText(useTvText ? R.string.listen_tv : R.string.listen);
        final TextView nameView = layout.findViewById(R.id.dialogName);
        final TextView infoView = layout.findViewById(R.id.infoTextView);
        infoView.setVisibility(useTvText ? View.VISIBLE : View.GONE);
        nameView.setText(word);
        final SmoothProgressBar progressBar = layout.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.VISIBLE);
        final ScrollView scrollView = layout.findViewById(R.id.scrollWebView);
        final CustomWebView webView = layout.findViewById(R.id.webview);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // The lookup result decides the source: true means an HTML file for the word already
        // exists in the app's "temp" external files directory.
        new WordLookupTask(GamePlayActivity.this, dictionaryDb) {
            @Override
            public void onPostExecute(Boolean isLocalFile) {
                try {
                    if (isLocalFile) {
                        // Show definitions from locally downloaded offline HTML files
                        infoView.setText(R.string.scroll_info_local);
                        String url = "file:///" + getExternalFilesDir("temp") + File.separator + word + ".html";
                        webView.loadUrl(url);
                        webView.setWebViewClient(new PageFinishedWebClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webView.requestFocus();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        // Load definitions from the online dictionary when a network is available
                        infoView.setText(R.string.scroll_info_web);
                        String url;
                        // Offline, a bundled network.html asset is shown in place of the online
                        // page.
                        if (DictionaryAssets.isNetworkAvailable(appContext)) {
                            url = getString(R.string.online_dict_url) + word.toLowerCase();
                        } else {
                            url = "file:///android_asset" + File.separator + "network.html";
                        }
                        webView.loadUrl(url);
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webView.requestFocus();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any failure while loading hides the progress bar, so the dialog does not
                    // spin forever.
                    progressBar.setVisibility(View.GONE);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layout);
        closeButton.setOnClickListener(v -> dialog.cancel());
        scrollView.requestFocus();
        // The listen button is hidden when the speech data check has not passed.
        if (!ttsAvailable) {
            speakerButton.setVisibility(View.GONE);
        }
        // Words are spoken back in lowercase
        txtName.setOnClickListener(v -> speakWord(word.toLowerCase(), true));
        // Both the word title and the listen button speak with forceSpeak, ignoring the voice
        // preference.
        speakerButton.setOnClickListener(v -> speakWord(word.toLowerCase(), true));
        dialog.setOnDismissListener(dialog1 -> {

        });
        // Play/pause speaks the word; returning false lets the dialog still handle the key
        // normally.
        dialog.setOnKeyListener((dialog1, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                speakWord(word.toLowerCase(), true);
            }
            return false;
        });
        dialog.show();

        // The window size is set after show() from the screen size.
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // On a 1080 by 1920 pixel screen this gives 1026 pixels wide and 1728 high.
        int dialogWindowHeightInPercent = (int) (metrics.heightPixels * 0.9);
        int dialogWindowWidthInPercent = (int) (metrics.widthPixels * 0.95);
        dialog.getWindow().setLayout(dialogWindowWidthInPercent, dialogWindowHeightInPercent);
    }

    /**
     * Called once from onCreate after the views are bound; each tile click appends that tile's own
     * letter.
     */
    void bindInputListeners() {
        mInputText0.setOnClickListener(v -> appendLetter(mInputText0));
        mInputText1.setOnClickListener(v -> appendLetter(mInputText1));
        mInputText2.setOnClickListener(v -> appendLetter(mInputText2));
        mInputText3.setOnClickListener(v -> appendLetter(mInputText3));
        mInputText4.setOnClickListener(v -> appendLetter(mInputText4));
        mInputText5.setOnClickListener(v -> appendLetter(mInputText5));
        mInputText6.setOnClickListener(v -> appendLetter(mInputText6));
        mShuffleButton.setOnClickListener(v -> {
            // Shuffle the letters
            shuffleLetters();
        });
        mClearButton.setOnClickListener(v -> {
            // Delete the word as it has been typed so far
            clearSelection();
        });
        mGiveUpButton.setOnClickListener(v -> {
            // End the game
            confirmGiveUp();
        });
        // submitWord itself checks finished to decide between starting a new game and checking the
        // typed word.
        mDoneButton.setOnClickListener(v -> {
            // When the game is finished, the new game button starts a new game without confirmation
            // Otherwise, the done button submits the current word
            submitWord();
        });
    }
}
