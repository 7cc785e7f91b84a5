/*
 * Keeps a running session count under "session_count" in the game's private SharedPreferences
 * file, and gives the epoch millis at the start of today. incrementSessionCount reads the stored
 * count through getSessionCount, which defaults to 0, and writes back that count plus one.
 */
package com.alrero.eachword.util2;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrero.eachword.preferences.GamePrefs;

import org.joda.time.DateTime;

public class SessionTracker {

    public static int getSessionCount(Context context) {
        return getPreferences(context).getInt("session_count", 0);
    }

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(GamePrefs.GAME_NAME, Context.MODE_PRIVATE);
    }

    public static long startOfTodayMillis() {
        // Uses the Joda-Time default time zone, so the start of day follows the device's zone
        // setting.
        return new DateTime().withTimeAtStartOfDay().getMillis();
    }

    public static void incrementSessionCount(Context context) {
        int count = getSessionCount(context) + 1;

        SharedPreferences.Editor editor = getPreferences(context).edit();
        editor.putInt("session_count", count);
        // apply writes to disk asynchronously, but a read right after still sees the new value in
        // the in-memory preferences.
        editor.apply();
    }

}
