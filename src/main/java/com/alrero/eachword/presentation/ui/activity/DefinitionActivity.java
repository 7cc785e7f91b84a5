/*
 * Shows the dictionary entry for the word passed in the launching intent and can read that word
 * aloud. A WordLookupTask runs against the shared database; when it reports success, a page named
 * after the word is loaded from the app's external temp folder, otherwise an online dictionary
 * page or, without network, a bundled notice page. Speech needs two steps: an engine check whose
 * result sets a static flag, and the engine's init callback, which picks English. Tapping the
 * title area speaks the word only once the check has passed.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.eltaria.widgets.web.CustomWebView;
import com.eltaria.widgets.web.PageFinishedWebClient;
import com.alrero.eachword.dictionary.WordLookupTask;
import com.alrero.eachword.en.R;
import com.alrero.eachword.util2.DictionaryAssets;

import fr.castorflex.android.smoothprogressbar.SmoothProgressBar;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;

public class DefinitionActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {
    private TextToSpeech tts;
    /**
     * Static, so it is shared by every instance; onCreate clears it and only a passing engine
     * check for request code 0 sets it again.
     */
    private static boolean ttsAvailable;
    private SmoothProgressBar progressBar;
    private CustomWebView webView;
    private String word;

    private void initTts() {
        tts = new TextToSpeech(this, this);
        tts.setSpeechRate(1.0f);
    }

    private void launchTtsCheck() {
        Intent checkTTSIntent = new Intent();
        checkTTSIntent.setAction("android.speech.tts.engine.CHECK_TTS_DATA");
        try {
            startActivityForResult(checkTTSIntent, 0);
        } catch (ActivityNotFoundException e) {
            // no speech engine: the words are not spoken
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void speakWithUtteranceId(String word) {
        // The utterance id is the activity's hash code as text; QUEUE_FLUSH drops anything still
        // queued, so repeated taps restart the word instead of stacking.
        String messageId = "" + hashCode();
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, messageId);
    }

    /**
     * Path for devices before Lollipop, where the utterance id goes in a parameter map.
     */
    private void speakLegacy(String word) {
        HashMap<String, String> params = new HashMap<>();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "MessageId");
        tts.speak(word, TextToSpeech.QUEUE_FLUSH, params);
    }

    public void speak(String text, boolean shouldSpeak) {
        if (ttsAvailable) {
            if(shouldSpeak) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    speakWithUtteranceId(text);
                } else {
                    speakLegacy(text);
                }
            }
        }
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 0 is the one used by launchTtsCheck; any other result leaves speech off.
        if (requestCode == 0 && resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
            ttsAvailable = true;
        }
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // After a configuration change the engine switches to the device's default locale,
        // replacing the English chosen in onInit.
        tts.setLanguage(Locale.getDefault());
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getExtras() is null when the intent has no extras, so callers must always put a "word"
        // string extra.
        this.word = getIntent().getExtras().getString("word");
        setContentView(R.layout.definition_dialog_html);
        LinearLayout layout = findViewById(R.id.dialogNameView);
        Button closeButton = findViewById(R.id.closeButton);
        ImageView speakButton = findViewById(R.id.speakButton);
        ((TextView) findViewById(R.id.dialogName)).setText(this.word);
        this.progressBar = findViewById(R.id.progressBar);
        this.progressBar.setVisibility(View.VISIBLE);
        ScrollView scrollViewWebView = findViewById(R.id.scrollWebView);
        this.webView = findViewById(R.id.webview);
        this.webView.getSettings().setLoadsImagesAutomatically(true);
        this.webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        scrollViewWebView.requestFocus();
        // The overridden onPostExecute runs on the main thread, so it can touch the WebView and
        // progress bar directly.
        new WordLookupTask(this, WordListActivity.database) {
            public void onPostExecute(Boolean found) {
                if (found) {
                    File tempDir = getExternalFilesDir("temp");
                    // The page is expected at <external files>/temp/<word>.html; the client that
                    // hides the progress bar is set just after loadUrl, on the same main thread.
                    webView.loadUrl("file:///" + tempDir + File.separator + word + ".html");
                    webView.setWebViewClient(new PageFinishedWebClient() {
                        public void onPageFinished(WebView view, String url) {
                            progressBar.setVisibility(View.GONE);
                            webView.requestFocus();
                        }
                    });
                    // Returning here skips the online or offline fallback below.
                    return;
                }
                boolean networkAvailable = DictionaryAssets.isNetworkAvailable(DefinitionActivity.this);
                String url;
                if (networkAvailable) {
                    // The word is lowercased before being appended to the configured dictionary
                    // URL.
                    url = getString(R.string.online_dict_url) + word.toLowerCase();
                } else {
                    url = "file:///android_asset" + File.separator + "network.html";
                }
                webView.loadUrl(url);
                webView.setWebViewClient(new WebViewClient() {
                    public void onPageFinished(WebView view, String pageUrl) {
                        progressBar.setVisibility(View.GONE);
                        webView.requestFocus();
                    }
                });
            }
        }
                .execute(this.word);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                speak(word.toLowerCase(), true);
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // The check's result comes back later through onActivityResult, so clearing the flag right
        // after launching it still runs before any pass can set it.
        launchTtsCheck();
        ttsAvailable = false;
        initTts();
    }

    protected void onDestroy() {
        // Stopping and shutting down the engine releases it together with the activity.
        tts.stop();
        tts.shutdown();
        super.onDestroy();
    }

    public void onInit(int status) {
        // Only rebuilds the engine if the field is still null; a language result reporting missing
        // data or no support is ignored, so speech calls may then produce nothing.
        if(tts == null) { tts = new TextToSpeech(this, this); }
        if(status == TextToSpeech.SUCCESS) {
            int result = tts.setLanguage(Locale.ENGLISH);
            if(result == TextToSpeech.LANG_MISSING_DATA || result ==TextToSpeech.LANG_NOT_SUPPORTED){
                // Unsupported language is ignored.
            }
        }
    }
}
