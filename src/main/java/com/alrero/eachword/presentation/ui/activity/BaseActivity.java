/*
 * Base activity that injects its GamePrefs through the application's component and, when that
 * preference enables fullscreen, removes the title bar and applies fullscreen window flags.
 */
package com.alrero.eachword.presentation.ui.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;

import com.alrero.eachword.EachWordApp;
import com.alrero.eachword.preferences.GamePrefs;

@SuppressLint("Registered")
public class BaseActivity extends AppCompatActivity {

    GamePrefs settings;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((EachWordApp) getApplication()).getAppComponent().inject(this);
        if (settings.isFullscreenEnabled()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
