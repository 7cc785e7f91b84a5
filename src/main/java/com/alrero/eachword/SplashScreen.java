package com.alrero.eachword;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.ButterKnife;

import com.eltaria.widgets.SweetAlert.SweetAlertDialog;
import com.alrero.eachword.preferences.GamePrefs;
import com.alrero.eachword.presentation.ui.activity.MainMenuActivity;
import com.alrero.eachword.util2.DictionaryAssets;
import com.alrero.eachword.util2.SessionTracker;

import java.util.Locale;

import javax.inject.Inject;

/**
 * Splash screen
 * <br>
 * Asks for the storage permission and installs the word list on first run
 * <br>
 * Opens the main menu and finishes this view
 */
public class SplashScreen extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback{

    /**
     * Both the rationale check and the request use this array, and onCreate checks the same
     * permission by its literal name, so change them together.
     */
    private static int permissionRequestCode = 1;
    private static String[] permissions = {
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };

    @Inject
    GamePrefs preferences;

    private void openMainMenu(){
        // install the word list once, then open main menu
        if (!preferences.isDictionaryInstalled())
        {
            // The flag is set only after the copy returns, so a copy that throws leaves it false
            // and the next launch tries again.
            DictionaryAssets.copyAssetIfStale(this, "wordlist.db");
            preferences.setDictionaryInstalled(true);
        }
        Intent mainMenuIntent = new Intent(this, MainMenuActivity.class);
        startActivity(mainMenuIntent);
        // Finishing removes the splash from the back stack, so Back from the main menu does not
        // return here.
        finish();
    }

    private void requestStoragePermission(){
        // Permission has not been granted and must be requested.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                permissions[0])) {
            // Provide an additional rationale to the user if the permission was not granted
            // and the user would benefit from additional context for the use of the permission.
            showPermissionDialog();
        } else {
            // Request the permission
            ActivityCompat.requestPermissions(this,
                    permissions, permissionRequestCode);
        }
    }

    private void showPermissionDialog(){
        // Explain why the permission is needed; the user may request it again or go on without it
        SweetAlertDialog alertDialog =  new SweetAlertDialog(this, 3);
        alertDialog.setTitleText(getString(com.alrero.eachword.en.R.string.permission_required));
        alertDialog.setContentText(getString(com.alrero.eachword.en.R.string.permission_location_storage));
        alertDialog.setConfirmText(getString(com.alrero.eachword.en.R.string.ok));
        alertDialog.setConfirmClickListener(new SweetAlertDialog.SweetAlertClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                // Asking again leads to onRequestPermissionsResult, which opens the main menu
                // whether or not it is granted.
                ActivityCompat.requestPermissions(SplashScreen.this,
                        permissions, permissionRequestCode);
            }
        });

        alertDialog.setCancelText(getString(com.alrero.eachword.en.R.string.close));
        alertDialog.setCancelClickListener(new SweetAlertDialog.SweetAlertClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
                SplashScreen.this.openMainMenu();
            }
        });
        // The dialog is not cancelable, so the user must pick a button; both lead on, and the
        // splash cannot be left waiting.
        alertDialog.setCancelable(false);
        // Showing a dialog while the activity is finishing can fail for lack of a valid window.
        if(!SplashScreen.this.isFinishing()){
            alertDialog.show();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Fields must be injected before openMainMenu reads preferences.
        ButterKnife.bind(this);
        ((EachWordApp) getApplication()).getAppComponent().inject(this);

        SessionTracker.incrementSessionCount(this);

        String defaultLanguage =  Locale.getDefault().getLanguage();
        String language = null;
        if (defaultLanguage != null && !defaultLanguage.isEmpty())
            language = defaultLanguage;
        // Compare the device language with the language of the bundled resources
        if (language != null && language.equals(getString(com.alrero.eachword.en.R.string.language)))
        {
            // No change Required
        }

        if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED) {
            requestStoragePermission();
        } else {
            openMainMenu();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes are not this activity's and go to the superclass.
        if (requestCode == permissionRequestCode) {
            // Go on whether or not the permission was granted
            this.openMainMenu();

        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
