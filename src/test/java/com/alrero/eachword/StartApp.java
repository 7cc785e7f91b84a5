/*
 * Walks the launch path by hand: it reads the launcher intent, builds that activity, answers its
 * last permission request as granted, then builds whatever activity it started next. The texts go
 * to standard output and the picture to a PNG under target, so the run needs that folder to exist.
 */
package com.alrero.eachword;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (README: mvn test -Dtest=StartApp): the manifest's launcher activity, the storage
 * permission granted as a user would, then the screen that it opens; prints that screen's texts and saves its picture
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The class is looked up by name from the intent, so whichever launcher activity the
        // manifest names gets built; the cast is unchecked, hence the suppression above.
        Activity activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        System.out.println("Started " + activity.getClass().getName());
        // Requires the launcher activity to have requested a permission during setup; otherwise
        // getLastRequestedPermission returns null and this line throws.
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // Granting in the shadow application first makes later permission checks agree with the
        // result passed to onRequestPermissionsResult.
        shadowOf(app).grantPermissions(asked);
        activity.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        intent = shadowOf(activity).getNextStartedActivity();
        activity = Robolectric.buildActivity((Class<Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
        System.out.println("Opened " + activity.getClass().getName() + ", its visible texts:");
        printTexts(activity.getWindow().getDecorView());
        // Only the latest dialog is printed, and only while it is still showing, so a dialog
        // dismissed earlier is not listed.
        if (ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()) {
            System.out.println("Its dialog:");
            printTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        }
        View screen = activity.getWindow().getDecorView();
        // NATIVE graphics mode lets the decor view draw real pixels into this ARGB_8888 bitmap,
        // sized to the laid-out window.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/main-menu.png")) {
            // PNG is lossless, so the quality of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved its picture: target/main-menu.png");
    }

    /**
     * Depth-first walk: a TextView is printed only when it is shown and non-empty, and a
     * ViewGroup's children are visited in child order, so the output follows the view tree.
     */
    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
