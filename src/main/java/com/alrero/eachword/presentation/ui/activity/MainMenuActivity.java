/*
 * Runs the app's main menu screen. It binds views, picks one of two billing managers based on
 * install source, and reads game settings. It opens the SQLite history database, logs analytics
 * events, and sends button taps to new or resumed games, the history and awards dialogs and the
 * word list. The static proUnlocked flag gates the three-games-per-day limit and the upgrade
 * controls; onCreate sets it from StoreUtils and the billing listener callbacks change it later.
 * onCreate must run before the other lifecycle methods and dialogs, because it opens the database
 * and creates the billing manager they use. The settings and sessionManager fields are never
 * assigned in this class and are first read after the getAppComponent().inject(this) call.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.drawerlayout.widget.DrawerLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.amplitude.api.Amplitude;
import com.amplitude.api.AmplitudeClient;
import com.eltaria.apputils.AppUtils;
import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.eltaria.widgets.rating.dialog.RatingDialogBuilder;
import com.alrero.eachword.EachWordApp;
import com.alrero.eachword.en.R;
import com.alrero.eachword.presentation.ui.adapter.AwardsAdapter;
import com.alrero.eachword.presentation.ui.adapter.EachWordGameRoundInfoAdapter;
import com.alrero.eachword.util.AppHelper;
import com.alrero.eachword.util2.DictionaryAssets;
import com.alrero.eachword.util2.SessionTracker;
import com.alrero.eachword.database.GameDatabase;
import com.alrero.eachword.game.model.GameRound;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.tileselect.TileTypeAdapter;
import com.alrero.eachword.tileselect.WordListLanguage;
import com.alrero.eachword.view.CompletionListener;
import com.alrero.eachword.wordsession.BasePresenter;

import app.billing.BillingListener;
import app.billing.BillingManager;
import app.billing.BillingManager2;
import app.billing.PurchasedItem;
import app.billing.SkuDetail;
import app.billing.StoreUtils;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered with sessionManager as its CompletionListener in onCreate; onComplete is also called
 * directly before the history dialog opens.
 */
