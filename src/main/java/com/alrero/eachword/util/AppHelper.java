/*
 * Holds static helpers for activities: an about dialog with more-apps and optional go-pro buttons,
 * a feedback event for the Amplitude analytics, a random colour, and an orientation lock. A single
 * Random instance serves every call to randomColor.
 */
package com.alrero.eachword.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.view.View;

import com.amplitude.api.Amplitude;
import com.eltaria.adnetwork.allapps.AllAppsActivity;
import com.alrero.eachword.en.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Random;

public class AppHelper {

    private static final Random random = new Random();

    /**
     * How to play, the developer and the developer's other apps; a go-pro button when there is something to buy
     */
    public static void showAboutDialog(final Activity activity, final String developerName, boolean amazon, boolean pro,
                                       final View.OnClickListener buy) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // pro only chooses the title. Whether the go-pro button appears depends on buy alone.
        builder.setTitle(pro ? R.string.about_title_pro : R.string.about_title);
        builder.setMessage(activity.getString(R.string.about_message, developerName));
        // A null listener lets the button simply close the dialog.
        builder.setPositiveButton(R.string.close, null);
        builder.setNeutralButton(R.string.more_apps, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(activity, AllAppsActivity.class);
                intent.putExtra("DEVELOPER_NAME", developerName);
                intent.putExtra("LOCAL", true);
                // Opens the other-apps screen with the developer name and LOCAL set to true as
                // extras.
                activity.startActivity(intent);
            }
        });
        if (buy != null) {
            builder.setNegativeButton(R.string.go_pro, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Passes the dialog's negative button as the clicked View to buy.
                    buy.onClick(((AlertDialog) dialog).getButton(which));
                }
            });
        }
        builder.show();
    }

    // Feedback from the rating prompt goes to the analytics, the app's one channel for it
    public static void sendFeedback(String feedback) {
        JSONObject eventData = new JSONObject();
        try {
            eventData.put("feedback", feedback);
        } catch (JSONException e) {
        }
        // Logs an OnFeedback event with a single feedback property. A JSONException from put is
        // dropped, and the event is still logged.
        Amplitude.getInstance().logEvent("OnFeedback", eventData);
    }

    public static int randomColor(int alpha) {
        // nextInt(256) gives 0 to 255 for each channel. alpha is passed through unchanged.
        return Color.argb(alpha, random.nextInt(256), random.nextInt(256), random.nextInt(256));
    }

    public static void lockOrientation(Activity activity) {
        // LOCKED holds whatever orientation the screen has at the moment of the call.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LOCKED);
    }
}
