/*
 * Robolectric tests of the splash screen's storage permission flow. On a first run it requests
 * write access and copies the word list into the app's english files folder whatever the answer,
 * then starts the main menu and finishes. When the system says a rationale should be shown, an
 * explanation dialog comes before any request. Closing that dialog with its other button still
 * leads to the main menu.
 */
package com.alrero.eachword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;

import com.alrero.eachword.presentation.ui.activity.MainMenuActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    private static final String STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";

    /**
     * Checks both halves of leaving the splash: the main menu is the next activity started, and
     * the splash itself is finishing.
     */
    private static void assertOpensMainMenu(SplashScreen splash) {
        assertEquals(MainMenuActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void firstRunCopiesWordListAndOpensMainMenuOnceAnswered() {
        // 0 is PackageManager.PERMISSION_GRANTED and -1 is PERMISSION_DENIED, so the copy and the
        // move to the menu must happen on either answer; each pass builds a fresh splash.
        for (int answer : new int[]{0, -1}) {
            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);
            // the system's permission dialog, then nothing until it is answered
            shadowOf(splash).getNextStartedActivity();
            assertNull(shadowOf(splash).getNextStartedActivity());
            // Robolectric shows no real permission dialog, so the answer is delivered by hand;
            // afterwards wordlist.db must exist with a non-zero length.
            splash.onRequestPermissionsResult(1, new String[]{STORAGE}, new int[]{answer});
            assertTrue(new File(splash.getExternalFilesDir("english"), "wordlist.db").length() > 0);
            assertOpensMainMenu(splash);
        }
    }

    @Test
    public void refusedBeforeExplainsFirstAndCloseStillOpensMainMenu() {
        Application app = RuntimeEnvironment.getApplication();
        // Makes shouldShowRequestPermissionRationale return true, as after an earlier refusal, so
        // the splash explains before asking.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Dialog explanation = ShadowDialog.getLatestDialog();
        assertTrue(explanation.isShowing());
        assertNull(shadowOf(splash).getLastRequestedPermission());
        // button1 is the dialog's positive button, and only clicking it triggers the permission
        // request.
        explanation.findViewById(android.R.id.button1).performClick();
        assertEquals(STORAGE, shadowOf(splash).getLastRequestedPermission().requestedPermissions[0]);

        // A second splash, with the rationale flag still set, takes the other path: button2
        // dismisses the explanation and the main menu opens even though no permission answer has
        // arrived.
        splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertOpensMainMenu(splash);
    }
}