public class MainMenuActivity extends AppCompatActivity implements CompletionListener {
    static {
        // Runs in a static block, so it takes effect when the class loads, before any of this
        // activity's layouts are inflated.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }

    public static final String TAG = MainMenuActivity.class.getSimpleName();
    /**
     * Static, so the value outlives a single instance and is shared by every instance of the
     * activity. It is reset from StoreUtils in each onCreate and overwritten by the billing
     * listener callbacks.
     */
    private static boolean proUnlocked = false;
    /**
     * Set from StoreUtils.isInstalledFromAmazon in onCreate. When true, subscriptionBilling
     * (BillingManager) is used everywhere; otherwise inAppBilling (BillingManager2) is used. Only
     * the chosen manager is created, so the other field stays null.
     */
    private static boolean useNewBilling = false;
    /**
     * SKU from StoreUtils.getSku; both billing paths buy and query only this one item.
     */
    private String productId;
    /**
     * Writable handle opened in onCreate and closed in onDestroy; the history list and the delete
     * and clear actions all go through it.
     */
    private SQLiteDatabase database;
    @BindView(R.id.new_game)
    Button mEasyButton;
    @BindView(R.id.history)
    Button mHistoryButton;
    @BindView(R.id.awards)
    Button mAwardsButton;
    @BindView(R.id.wordListButton)
    Button mWordListButton;
    @BindView(R.id.resume_game)
    Button mResumeButton;
    @BindView(R.id.new_game_loading_layout)
    View mNewGameProgress;
    @BindView(R.id.new_game_content_layout)
    View mNewGameContent;
    @BindView(R.id.drawerLayout)
    DrawerLayout mDrawerLayout;
    @BindView(R.id.optionsPanel)
    LinearLayout mOptionsPanel;
    @BindView(R.id.goProButton)
    ImageButton goProButton;
    @BindView(R.id.audioOnOffButton)
    ImageButton mAudioButton;
    @BindView(R.id.ttsOnOffButton)
    ImageButton mVoiceButton;
    GamePrefs settings;
    BasePresenter sessionManager;
    EachWordGameRoundInfoAdapter historyAdapter;
    BillingManager2 inAppBilling;
    BillingManager subscriptionBilling;
    /**
     * Filled by refreshProductInfo and null before that. While it is null, startPurchase does
     * nothing and purchaseUpgrade falls back to buying by productId.
     */
    SkuDetail productDetails;
    private Activity hostActivity;
    private Context appContext;
    private Spinner languageSpinner;

    /**
     * Copies index.html into the external english/temp folder on every call. The dictionary
     * database is copied to english/<name>.db only when that file is missing or its last-modified
     * time is below the fixed millisecond cutoff, so an existing newer copy is not rewritten on
     * each launch.
     */
    private void prepareDictionary(String name) {
        File dictionaryFile = new File(getExternalFilesDir("english"), name + ".db");
        DictionaryAssets.copyAssetToExternal(this, "index.html", "index.html", "english" + File.separator + "temp", "");
        if (!dictionaryFile.exists() || dictionaryFile.lastModified() < 1672305791949L) {
            DictionaryAssets.copyDictionaryAssets(appContext, dictionaryFile);
        }
    }

    /**
     * Returns null once pro is unlocked or while productDetails is still null. showInstructions
     * passes the result to AppHelper.showAboutDialog.
     */
    private View.OnClickListener buildPurchaseClickListener() {
        View.OnClickListener listener = null;
        if (!proUnlocked && productDetails != null) {
            listener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    startPurchase();
                }
            };
        }
        return listener;
    }

    /**
     * Both values are start-of-day millis, so any mismatch counts as a new day, including a clock
     * moved backwards. The stored date is replaced and the daily counter checked by
     * onNewGameEasyClick is reset.
     */
    private void checkLastPlayDate() {
        long lastPlayDate = settings.getLastGamePlayDate();
        long todayDate = SessionTracker.startOfTodayMillis();

        if (lastPlayDate != todayDate) {
            settings.setLastGamePlayDate(SessionTracker.startOfTodayMillis());
            settings.resetGamesPlayedToday();
        }
    }

    /**
     * Shown when the free daily limit is reached. The 3 passed into exceed_message matches the
     * limit checked in onNewGameEasyClick, so both must change together. Confirm dismisses and
     * calls startPurchase.
     */
    private void showExceedLimitDialog() {
        SweetAlertDialog dlg = new SweetAlertDialog(this, 3);
        dlg.setTitleText(getString(R.string.exceed_count));
        dlg.setContentText(getString(R.string.exceed_message, 3));
        dlg.setCancelText(getString(R.string.cancel));
        dlg.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        dlg.setConfirmText(getString(R.string.iap_dialog_get_it));
        dlg.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                startPurchase();
            }
        });
        dlg.show();
    }

    private void openAppPage(String appName) {
        AppUtils.openStorePage(appContext, appName);
    }

    /**
     * Logs IAP_Started before the null check, so the event is recorded even when no purchase
     * starts. Unlike purchaseUpgrade, both paths buy by productId and never pass the details
     * object.
     */
    private void startPurchase() {
        Amplitude.getInstance().logEvent("IAP_Started");
        if (productDetails != null) {
            if (useNewBilling) {
                subscriptionBilling.purchase(productId);
            } else {
                inAppBilling.purchase(this, "inapp", productId);
            }
        }
    }

    /**
     * Shows the text-to-speech prompt at most once. The flag is saved before the dialog is built,
     * so it stays set even if the user cancels or leaves the screen.
     */
    private void showTtsSetupPrompt() {
        if (!settings.isTtsInfoDisplayed()) {
            settings.setTtsInfoDisplayed(true);
            SweetAlertDialog dlg = new SweetAlertDialog(this, 3);
            dlg.setTitleText(getString(R.string.tts_info_title));
            dlg.setContentText(getString(R.string.tts_info_message));
            dlg.setCancelText(getString(R.string.cancel));
            dlg.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            dlg.setConfirmText(getString(R.string.tts_setup));
            dlg.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    openTtsSettings();
                    sweetAlertDialog.dismissWithAnimation();
                }
            });
            dlg.show();
        }
    }

    /**
     * Any JSONException is caught and ignored, and the event is still logged with whatever keys
     * were put.
     */
    private void sendStartSessionEvent() {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("flavor", "english");
            eventData.put("store", "release");
        } catch (JSONException e) {
        }
        Amplitude.getInstance().logEvent("OnStartSession", eventData);
    }

    /**
     * Fills the spinner from WordListLanguage.getLanguageList; languages is final so the anonymous
     * listener can index into it.
     */
    private void setupLanguageSelector() {
        languageSpinner = findViewById(R.id.gameCardTypeSelector);

        final List<WordListLanguage> languages = WordListLanguage.getLanguageList();
        TileTypeAdapter dataAdapter = new TileTypeAdapter(this, R.layout.tile_selector_list_item, languages);

        // attaching data adapter to spinner
        languageSpinner.setAdapter(dataAdapter);

        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                ((Spinner) findViewById(R.id.gameCardTypeSelector)).setSelection(position);
                // Selecting an entry with a non-empty package other than this app's own opens that
                // package's store page and resets the spinner to position 0. For example, choosing
                // position 2 with another package opens its page, then selects 0. An empty package
                // or this app's package is simply left selected.
                String appName = languages.get(position).getAppPackage();
                if (!appName.isEmpty() && !"com.alrero.eachword.en".equals(appName)) {
                    openAppPage(languages.get(position).getAppPackage());
                    languageSpinner.setSelection(0);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    }

    /**
     * A stored id of 0 or more means an unfinished game exists; clearing history writes -1.
     * INVISIBLE rather than GONE keeps the button's space in the layout.
     */
    private void updateResumeButton() {
        if (settings.getLastUnfinishedGameId() >= 0) {
            mResumeButton.setVisibility(View.VISIBLE);
        } else {
            mResumeButton.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Prefers starting the store flow with the loaded productDetails. Before refreshProductInfo
     * has found details, it falls back to buying by productId, so each branch of the tap starts a
     * purchase call.
     */
    private void purchaseUpgrade() {
        Amplitude.getInstance().logEvent("IAP_Started");
        if (useNewBilling) {
            if (productDetails != null) {
                subscriptionBilling.launchPurchase(this, productDetails);
            } else {
                subscriptionBilling.purchase(productId);
            }
        } else {
            if (productDetails != null) {
                inAppBilling.showPurchaseDialog(this, productDetails);
            } else {
                inAppBilling.purchase(this, "inapp", productId);
            }
        }
    }

    public void removeHistoryItem(GameRound round) {
        historyAdapter.remove(round);
    }

    /**
     * Both billing managers receive a listener from here. Its callbacks write the shared static
     * proUnlocked and may hide the upgrade controls.
     */
    public BillingListener createBillingListener() {
        return new BillingListener() {
            @Override
            public void onSkuDetailsResult(List<SkuDetail> skuDetailsList) {
                String message = "onSkuQueryResponse: " + skuDetailsList.toString();
            }

            @Override
            public void onPurchasesQueried(List<PurchasedItem> purchases) {
                // Re-reads the state from StoreUtils rather than from the passed list. A true
                // result hides the button; false leaves the button as it is.
                proUnlocked = StoreUtils.isPurchased(appContext, productId);
                if (proUnlocked) {
                    hideGoProButton();
                }
            }

            @Override
            public void onPurchasesUpdated(int responseCode, List<PurchasedItem> purchases) {
                String message = "onPurchasesUpdated: " + responseCode;

                // 0 = purchase succeeded, 7 = item already owned
                if ((responseCode == 0 || responseCode == 7) && purchases != null) {
                    Amplitude.getInstance().logEvent("IAP_Purchased");
                    hideGoProButton();
                    proUnlocked = true;
                } else {
                    // Any other code, or a null list, relocks pro. The button is not re-shown
                    // here; refreshProductInfo shows it again on the next onResume while still
                    // locked.
                    proUnlocked = false;
                }
            }
        };
    }

    /**
     * Reached from the instructions button and from the menu key in onKeyDown; uses hostActivity,
     * which onCreate sets.
     */
    public void showInstructions() {
        AppHelper.showAboutDialog(hostActivity, "Example Games", useNewBilling, proUnlocked, buildPurchaseClickListener());
    }

    /**
     * Reloads the whole list from the database instead of patching it, so the adapter matches the
     * stored rounds each time this runs.
     */
    @Override
    public void onComplete() {
        updateResumeButton();
        historyAdapter.clear();
        historyAdapter.addAll(GameDatabase.getAllRounds(database));
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK opens the system text-to-speech settings screen in its own task.
     */
    public void openTtsSettings() {
        Intent intent = new Intent();
        intent.setAction("com.android.settings.TTS_SETTINGS");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_menu);
        // Binding must follow setContentView and come before any bound field is used below.
        ButterKnife.bind(this);

        ((EachWordApp) getApplication()).getAppComponent().inject(this);

        hostActivity = this;
        appContext = getApplicationContext();

        useNewBilling = StoreUtils.isInstalledFromAmazon(appContext);

        ImageView proIcon = findViewById(R.id.ad_icon);

        productId = StoreUtils.getSku(appContext);

        if (useNewBilling) {
            proIcon.setVisibility(View.GONE);
            // Only this path calls initialize(); BillingManager2 is used right after construction
            // with no separate start call.
            subscriptionBilling = new BillingManager(this, Collections.singletonList(productId), createBillingListener());
            subscriptionBilling.initialize();
        } else {
            inAppBilling = new BillingManager2(this, productId, createBillingListener());
        }

        setupLanguageSelector();

        // Initial lock state for this launch; billing callbacks may change it later.
        proUnlocked = StoreUtils.isPurchased(appContext, productId);

        if (proUnlocked) {
            goProButton.setVisibility(View.GONE);
        } else {
            goProButton.setVisibility(View.VISIBLE);
        }

        // restore last playing date and check status
        checkLastPlayDate();

        // Kept open for the activity's lifetime and closed in onDestroy.
        GameDatabase db = new GameDatabase(appContext);
        database = db.getWritableDatabase();

        AmplitudeClient amplitude = Amplitude.getInstance();
        // Initialized before sendStartSessionEvent, so the first event goes to a configured
        // client.
        amplitude.initialize(this, getString(R.string.amplitude_app_id));
        amplitude.enableForegroundTracking(getApplication());
        sendStartSessionEvent();

        if (settings.getLastUnfinishedGameId() >= 0) {
            mResumeButton.setVisibility(View.VISIBLE);
        } else {
            mResumeButton.setVisibility(View.INVISIBLE);
        }

        if (settings.isSoundEnabled()) {
            mAudioButton.setImageResource(R.drawable.ic_round_volume);
        } else {
            mAudioButton.setImageResource(R.drawable.ic_volume_off);
        }

        if (settings.isVoiceEnabled()) {
            mVoiceButton.setImageResource(R.drawable.voice_over);
        } else {
            mVoiceButton.setImageResource(R.drawable.ic_voice_off);
        }

        // Deleting a row removes it from the database first, then from the adapter.
        historyAdapter = new EachWordGameRoundInfoAdapter(this, R.layout.history_list_item, AppUtils.isTvDevice(this));
        historyAdapter.setOnDeleteListener(new EachWordGameRoundInfoAdapter.OnDeleteListener() {
            @Override
            public void onDelete(GameRound round) {
                GameDatabase.deleteRound(round.getId(), database);
                removeHistoryItem(round);
            }
        });

        mResumeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Resumes the id saved as unfinished; the button is visible only when that id is 0
                // or more.
                startGame(settings.getLastUnfinishedGameId());
            }
        });
        sessionManager.setListener(this);

        // Runs on the main thread during onCreate, after the history database is open.
        prepareDictionary("dict");

        mEasyButton.requestFocus();

        // TV devices skip both the text-to-speech prompt and the rating sheet.
        if(!AppUtils.isTvDevice(this)) {
            showTtsSetupPrompt();
        }

        if(!AppUtils.isTvDevice(this)) {

            // Feedback text entered in the rating sheet is forwarded to AppHelper.sendFeedback.
            RatingDialogBuilder sheet = new RatingDialogBuilder(this);
            sheet.setThreshold(4f);
            sheet.setSessionCount(4);
            sheet.setButtonColor(R.color.actionButtonGreen);
            sheet.setFeedbackListener(new RatingDialogBuilder.FeedbackListener() {
                @Override
                public void onFeedback(String feedback) {
                    AppHelper.sendFeedback(feedback);
                }
            });

            sheet.build().show();
        }
    }

    @Override
    protected void onDestroy() {
        // Null-checked because inAppBilling exists only when useNewBilling is false.
        if (inAppBilling != null) {
            inAppBilling.endConnection();
        }
        // database is always opened in onCreate, so it is non-null here.
        database.close();
        super.onDestroy();
    }

    /**
     * Flips the stored sound flag and swaps the icon so it matches the new value.
     */
    public void onHandleAudioClick(View view) {
        if (settings.isSoundEnabled()) {
            settings.setSoundEnabled(false);
            mAudioButton.setImageResource(R.drawable.ic_volume_off);
        } else {
            settings.setSoundEnabled(true);
            mAudioButton.setImageResource(R.drawable.ic_round_volume);
        }
    }

    public void onHandleInstructionsButtonClick(View view) {
        showInstructions();
    }

    /**
     * Same pattern as the audio toggle, for the voice-over flag and its icon.
     */
    public void onHandleVoiceOverClick(View view) {
        if (settings.isVoiceEnabled()) {
            settings.setVoiceEnabled(false);
            mVoiceButton.setImageResource(R.drawable.ic_voice_off);
        } else {
            settings.setVoiceEnabled(true);
            mVoiceButton.setImageResource(R.drawable.voice_over);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = false;

        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU: {
                showInstructions();
                processed = true;
                break;
            }
        }

        // Short-circuits, so the superclass never sees a menu key that was already handled here.
        return processed || super.onKeyDown(keyCode, event);
    }

    /**
     * Pro users can start unlimited games; others get 3 per day, counted by getGamesPlayedToday
     * and reset by checkLastPlayDate. For example, with 2 played today, 2 < 3 starts game -1; with
     * 3 played, the limit dialog appears. This method does not increment the count itself.
     */
    @OnClick(R.id.new_game)
    public void onNewGameEasyClick() {
        if (proUnlocked || (settings.getGamesPlayedToday() < 3)) {
            startGame(-1);
        } else {
            showExceedLimitDialog();
        }
    }

    public void onPurchaseButtonClicked(View view) {
        purchaseUpgrade();
    }

    @Override
    protected void onResume() {
        // Each time the activity comes back, the menu content is shown and the progress layout is
        // hidden.
        showLoading(false);
        super.onResume();
        // Asks sessionManager to report completion, then refreshes the resume button from the
        // stored id.
        sessionManager.notifyComplete();
        updateResumeButton();

        // While locked, reloads product details, which also re-shows the upgrade controls; once
        // unlocked, hides them.
        if (!proUnlocked) {
            refreshProductInfo();
        } else {
            hideGoProButton();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Only the subscriptionBilling path re-queries purchases on every start.
        if (subscriptionBilling != null) {
            subscriptionBilling.refreshPurchases();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Builds a full-screen dialog with a fresh AwardsAdapter on each open; its close button
     * cancels the dialog.
     */
    @OnClick(R.id.awards)
    public void openAwardsListDialog() {
        View awardsDialogView = View.inflate(this, R.layout.awards_dialog, null);
        Button mClose = awardsDialogView.findViewById(R.id.closeButton);
        ListView mAwardsList = awardsDialogView.findViewById(R.id.awardsListView);

        mAwardsList.setAdapter(new AwardsAdapter(appContext));

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(awardsDialogView);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        dialog.show();
    }

    @OnClick(R.id.wordListButton)
    public void openDictionary() {
        Amplitude.getInstance().logEvent("OnOpenDictionary");
        Intent i = new Intent(this, WordListActivity.class);
        startActivity(i);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    @OnClick(R.id.history)
    public void openHistoryListDialog() {
        // Reloads historyAdapter from the database before the list is attached. The same adapter
        // instance is reused across openings.
        onComplete();

        final View dialogView = View.inflate(this, R.layout.history_dialog, null);
        Button mClearAll = dialogView.findViewById(R.id.clearAllButton);
        Button mClose = dialogView.findViewById(R.id.closeButton);
        ListView mHistoryList = dialogView.findViewById(R.id.historyListView);
        mHistoryList.setAdapter(historyAdapter);

        final Dialog dialog = new Dialog(this, android.R.style.Theme_Black_NoTitleBar);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        mClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        mHistoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the tapped round by its stored id through startGame.
                startGame(historyAdapter.getItem(position).getId());
            }
        });

        // Clear all is disabled when the list is empty at the moment the dialog opens.
        if (historyAdapter.getCount() <= 0) {
            mClearAll.setEnabled(false);
        }

        mClearAll.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The labels are swapped relative to the slots. The cancel slot shows the clear
                // text and performs the wipe, while the confirm slot shows the cancel text and
                // only dismisses.
                SweetAlertDialog dlg = new SweetAlertDialog(dialogView.getContext(), 3);
                dlg.setTitleText(getString(R.string.clear_history));
                dlg.setContentText(getString(R.string.clear_history_warning));
                dlg.setCancelText(getString(R.string.clear));
                dlg.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                        // Resets the session, empties the adapter and deletes stored rounds. It
                        // then writes -1 as the unfinished id, so the check below hides the resume
                        // button.
                        sessionManager.reset();
                        historyAdapter.clear();
                        GameDatabase.deleteAllRounds(database);
                        settings.setLastUnfinishedGameId(-1);

                        if (settings.getLastUnfinishedGameId() < 0) {
                            mResumeButton.setVisibility(View.INVISIBLE);
                        }
                    }
                });
                dlg.setConfirmText(getString(R.string.cancel));
                dlg.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismissWithAnimation();
                    }
                });
                dlg.show();
            }
        });

        // Recomputes resume visibility on every close, because clearing history inside the dialog
        // sets the unfinished id to -1.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            public void onDismiss(DialogInterface dialogInterface) {
                if (settings.getLastUnfinishedGameId() >= 0) {
                    mResumeButton.setVisibility(View.VISIBLE);
                } else {
                    mResumeButton.setVisibility(View.INVISIBLE);
                }
            }
        });

        dialog.show();
    }

    /**
     * Switches between the progress layout and the menu content, so exactly one of them is
     * visible.
     */
    public void showLoading(boolean loading) {
        if (loading) {
            mNewGameProgress.setVisibility(View.VISIBLE);
            mNewGameContent.setVisibility(View.INVISIBLE);
        } else {
            mNewGameProgress.setVisibility(View.INVISIBLE);
            mNewGameContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Asks the active billing manager for the product's details, which may still be null. The
     * upgrade button and label are shown either way.
     */
    public void refreshProductInfo() {
        if (useNewBilling) {
            productDetails = subscriptionBilling.getSkuDetail(productId);
        } else {
            productDetails = inAppBilling.getCachedSkuDetails(productId);
        }

        goProButton.setVisibility(View.VISIBLE);
        findViewById(R.id.goProLabel).setVisibility(View.VISIBLE);
    }

    public void hideGoProButton() {
        goProButton.setVisibility(View.GONE);
        findViewById(R.id.goProLabel).setVisibility(View.GONE);
    }

    /**
     * Passes the id as the gameId extra: -1 from the new game button, or a saved id from the
     * resume button or a history row.
     */
    public void startGame(int targetGameId) {
        Intent i = new Intent(this, GamePlayActivity.class);
        i.putExtra("gameId", targetGameId);
        startActivity(i);

        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }
}
