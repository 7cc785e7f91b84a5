/*
 * Screen that lists dictionary words, filters them as the user types, and opens a dialog with a
 * word's definition. Each dialog runs a WordLookupTask against the static database opened in
 * onCreate; on success it shows <word>.html from the app's external "temp" folder, otherwise an
 * online page, or a bundled page when offline. Text-to-speech needs two steps: onCreate starts the
 * voice-data check with request code 0, and only onActivityResult sets ttsDataAvailable, which
 * speakIfEnabled and the dialog's speaker button depend on. onDestroy clears the cached files,
 * closes the database helper and shuts the engine down.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.eltaria.apputils.AppUtils;
import com.eltaria.widgets.web.CustomWebView;
import com.eltaria.widgets.web.PageFinishedWebClient;
import com.alrero.eachword.dictionary.DictionaryDatabase;
import com.alrero.eachword.dictionary.WordLookupTask;
import com.alrero.eachword.en.R;
import com.alrero.eachword.presentation.ui.adapter.WordListAdapter;
import com.alrero.eachword.util2.DictionaryAssets;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class WordListActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * Static, so every instance shares it; each onCreate replaces it with the readable database of
     * its own helper, and each lookup task receives it.
     */
    public static SQLiteDatabase database;
    EditText searchInput;
    DictionaryDatabase dbHelper;
    Context context;
    /**
     * Both static and shared by all instances; the flag is reset to false in each onCreate and set
     * to true only by a passing voice-data check.
     */
    private static TextToSpeech tts;
    private static boolean ttsDataAvailable;
    /**
     * Set in onCreate from AppUtils.isTvDevice; it picks the button labels, hides the dialog's
     * speaker button and shows its scroll hint.
     */
    private boolean tvMode = false;
    private int definitionCount = 0; // Number of definition dialogs opened

    /**
     * Set up the {@link TextToSpeech} object
     */
    private void initTextToSpeech() {
        // The activity is both the context and the init listener, so onInit is called once the
        // engine is ready; a rate of 1.0 is normal speed.
        tts = new TextToSpeech(this, this);
        tts.setSpeechRate(1.0f);
    }

    /**
     * Check for installed speech data
     */
    private void checkTtsData() {
        final Intent checkIntent = new Intent();
        checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
        try {
            // Request code 0 is the one onActivityResult checks; if no activity handles the check,
            // ttsDataAvailable stays false.
            startActivityForResult(checkIntent, 0);
        } catch (ActivityNotFoundException e) {
            // no speech engine: the words are not spoken
        }
    }

    /**
     * This method is used only for devices running API 21+
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakWithUtteranceId(String speechText) {
        // The activity's hash code, as text, is the utterance id; QUEUE_FLUSH drops any speech
        // still queued, so only the latest word is heard.
        final String myUtteranceID = "" + this.hashCode();
        tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null, myUtteranceID);
    }

    /**
     * This method is used only for devices running older APIs
     * than 21.
     * Deprecated at API 21.
     */
    @SuppressWarnings("deprecation")
    private void speakLegacy(String speechText) {
        HashMap<String, String> myHashAlarm = new HashMap<String, String>();
        // Before API 21 the utterance id is passed through a parameter map, here with a fixed id.
        myHashAlarm.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(speechText, TextToSpeech.QUEUE_FLUSH, myHashAlarm);
    }


    /**
     * Show the meaning of a selected word from a dictionary. The meaning is read from a prepared html file for
     * a respective word from local database.
     *
     * @param word - The selected word from the dictionary
     */
    public void showDefinition(final String word) {
        // A new view and dialog are built on each call, so opening several words gives independent
        // dialogs.
        View dialogView = View.inflate(this, R.layout.definition_dialog_html, null);
        final LinearLayout nameLayout = dialogView.findViewById(R.id.dialogNameView);
        final Button closeButton = dialogView.findViewById(R.id.closeButton);
        closeButton.setText(tvMode ? R.string.close_tv : R.string.close);
        final Button speakerButton = dialogView.findViewById(R.id.speakerButton);
        speakerButton.setText(tvMode ? R.string.listen_tv : R.string.listen);
        // Hide the speaker button on tv
        if (tvMode) {
            speakerButton.setVisibility(View.GONE);
        } else {
            speakerButton.setVisibility(View.VISIBLE);
        }
        final TextView dialogName = dialogView.findViewById(R.id.dialogName);
        final TextView infoTextView = dialogView.findViewById(R.id.infoTextView);
        // The scroll hint is only shown on TV, where the speaker button is hidden instead.
        infoTextView.setVisibility(tvMode ? View.VISIBLE : View.GONE);
        dialogName.setText(word);
        final SmoothProgressBar progressBar = dialogView.findViewById(R.id.progressBar);
        // Stays visible until a page-finished callback or the catch block hides it.
        progressBar.setVisibility(View.VISIBLE);
        final ScrollView scrollView = dialogView.findViewById(R.id.scrollWebView);
        final CustomWebView webView = dialogView.findViewById(R.id.webview);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setAllowFileAccess(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        // Show definition in a web page
        AsyncTask<String, Integer, Boolean> lookUpTask = new WordLookupTask(this, database) {
            @Override
            public void onPostExecute(final Boolean success) {
                // A null result would throw on unboxing, and any load error lands here too; either
                // way the progress bar is hidden so it doesn't spin forever.
                try {
                    if (success) {
                        infoTextView.setText(R.string.scroll_info_local);
                        // Show meaning from a prepared html file from local database for the word
                        webView.loadUrl("file:///" + getExternalFilesDir("temp")
                                + File.separator + word + ".html");

                        // Close progress bar when page is loaded
                        webView.setWebViewClient(new PageFinishedWebClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webView.requestFocus();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    } else {
                        infoTextView.setText(R.string.scroll_info_web);
                        // Load online, only if network is available
                        boolean networkConnected = DictionaryAssets.isNetworkAvailable(WordListActivity.this.context);
                        if (networkConnected) {
                            // Show meaning in a web page from online source
                            webView.loadUrl(getString(R.string.online_dict_url) + word.toLowerCase());
                        } else {
                            // Offline, a page bundled in the app's assets is shown instead.
                            webView.loadUrl("file:///android_asset" + File.separator + "network.html");
                        }
                        // Close progress bar when page is loaded
                        webView.setWebViewClient(new WebViewClient() {
                            @Override
                            public void onPageFinished(WebView view, String url) {
                                webView.requestFocus();
                                progressBar.setVisibility(View.GONE);
                            }
                        });
                    }

                } catch (final Exception exception) {
                    progressBar.setVisibility(View.GONE);
                }

            }
        };
        // The thread-pool executor lets lookups from several dialogs run in parallel rather than
        // queuing on AsyncTask's serial default.
        lookUpTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, word);

        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(dialogView);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        scrollView.requestFocus();
        // The flag is read once when the dialog opens; a check result that arrives later doesn't
        // bring the button back.
        if (!ttsDataAvailable) {
            speakerButton.setVisibility(View.GONE);
        }
        // Tapping the word's name speaks it as well; speakIfEnabled still checks ttsDataAvailable,
        // so without voice data the tap does nothing.
        nameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakIfEnabled(word.toLowerCase(), true);
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                speakIfEnabled(word.toLowerCase(), true);
            }
        });

        // Listen to play/pause button press and speak the word, if tts is available
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(final DialogInterface dialogInterface, final int keyCode, final KeyEvent keyEvent) {
                // Returning false leaves play/pause and every other key to the dialog's default
                // handling.
                if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
                    speakIfEnabled(word.toLowerCase(), true);
                }
                return false;
            }
        });

        // The size is set after show(): 90% of screen height and 95% of width, truncated to ints;
        // on a 1080x2340 screen that gives 1026 wide and 2106 high.
        dialog.show();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int newHeight = (int) (metrics.heightPixels * 0.90);
        int newWidth = (int) (metrics.widthPixels * 0.95);
        dialog.getWindow().setLayout(newWidth, newHeight);
        definitionCount++;


    }

    /**
     * Speak a word using device TTS features
     *
     * @param speechText - The word to be spoken
     * @param enableTts  - flag to enable/disable speaking
     */
    public void speakIfEnabled(final String speechText, boolean enableTts) {
        // Every caller in this class passes true, so in practice only the voice-data flag decides
        // whether anything is spoken.
        if (ttsDataAvailable && enableTts) {
            // API 21 and up use the four-argument speak with an utterance id; older versions use
            // the parameter-map form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // We are using the new TextToSpeech API from 21 and up
                speakWithUtteranceId(speechText);
            } else {
                // We are using the deprecated TTS API below version 21
                speakLegacy(speechText);
            }
        }

    }

    @Override
    /**
     * Handle events from returning activities
     */
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the result of checkTtsData is handled; a non-passing result leaves the flag at the
        // false set in onCreate.
        if (requestCode == 0) {
            if (resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                ttsDataAvailable = true;
            }
        }
    }


    @Override
    public void onBackPressed() {
        // The engine is stopped and released before leaving; when this activity is the root of its
        // task, the main menu is started instead of closing the app.
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        if (isTaskRoot()) {
            startActivity(new Intent(this, MainMenuActivity.class));
            finish();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // tts is assigned in onCreate, so it exists here; this replaces the English set in onInit
        // with the device's current locale.
        tts.setLanguage(Locale.getDefault());
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_list);

        ActionBar actionBar = getSupportActionBar();
        if (null != actionBar) {   //sometimes null
            actionBar.hide();
        }
        context = this;
        // Read before the labels below are chosen.
        tvMode = AppUtils.isTvDevice(this);
        Button closeButton = findViewById(R.id.closeButton);
        closeButton.setText(tvMode ? R.string.close_tv : R.string.close);
        searchInput = findViewById(R.id.inputSearch);
        Button clearButton = findViewById(R.id.clearSearchButton);
        ListView wordListView = findViewById(R.id.wordItemList);
        final WordListAdapter adapter = new WordListAdapter(DictionaryAssets.readDictionary(this));
        wordListView.setAdapter(adapter);
        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The word comes from the adapter's list at the clicked position; any exception
                // while building the dialog is caught, so the list stays usable and no dialog
                // appears.
                String word = adapter.words.get(position);
                try {
                    showDefinition(word);
                } catch (final Exception e) {
                    e.getLocalizedMessage();
                }

            }
        });


        // The check's result can only arrive after onCreate returns, so resetting the flag right
        // after starting it can't overwrite a pass.
        checkTtsData();
        // Speech data counts as available only once the check result arrives
        ttsDataAvailable = false;
        // Replaces the static engine on each onCreate.
        initTextToSpeech();

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // The whole current text is used as the filter on each change, so deleting
                // characters widens the list again.
                adapter.getFilter().filter(s.toString());
            }

            @Override
            public void beforeTextChanged(final CharSequence s, final int start, final int count, final int after) {
            }

            @Override
            public void afterTextChanged(final Editable s) {
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                onBackPressed();
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // filter.
                searchInput.setText("");
                searchInput.requestFocus();
            }
        });
        // Keeps the soft keyboard hidden even though the search field takes focus, which suits
        // remote and keyboard input.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        dbHelper = new DictionaryDatabase(this);
        // Opened here, after the item listener is set; clicks are only delivered after onCreate
        // returns, so every lookup gets an open database.
        database = dbHelper.getReadableDatabase();
        searchInput.requestFocus();
    }

    @Override
    protected void onDestroy() {
        // Clear up cached files
        DictionaryAssets.clearCache(this);
        // Closing the helper closes the database held in the static field.
        dbHelper.close();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    @Override
    public void onInit(final int status) {
        // If the static engine is missing when the callback arrives, a new one is created, which
        // triggers another onInit.
        if (tts == null) {
            tts = new TextToSpeech(this, this);
        }
        if (status == TextToSpeech.SUCCESS) {
            // On success the engine language becomes English; on failure nothing changes and
            // ttsDataAvailable isn't affected.
            int result = tts.setLanguage(Locale.ENGLISH);
            if (result != TextToSpeech.LANG_MISSING_DATA) {
            }
        }

    }

    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent event) {

        boolean hasKeyHandled = false;
        // On the list screen Menu and play/pause move focus to the search field, while rewind,
        // fast-forward, L1 and R1 also clear it; for these keys super isn't called.
        switch (keyCode) {
            case KeyEvent.KEYCODE_MENU:
                searchInput.requestFocus();
                hasKeyHandled = true;
                break;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                searchInput.requestFocus();
                hasKeyHandled = true;
                break;

            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                searchInput.setText("");
                searchInput.requestFocus();
                hasKeyHandled = true;
                break;

            case KeyEvent.KEYCODE_BUTTON_L1:
            case KeyEvent.KEYCODE_BUTTON_R1:
                searchInput.setText("");
                searchInput.requestFocus();
                hasKeyHandled = true;
                break;
        }

        // The superclass sees only the keys this switch left unhandled.
        return hasKeyHandled || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Nothing is released on pause or stop; the engine and database stay open until onDestroy.
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


}
//EOF
